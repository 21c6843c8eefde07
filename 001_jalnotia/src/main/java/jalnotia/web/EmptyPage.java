/*
 * A servlet that shows a page holding only an HTML-escaped title heading between line breaks,
 * wrapped in the admin card layout for the module and menu given as parameters (defaults
 * "product", 0 and a non-breaking space). The session is obtained for that module before the card
 * table is built from it.
 */
package jalnotia.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.H1;
import org.apache.ecs.html.Html;

import jalnotia.sse.Adminhouse;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

public class EmptyPage extends Adminhouse implements ParameterInitializer {


    static final String MODULE = "module";
    static final String MENU = "menu";
    static final String TITLE = "title";


  public void initParameters(ParameterManager pm) {
    pm.addParameter(MODULE, 0, "product");
    pm.addParameter(MENU, 1, new Integer(0));
    pm.addParameter(TITLE, 0, "\u00a0");
  }


  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }


  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

    // The request encoding has to be set before ParameterManager reads any parameter, because the
    // servlet container decodes parameters with the encoding in effect at first access.
    req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());

    ParameterManager parameters = new ParameterManager(this, req);
    HttpSession session = getSession(req, res, parameters.getString( MODULE), null);


    res.setContentType( getContentType() );
    PrintWriter out = res.getWriter();



    // content
    ElementContainer content = new ElementContainer()
            .addElement(new BR())
            .addElement(new H1(Utils.htmlentities(parameters.getString( TITLE ))))
            .addElement(new BR());


    // The card table receives the session, the menu index, a fixed 0 and the module name along
    // with the content.
    Html html = new Html()
                        .addElement(getHead())
                        .addElement(
                            getBody().addElement(getCardTable(session, parameters.getInt(MENU), 0, content, parameters.getString(MODULE)))
                            );


    // The doctype is printed separately before the Html element, and a timestamp() line follows
    // the closing tag.
    Doctype doctype = new Doctype.Html40Transitional();
    out.println(doctype.toString());
    html.output(out);
    out.println(timestamp());
    out.flush();
    out.close();
  }


  public void destroy() {
    super.destroy();
  }

}
