/*
 * Runs the step-by-step product export wizard and delivers its CSV. Each request goes to the
 * ExportPage kept in the session. process returns the next page, which is stored if it renders;
 * otherwise the old page renders again. Normally that element is wrapped in an HTML form page with
 * Import.js. When the session attribute load is set, the response is instead the text in session
 * attribute productcsv, sent as a products.csv attachment, and load is then cleared.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.OutputStream;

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
import jalnotia.sse.export.ExportPage;
import jalnotia.workspace.WorkspaceDefaults;

public class Export extends Adminhouse
{
	private static final String EXPORT_PAGE = "export_page";

        public static final String LOAD = "load";
        public static final String ACTION = "action";
        
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
        // Set before any parameter is read so form values decode with the workspace charset.
        req.setCharacterEncoding(WorkspaceDefaults.getCharsetWWW());
	    if (req.getParameter(ACTION) != null) {
	        doPost(req, res);
	        
		    // After a request carrying action, the stored export page is dropped, so the next
		    // request starts the wizard again.
		    HttpSession session = getSession(req, res);			
            session.removeAttribute(EXPORT_PAGE);
	    }
	    else {
	       doPost(req,res);
	    }
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		HttpSession session = getSessionForDownloaderServlets(req, res, "product", "product");

        // Headers must be set before the output stream is written.
        if (session.getAttribute(LOAD) != null) {
            res.setContentType("application/octet-stream");
            res.setHeader("Content-Disposition", "attachment;filename=products.csv");
        } else {
		    res.setContentType(getContentType());
        }
        
        
		OutputStream out = res.getOutputStream();
		ExportPage oldPage = (ExportPage) session.getAttribute(EXPORT_PAGE);

		// The first request of a session, or the first after a reset, creates a new wizard.
		if(oldPage == null) {
			oldPage = new ExportPage(session, this);
		}

		ExportPage newPage = null;
		Element page = null;
		try {
			newPage = oldPage.process(req, res);

			page = newPage.render(req, res);
			// A null render means the new page has nothing to show, so the old page is shown and
			// the session keeps it.
			if(page == null) {
				page = oldPage.render(req, res);
			} else {
				session.setAttribute(EXPORT_PAGE, newPage);
			}
		} catch (Exception e) {
		  throw new ServletException("", e);
		}

        if (session.getAttribute(LOAD) == null) {      
		    Html html = new Html()
			    .addElement(getHead()
					    .addElement(new Script().setType("text/javascript").setLanguage("JavaScript1.1").setSrc(HtmlRoot + "Import.js"))
					    )
			    .addElement(getBody()
					    .addElement(new Form("Export", "POST", "application/x-www-form-urlencoded")
                                .setAcceptCharset(WorkspaceDefaults.getCharsetWWW())
						        .addElement(getCardTable(session, 2, 2, page, "product"))));
		            
		    // Doctype, page and timestamp are each encoded with the workspace charset and written
		    // in that order.
		    Doctype doctype= new Doctype.Html40Frameset();
		    out.write(doctype.toString().getBytes(WorkspaceDefaults.getCharsetWWW()));
		    out.write(html.toString().getBytes(WorkspaceDefaults.getCharsetWWW()));
		    out.write(timestamp().getBytes(WorkspaceDefaults.getCharsetWWW()));
		    out.flush();
		    out.close();
        }
        else {
		    // ISO-8859-1 uses one byte per character, so a 1200-character CSV gives a content
		    // length of 1200. Removing load afterwards makes the next request render HTML again.
		    byte [] data = ((String) session.getAttribute("productcsv")).getBytes("ISO-8859-1");
	        res.setContentLength(data.length);
		    out.write(data);
		    res.flushBuffer();
		    out.flush();
			out.close();
			session.removeAttribute(LOAD);
	    }
	}
}
