/*
 * Handles the browser's return from an electronic identification vendor. doGet, which also serves
 * POST, needs the organization, the identification id and the method code from the request. It
 * loads the identification transaction and rejects it if the method does not match or the
 * transaction is already IDENTIFIED. Otherwise it reads the vendor's result and redirects to a URL
 * built by the identification method. Missing input answers 400, an unknown or mismatched
 * transaction 404, and any failure during processing 500.
 */
package jalnotia.sse.web.client;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.sse.Client;
import jalnotia.sse.util.PaymentUtils;
import jalnotia.workspace.payment.identification.domain.Identification;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.payment.identification.domain.IdentificationResult;
import jalnotia.workspace.payment.identification.domain.IdentificationStatus;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class IGComplete extends HttpServlet {
	
	private static Logger logger = Logger.getLogger(IGComplete.class);
	
	private static final String CHARSET = "ISO-8859-1";
	
	/**
	 * Ignores POST, just calls doGet
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doGet(req, res);
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		res.setContentType("text/html");
		// The encoding must be set before any request parameter is read, which is why this comes
		// before getOrganization and the id lookups.
		req.setCharacterEncoding(CHARSET);
		
		String organization = Client.getOrganization(this, req, res);
		// The identification id is read with the same helper that payment returns use for
		// transaction ids.
		Long identificationId = PaymentUtils.getTransactionIdFromRequest(req);
		String identificationMethod = getIdentificationMethodFromRequest(req);
		
		if (organization != null && identificationId != null && identificationMethod != null) {
			IdentificationManager iManager = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
			
			try {
				IdentificationTransaction transaction = 
					getIdentificationTransaction(iManager, identificationId, res, identificationMethod);
				
				if (transaction != null) {
					
					// A transaction already marked IDENTIFIED is not processed again; the early
					// return skips the redirect, while flushBuffer in finally still runs.
					if (transaction.getStatus() == IdentificationStatus.IDENTIFIED) {
						logger.warn("Identification id #" + transaction.getId().toString() + " is already processed.");
						res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Identification has already been processed!");
						return;
					}
					IdentificationResult resultCode = iManager.readIdentificationResult(req, transaction);
					
		    		Identification identification = iManager.loadMethodByCode(identificationMethod);
		    		// The redirect URL is built from the organization, the transaction, the
		    		// organization's check key and the result, so the identification method
		    		// decides where the customer goes next.
		    		URL url = identification.createRedirectURL(req, organization, transaction,
		    				iManager.getCheckKey(organization), resultCode);
					res.sendRedirect(url.toString());
					
				}
				else {
					// Reached when the transaction could not be loaded or belongs to another
					// method.
					res.sendError(HttpServletResponse.SC_NOT_FOUND, "IdentificationId: " + identificationId + " . Not found!");
				}
			}
			catch (Exception e) {
				logger.error("Processing E-Identification return from vendor failed.", e);
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error occured when processing identification.");
			}
			finally {
				res.flushBuffer();
			}
		}
		else {
			logger.warn("Missing information: Organization=" + organization +
					", IdentificationId=" + identificationId +
					", IdentificationMethod=" + identificationMethod);
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing information");
		}
	}
	

	/**
	 * Returns the transaction only if it was stored for the given method. A load failure or a
	 * mismatched method is logged and gives null, which doGet answers with 404.
	 */
	private IdentificationTransaction getIdentificationTransaction(IdentificationManager manager, Long identificationId, 
			HttpServletResponse res, String identificationMethod) {
		IdentificationTransaction transaction = null;
		try {
			transaction = manager.loadTransaction(identificationId);
			if (transaction.getIdentificationMethod().equals(identificationMethod)) {
				return transaction;
			}
			else {
				logger.error("Identification method [" + identificationMethod + "] " +
						"is not associated with transaction with id [" + transaction.getId() + "]");
				return null;
			}
		}
		catch(Exception ex) {
			logger.error("IdentificationId: " + identificationId + ". Not found!", ex);
			return null;
		}
	}
	
	/**
	 * Reads the method code with the same helper that payment returns use for the payment method
	 * id.
	 */
	private String getIdentificationMethodFromRequest(HttpServletRequest req) {
		return PaymentUtils.getMethodIdFromRequest(req);
	}	
}
