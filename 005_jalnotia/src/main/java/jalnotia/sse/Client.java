/*
 * Servlet built on ShopEngine that supplies request-level helpers: the organization is the
 * database name of the located ManagerFactory, a session is created after a P3P header is set, and
 * direct-link codes are cut from the path info or from the URI after ShowProduct/. A static helper
 * renders the current time as an HTML comment.
 */
package jalnotia.sse;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.html.Comment;

import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Client
 *
 * This class handles client specific data, like database, etc.
 */

public class Client extends ShopEngine implements Serializable{
  
  private static final long serialVersionUID = 6186848275965296099L;

  public void init( ServletConfig config ) throws ServletException {
    super.init( config ); // class ShopEngine
  }
  
  /* ShopEngine */
  public String getOrganization(HttpServletRequest request, HttpServletResponse response) {
    // The instance method forwards to the static form, so code without a Client instance gets the
    // same organization.
    return Client.getOrganization(this, request, response);
  }
  
  /**
   * The organization is the database name reported by the located ManagerFactory; the servlet,
   * request and response play no part in the result.
   */
  public static String getOrganization(HttpServlet servlet, HttpServletRequest request, HttpServletResponse response) {
    ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
    return mf.getDatabaseName();
  }
  
  public static HttpSession getSession( HttpServletRequest request,
            HttpServletResponse response ) {

    // The header has to be set before the response is committed; getSession(true) then creates a
    // session when none exists yet.
    response.setHeader( "P3P", WorkspaceDefaults.getP3PCompactPolicyHeader() );
    return request.getSession( true );
  }

  public static final String timestamp() { 
    
    // Uses the long date and long time styles in US English, in the server's default time zone.
    DateFormat df = DateFormat.getDateTimeInstance( DateFormat.LONG, 
  					    DateFormat.LONG, Locale.US ); 
    String timestamp = df.format( new Date() ); 
    Comment comment = new Comment( "Page generation time: " + timestamp );
    return comment.toString();
  }

    public static String getDirectLinkCode( HttpServletRequest request ) throws Exception {
	String code = null;
	// Path info '/ABC' gives 'ABC', '/' gives '', and a missing path info also gives ''.
	String path = request.getPathInfo();
	if( path != null )
	    code = path.substring(1); // remove preceeding '/'
	if (code == null) {
        	return "";
	}
	return code;
    }

    public static String getDirectLinkProductCode( HttpServletRequest request ) throws Exception {
	String code = null;
	String ru = request.getRequestURI();
	if( ru != null ) {
	    // For ".../ShowProduct/ABC" this yields "ABC", and a code of "+" alone means none. Any
	    // exception while slicing leaves code null, so "" is returned.
	    try { int i = ru.indexOf("ShowProduct/"); if( i < 0 ) { return ""; }
	        code = ru.substring( i+"ShowProduct/".length() ); 
	        if( code.trim().equals("+") ) { return ""; }
            } catch( Exception ex ) {  }
        }
	if (code == null) {
	    return "";
	}
	return code;
    }
}
