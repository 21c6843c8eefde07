/*
 * Shows and saves the button picture of a basket element. doGet loads the element named by the
 * elementID parameter and renders a picture chooser plus a mouse-over checkbox. On action 1 with a
 * valid form token, doPost stores either one picture or a picture and its hover variant joined by
 * "¤¤", and then redirects back to the form.
 */
package jalnotia.sse.web.admin.appearance;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;

import jalnotia.sse.Adminhouse;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Basket element settings
 */
public class P405 extends Adminhouse
{

	/**
	 * <code>init</code> method, prepares servlet
	 *
	 * @param config a <code>ServletConfig</code> object containing servlet's
	 * configuration and initialization parameters
	 * @exception ServletException if an exception has occurred that interferes
	 * with servlet's normal operation
	 */
	public void init( ServletConfig config ) throws ServletException
	{

		// No setup of its own; configuration is left to Adminhouse.
		super.init( config );
	}

	/**
	 * Basket element form
	 */
	public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{

		HttpSession session = getSession( req, res );
		String lang = (String) session.getAttribute( "sse.admin.lang" );

		// elementID is required; a missing or non-numeric value makes the Long constructor throw
		// NumberFormatException.
		Long elementId = new Long( req.getParameter( "elementID" ) );
		Element elem = ManagerFactoryLocator.getManagerFactory().getThemeManager().getElementById( elementId );

		String picture = elem.getPictures();

		String[] pictures = Utils.split( picture, "¤¤" );
		// Only the first picture is edited; a stored second picture means the mouse-over option
		// was on, and that is what checks the box below.
		picture = pictures.length > 0 ? pictures[0] : "";

		// The checkbox is named onmouseover, and doPost only tests whether it was sent, so its
		// value does not matter.
		org.apache.ecs.Element content =
				new BR().addElement( new Input().setType( "hidden" ).setName( "elementID" ).setValue( "" + elementId ) ).addElement( getLabel( "basket_picture_url", lang ) ).addElement( new BR() ).addElement( getButtonImageSelectTable( lang, "basket_content_button", picture, 0 ) ).addElement( new BR() ).addElement( new Input().setType( "checkbox" ).setName( "onmouseover" ).setValue( "true" ).setChecked( pictures.length > 1 ) ).addElement( ""+ getLabel( "onmouseover", lang ) ).addElement( new BR() ).addElement( new P().addElement( "&#160;" ) ).addElement( getButtonTable( lang ) );

		Html html = new Html().addElement( getHead() ).addElement( getBody().addElement( new Form( "P405", "POST", "application/x-www-form-urlencoded" ).setAcceptCharset( WorkspaceDefaults.getCharsetWWW() ).addElement( FormToken.getTokenParameterHtml( req ) ).addElement( getCardTable( session, 405, 1, content, "visual" ) ).addElement( new Input( "hidden", "action", "" ) ) ) );
		Doctype doctype = new Doctype.Html40Transitional();
		res.setContentType( getContentType() );
		PrintWriter out = res.getWriter();
		out.println( doctype.toString() );
		out.println( html.toString() );
		out.println( timestamp() );
		out.flush();
		out.close();
	}

	/**
	 * Saves the basket button picture
	 */
	public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{

		getSession( req, res );

		// Parsed before the content type check, so every POST needs a numeric elementID, even one
		// that ends in a plain redirect.
		Long elementId = new Long( req.getParameter( "elementID" ) );

		String picture = req.getParameter( "button_image_src_0" );

		// Only url-encoded submissions with action 1 change anything; all others fall through to
		// the redirect.
		if ( req.getContentType().equals( "application/x-www-form-urlencoded" ) )
		{

			if ( req.getParameter( "action" ) != null )
			{

				if ( req.getParameter( "action" ).equals( "1" ) )
				{

					FormToken.controlForm( req, res );

					setUserMemory( picture, "URL" );

					// The element is loaded fresh here, so the save writes over its current stored
					// state.
					Element elem = ManagerFactoryLocator.getManagerFactory().getThemeManager().getElementById( elementId );

					if ( req.getParameter( "onmouseover" ) != null )
					{

						// The hover picture is named by replacing ".gif" with "_m.gif":
						// "basket.gif" is stored as "basket.gif¤¤basket_m.gif".
						String picture_m = Utils.replace( picture, ".gif", "_m.gif" );
						elem.setPictures( picture + "¤¤" + picture_m );
					}
					else
					{
						elem.setPictures( picture );
					}

					ManagerFactoryLocator.getManagerFactory().getThemeManager().saveElement( elem );

				}

			}

		}

		res.sendRedirect( AdminRoot + "P405?elementID=" + elementId );

	}

}
