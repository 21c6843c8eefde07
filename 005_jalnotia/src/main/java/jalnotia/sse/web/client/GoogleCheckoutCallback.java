/*
 * Receives server-to-server notifications from the checkout provider. init registers a handler for
 * each notification message type on one NotificationReceiver. doAction checks HTTP Basic
 * credentials against the merchant id and key configured for the shop's googlecheckout payment
 * method, passes the request body to the receiver and answers with a fixed XML acknowledgment. A
 * handler failure answers 500 and a bad Authorization header answers 401, so no acknowledgment is
 * sent in those cases; GET requests, routed to showPage, are refused with 400.
 */
package jalnotia.sse.web.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.sse.client.ResourcedClient;
import jalnotia.sse.payment.GoogleCheckoutPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.crypto.BasicAuthentication;
import jalnotia.workspace.payment.gcheckout.message.ChargeAmountNotification;
import jalnotia.workspace.payment.gcheckout.message.ChargebackAmountNotification;
import jalnotia.workspace.payment.gcheckout.message.NewOrderNotification;
import jalnotia.workspace.payment.gcheckout.message.OrderStateChangeNotification;
import jalnotia.workspace.payment.gcheckout.message.RefundAmountNotification;
import jalnotia.workspace.payment.gcheckout.message.RiskInformationNotification;
import jalnotia.workspace.payment.gcheckout.notification.CannotHandleNotificationException;
import jalnotia.workspace.payment.gcheckout.notification.ChargeAmountNotificationHandler;
import jalnotia.workspace.payment.gcheckout.notification.ChargebackAmountNotificationHandler;
import jalnotia.workspace.payment.gcheckout.notification.NewOrderNotificationHandler;
import jalnotia.workspace.payment.gcheckout.notification.NotificationReceiver;
import jalnotia.workspace.payment.gcheckout.notification.OrderStateChangeNotificationHandler;
import jalnotia.workspace.payment.gcheckout.notification.RefundAmountNotificationHandler;
import jalnotia.workspace.payment.gcheckout.notification.RiskInformationNotificationHandler;

public class GoogleCheckoutCallback extends ResourcedClient {

    /**
     * Fixed acknowledgment body, written only after the receiver has handled the notification
     * without error.
     */
    private static final String NOTIFICATION_ACKNOWLEDGMENT = 
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "\n<notification-acknowledgment " +
        		"xmlns=\"http://checkout.google.com/schema/2\"/>";

    private static Logger logger = Logger.getLogger(GoogleCheckoutCallback.class);
    
    /**
     * Created once in init and shared by all requests; doAction relies on init having run first.
     */
    private NotificationReceiver receiver; 
    
    public GoogleCheckoutCallback() {
	}

    /**
     * Pairs each of the six handlers with the notification message class it is registered for.
     */
    public void init() throws ServletException {
        super.init();
        this.receiver = new NotificationReceiver();
        receiver.addHandler(new NewOrderNotificationHandler(), 
                NewOrderNotification.class);
        receiver.addHandler(new RiskInformationNotificationHandler(), 
                RiskInformationNotification.class);
        receiver.addHandler(new OrderStateChangeNotificationHandler(), 
                OrderStateChangeNotification.class);
        receiver.addHandler(new ChargeAmountNotificationHandler(), 
                ChargeAmountNotification.class);
        receiver.addHandler(new RefundAmountNotificationHandler(), 
                RefundAmountNotification.class);
        receiver.addHandler(
                new ChargebackAmountNotificationHandler(), 
                ChargebackAmountNotification.class);
    }

   

    public void showPage(HttpServletRequest request, HttpServletResponse response, HttpSession session, 
    		Persister persister) throws Exception {
    	logger.warn("GET request for GoogleCheckoutCallback. Only accepting POST");
    	response.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }

    public void doAction(HttpServletRequest request, HttpServletResponse response, HttpSession session, 
    		Persister persister) throws Exception {
    	
    	// The credentials come from the organization's payment configuration, so each shop model
    	// is checked against its own merchant id and key.
    	PaymentProvider pProvider = PaymentProvider.getInstance(persister.getModel());
    	GoogleCheckoutPayment gcp = (GoogleCheckoutPayment) pProvider.getPaymentMethod("googlecheckout");
    	String merchantId = gcp.getMerchantId();
    	String merchantKey = gcp.getMerchantKey();
    	
        BasicAuthentication auth = new BasicAuthentication(merchantId, merchantKey);
        // Only a matching Authorization header lets the body be read; anything else gets 401
        // without the input stream being touched.
        if(auth.checkHeader(request.getHeader("Authorization"))) {
            InputStream in = request.getInputStream();
            try {
                // The body is read and handled with this request's persister.
                receiver.readMessage(in, persister);
            } catch(CannotHandleNotificationException chne) {
                logger.error("Could not handle notification", chne);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            } catch(Exception e) {
                logger.error("Exception in notification handler", e);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch(IOException ioe) {
                        logger.error("Closing the servlet InputStream threw exception", ioe);
                    }
                }
            }
            // Reached only when readMessage returned normally.
            response.setContentType("application/xml; charset=UTF-8");
            Writer out = response.getWriter();
            try {
                out.write(NOTIFICATION_ACKNOWLEDGMENT);
                out.flush();
            } finally {
                out.close();
            }
        } else {
            logger.warn("Unauthorized request");
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        }
    	
    }
    
}
