/*
 * Sends the customer's basket to the checkout provider and redirects the browser to the URL that
 * comes back. doAction, also used for GET through showPage, first requires the googlecheckout
 * payment method to be both active and external; otherwise it redirects to the shop's base URL. An
 * empty basket goes to the shopping cart page instead, and a refused checkout message is reported
 * with a short HTML error.
 */
package jalnotia.sse.web.client;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ResourcedClient;
import jalnotia.sse.payment.GoogleCheckoutPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.checkout.CheckoutSender;
import jalnotia.workspace.payment.gcheckout.message.MessageRefusedException;

public class GoogleCheckoutRedirect extends ResourcedClient implements
		ElementData {
	
	private static Logger logger = Logger.getLogger(GoogleCheckoutRedirect.class);

	public void showPage(HttpServletRequest req, HttpServletResponse res,
			HttpSession session, Persister persister) throws Exception {
		
		doAction(req, res, session, persister);
	}

	public void doAction(HttpServletRequest req, HttpServletResponse res,
			HttpSession session, Persister persister) throws Exception {

		ClientInfo info = new ClientInfo(persister, session, req, res);
		
		PaymentProvider pProvider = PaymentProvider.getInstance(persister.getModel());
    	GoogleCheckoutPayment gcp = (GoogleCheckoutPayment) pProvider.getPaymentMethod("googlecheckout");
    	if (!gcp.isActive()) {
    		logger.warn("GoogleCheckoutPayment is not active!");
    		res.sendRedirect(info.getBaseURL());
    	}
    	else if (!gcp.isExternal()) {
    		logger.warn("GoogleCheckoutPayment is not external!");
    		res.sendRedirect(info.getBaseURL());
    	}
    	else {
    		try {
    			List<Basket> baskets = info.getBaskets();
		    	// A null basket list and an empty one are treated alike.
		    	if (baskets == null || baskets.isEmpty()) {
		    		// empty basket: show the shopping cart page
		    		res.sendRedirect(info.encodeRedirectUrl(info.getBaseURL() + 
					"file" + 
					"=" + "page" + "&" +
					"pageID" + "=" + 
					5));
		    	}
		    	else {
	    			CheckoutSender coSender = new CheckoutSender(gcp.getMessageSender());
	    			// The sender builds the checkout from the ClientInfo and returns the URL the
	    			// browser is sent to.
	    			String redirectUrl = coSender.sendCheckoutShoppingCart(info);
	    			res.sendRedirect(redirectUrl);
		    	}
    		} catch (MessageRefusedException mre) {
    			printErrorMessageToUser(res);
    		}
    	}
		
	}
	
	/**
	 * Writes a fixed HTML message and closes the writer, which ends the response.
	 */
	private void printErrorMessageToUser(HttpServletResponse res) throws IOException {
		Writer out = res.getWriter();
		try {
			out.write("<h1>The checkout request was refused by Google. Contact the administrator.</h1>");
			out.flush();
		} finally {
			out.close();
		}
	}

}
