/*
 * Builds the product CSV for the group stored under DOWNLOAD. render sets attachment headers on
 * the response and runs ResultSetExporter with the delimiter from the front page. It then leaves
 * the CSV text and the Adminhouse in session attributes and returns only a line break as page
 * content.
 */
package jalnotia.sse.export;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.log4j.Logger;

import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ExportCsv extends ExportPage {

    private static Logger logger = Logger.getLogger(ExportCsv.class);

    public ExportCsv(HttpSession session, Adminhouse adm) {

        super(session, adm);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element render(HttpServletRequest req, HttpServletResponse res) 
        throws Exception {

        ProductSession pSession = ManagerFactoryLocator
            .getManagerFactory()
            .getPersister()
            .getProductSession();  

        res.setContentType("application/octet");
        res.setHeader("Content-Disposition", "attachment;filename=products.csv");

        String delim = getData("delim");
        String export = "";

        char delimiter;
        // An empty delim value falls back to a tab; otherwise only its first character is used, so
        // a value of ";" gives ';'.
        if (delim.length() < 1) {
            delimiter = '\t';
        } else {
            delimiter = delim.charAt(0);
        }

        ResultSetExporter exporter = new ResultSetExporter(delimiter, lang);
        try {
                export = exporter.exportProducts(pSession, getData(DOWNLOAD));
        } catch(ExportException e) {
            logger.error(" Failure on product export!", e);
            // The failure is logged here and then rethrown, so the caller of render still sees the
            // ExportException.
            throw e;
        }

        // The output goes into the session under "productcsv" rather than into the returned
        // element, so whatever sends the file reads it from there.
        session.setAttribute("load", adm);
        session.setAttribute("productcsv", export);

        return (new BR());

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ExportPage process(HttpServletRequest req, HttpServletResponse res) {

      // Any request without "prev" keeps this page, so a repeated request builds the CSV again.
      return (req.getParameter("prev") != null) ? 
              new ExportChoosePath(session, adm) 
          : this;

    }

}
