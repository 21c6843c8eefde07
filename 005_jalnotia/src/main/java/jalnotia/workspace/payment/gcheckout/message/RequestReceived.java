package jalnotia.workspace.payment.gcheckout.message;

/**
 * Response object for the Google Checkout HTTP XML messaging interface.
 * 
 */
public class RequestReceived implements GoogleCheckoutMessage {

}
