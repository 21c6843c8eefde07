/*
 * Streams every pricing contract as CSV. After a session check for the product access rights, it
 * takes all contracts from the persister's contract pricing session. ContractPricingCSVConverter,
 * built with the session's labels, then writes them through a CSVWriter on the response writer.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jalnotia.products.contractpricing.ContractPricingCSVConverter;
import jalnotia.products.contractpricing.ContractPricingSession;
import jalnotia.sse.Adminhouse;
import jalnotia.util.LabelResource;
import jalnotia.util.csv.CSVWriter;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/** Servlet that downloads all pricing contracts as CSV.
*   
*  <p><b>Access rights</b> ("product", "product")
*/
public class ContractPricingDownload extends Adminhouse {

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		HttpSession session = getSessionForDownloaderServlets(req, res, "product", "product");

		// Set before getWriter is called so the download type applies to the response.
		res.setContentType("application/octet-stream");	      

		LabelResource labels = getLabelResource(session);

		ContractPricingSession cps = ManagerFactoryLocator.getManagerFactory().getPersister().getContractPricingSession();
		CSVWriter csvOut = new CSVWriter(res.getWriter());

		ContractPricingCSVConverter conv = new ContractPricingCSVConverter(labels);
		Iterator iter = cps.getAllContracts();
		conv.toCSV(iter, csvOut);
		
		// Flushing before close pushes the buffered rows to the client.
		csvOut.flush();
		csvOut.close();
	}
}
