/*
 * Checked exception raised by MessageSender when the response error text contains 400.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class MessageRefusedException extends Exception {

    public MessageRefusedException() {
        super();
    }

    public MessageRefusedException(Throwable throwable) {
        super(throwable);
    }
}
