/*
 * Checked exception, with or without a message, for unsupported events.
 */
package jalnotia.event;

public class UnsupportedEventException extends Exception {
	
	public UnsupportedEventException() {
		super();
	}

	public UnsupportedEventException(String message) {
		super(message);
	}

}
