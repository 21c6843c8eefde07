/*
 * Servlet reached when the browser returns from a payment gateway. It reads the organization,
 * optional transaction id and payment method from the request. getPaymentTransaction finds the
 * matching PaymentTransaction, and PaymentSession.readPaymentResult reads the gateway's outcome.
 * On success the browser is redirected to the transaction's stored return URL with Organization,
 * TransactionId and Hash appended. Errors become 400, 403, 404 or 500 responses, and the buffer is
 * flushed at the end.
 */
package jalnotia.sse.web.client;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import jalnotia.sse.Client;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.util.PaymentUtils;
import jalnotia.util.MD5;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Servlet which responsibility is just catches payment status from external Payment gateway, i.e. Bank
 * and gives response for the client page.
 */
public class PGComplete extends HttpServlet{
	
	private static Logger logger = Logger.getLogger(PGComplete.class);
	private static final String CHARSET = "UTF-8";
	private static final String TRANSACTION_ID = "TransactionId";
    private static final String ORGANIZATION_ID = "Organization";
    private static final String HASH = "Hash";

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException {
		
		res.setContentType("text/html");
		// Set before any parameter is read so that UTF-8 decoding applies.
		req.setCharacterEncoding(CHARSET);

		PaymentSession paySession = null;
		
        String organization = Client.getOrganization(this,req,res);
        // The transaction id may be null. getPaymentTransaction then asks the session to find the
        // transaction from the request itself.
        Long transactionId = PaymentUtils.getTransactionIdFromRequest(req);
        
        String paymentMethod = PaymentUtils.getMethodIdFromRequest(req);
        
        // Only organization and payment method are required here, because a missing transaction id
        // is a handled case.
        if( organization == null || paymentMethod == null) {
        	logger.warn("Some missing information found: Organization="+organization+" Payment="+paymentMethod);
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing information");
            return;
        }
        
		try {
			paySession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
			
			// With no payment session the method returns without sending an error, and finally
			// flushes the empty response.
			if( paySession == null ) { 
				return;
			}
			PaymentTransaction transaction = getPaymentTransaction(paySession, transactionId, res, req, paymentMethod);
			if( transaction!=null ) {
				
				// The session reads the gateway's result from this request and is given the
				// response too.
				int result = paySession.readPaymentResult(transaction, req, res);
				
				// 4 = the bank's checksum (MAC) did not validate
				if( result == Payment.FAILED_RETURN_MAC ){
			        logger.warn("Invalid MAC when returning from bank. Transaction " + transaction.getId().toString());
			        res.sendError( HttpServletResponse.SC_FORBIDDEN, "Invalid MAC" );
			        return;
				}
				
				// The hash covers the transaction id, the organization and the payment API hash
				// key, joined directly. For example, id 42 and organization "acme" hash "42acme"
				// plus the key.
				MD5 hash = new MD5(transaction.getId() + organization + paySession.getPaymentAPIHashKey());
				String addParams = "";
				/*
				 * Bank may use link params or not...
				 */
				if( transaction.getReturnUrl().endsWith("?") || transaction.getReturnUrl().endsWith("&") ) {
					addParams = "";
				} else {
					if( transaction.getReturnUrl().indexOf('?') == -1 ) {
						addParams = "?";
					}else {
						addParams = "&";
					}
				}
				res.sendRedirect(transaction.getReturnUrl()+addParams+
	                                  ORGANIZATION_ID+"="+organization+"&"+
	                                  TRANSACTION_ID+"="+transaction.getId()+"&"+
	                                  HASH+"="+hash.toString());
				return;
			}
            // Reached only when no transaction was found. getPaymentTransaction may already have
            // sent a 404, and a second sendError on a committed response would throw.
            if( !res.isCommitted() )
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "TransactionId: "+transactionId+" . Not found!");
                    
		}catch( Exception e) {
			logger.error("Processing payment return from bank failed.", e);

			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error occured when processing payment.");

		}finally {
			res.flushBuffer();
		}
	}
	

	/**
	 * With no id, the session's request-based lookup is returned as is, even if null. With an id,
	 * the loaded transaction counts only if its payment method equals the requested one. Otherwise
	 * this sends a 404 and returns null. Lookup exceptions are logged and rethrown, so doGet
	 * answers 500.
	 */
	private PaymentTransaction getPaymentTransaction(PaymentSession paySession, Long transactionId, HttpServletResponse res,HttpServletRequest req, String paymentMethod) 
	throws Exception {
		PaymentTransaction transaction = null;
		try {
			if( transactionId==null ) {
				transaction = paySession.loadTransactionFromRequest(paymentMethod, req);
				return transaction;
			} else {
				transaction = paySession.loadTransaction(transactionId);
				if( transaction != null && transaction.getPaymentMethod().equals(paymentMethod) )
					return transaction;
			}
			logger.error("TransactionId: "+transactionId+" for Paymentmethod "+paymentMethod+" not found!");
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "TransactionId: "+transactionId+" . Not found!");
            return null;
			
		}catch( Exception ex) {
			logger.error("TransactionId: "+transactionId+". Loading failed!", ex);
            throw ex;
		}		
	}

}
