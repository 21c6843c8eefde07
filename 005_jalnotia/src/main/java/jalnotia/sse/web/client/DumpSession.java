/*
 * Renders the current HTTP session as an HTML page for inspection during development. service
 * handles every HTTP method and builds a table with one row per attribute: the bold name on the
 * left and the value's toString on the right.
 */
package jalnotia.sse.web.client;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.html.B;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Helps development by dumping the currently used session
 * on screen in readable format (seen mainly in web-browser).
 */
public class DumpSession extends HttpServlet {

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#service(HttpServletRequest, HttpServletResponse)
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Passing false means no session is created; when none exists, the page only says so.
		HttpSession session = req.getSession(false);
		Body body = new Body();
		if (session != null) {
			Table table = new Table();
			Enumeration names = session.getAttributeNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				// Rows follow the order in which the session's enumeration yields attribute names.
				table.addElement(new TR().addElement(new TD().addElement(new B(name)))
								.addElement(new TD().addElement( (session.getAttribute(name)).toString() )));
			}
			body.addElement(table);
		}
		else {
			body.addElement("No session found");
		}
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		Html html = new Html().addElement(new Head()).addElement(body);
		out.println(html);
		out.flush();
		out.close();
	}
}
