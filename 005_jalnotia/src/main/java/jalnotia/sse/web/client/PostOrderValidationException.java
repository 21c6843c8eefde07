/*
 * Checked exception with the four standard message and cause constructors, adding no fields or
 * behavior beyond Exception's.
 */
package jalnotia.sse.web.client;

public class PostOrderValidationException extends Exception
{
	private static final long serialVersionUID = -2322577714361471225L;
	
	public PostOrderValidationException() {
		super();
	}
	public PostOrderValidationException(String message) {
		super(message);
	}
	public PostOrderValidationException(Throwable cause) {
		super(cause);
	}
	public PostOrderValidationException(String message, Throwable cause) {
		super(message, cause);
	}

}
