/*
 * Checked exception carrying only a message string, with no cause.
 */
package jalnotia.workspace.payment.gcheckout.notification;

public class CannotHandleNotificationException extends Exception {

	public CannotHandleNotificationException(String message) {
		super(message);
	}
}
