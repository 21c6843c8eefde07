package jalnotia.workspace.payment.gcheckout.message;

/**
 * Occurance of an XML message used with the Google Checkout HTTP XML messaging
 * interface.
 */
public interface GoogleCheckoutMessage {

}
