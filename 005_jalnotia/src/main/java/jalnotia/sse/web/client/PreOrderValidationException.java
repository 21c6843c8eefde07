/*
 * Checked exception with the standard message and cause constructors.
 * PreOrderPluginValidationException extends it without adding behavior.
 */
package jalnotia.sse.web.client;

public class PreOrderValidationException extends Exception
{
	private static final long serialVersionUID = -8043801858627797008L;
	
	public PreOrderValidationException() {
		super();
	}
	public PreOrderValidationException(String message) {
		super(message);
	}
	public PreOrderValidationException(Throwable cause) {
		super(cause);
	}
	public PreOrderValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
