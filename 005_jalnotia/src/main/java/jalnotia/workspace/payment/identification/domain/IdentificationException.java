/*
 * Checked exception for identification failures, such as a null or unknown method code; it carries
 * a message, a cause, or both.
 */
package jalnotia.workspace.payment.identification.domain;

public class IdentificationException extends Exception {

	public IdentificationException(String message) {
		super(message);
	}

	public IdentificationException(Throwable cause) {
		super(cause);
	}

	public IdentificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
