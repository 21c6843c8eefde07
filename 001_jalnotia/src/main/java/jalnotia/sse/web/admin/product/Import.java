/*
 * Shows the product import wizard. A GET drops the stored ImportPage so the wizard starts over,
 * then runs doPost. doPost lets the session's ImportPage process the request, keeps the next page
 * if it renders and otherwise re-renders the old one. The result is written inside a multipart
 * form so that files can be uploaded.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Element;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Script;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.export.ImportPage;
import jalnotia.workspace.WorkspaceDefaults;

public class Import extends Adminhouse
{
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		HttpSession session = getSession(req, res);
		
		session.removeAttribute("import_page");

		doPost(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		HttpSession session = getSession(req, res, "product", "product");
		res.setContentType(getContentType());
		res.setHeader("Pragma", "");
		PrintWriter out = res.getWriter();
		
		// Wizard state lives in the session under "import_page"; a missing value starts a new
		// wizard.
		ImportPage oldPage = (ImportPage) session.getAttribute("import_page");

		if(oldPage == null)
		{
			oldPage = new ImportPage(session, this);
		}

		Element page = null;
		ImportPage newPage = null;

		try
		{
			newPage = oldPage.process(req, res);

			page = newPage.render(req, res);
			// The session page is replaced only when the new page renders, so a step that shows
			// nothing leaves the wizard where it was.
			if(page == null)
			{
				page = oldPage.render(req, res);
			}
			else
			{
				session.setAttribute("import_page", newPage);
			}
		}
		catch (Exception e)
		{
			throw new ServletException("", e);
		}

		// The multipart encoding lets the form carry file uploads, and the card table shows the
		// page under the product tabs.
		Html html = new Html()
			.addElement(getHead()
					.addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.1").setSrc(HtmlRoot + "Import.js"))
					)
			.addElement(getBody()
					.addElement(new Form("Import", "POST").setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
						.setEncType("multipart/form-data")
						.addElement(getCardTable(session, 2, 1, page, "product"))));
		Doctype doctype = new Doctype.Html40Frameset();
								
		out.println(doctype.toString());
		out.println(html.toString());
		out.println(timestamp());
		out.flush();
		out.close();
	}
}
