package jalnotia.xml.binding;

/**
 * Thrown when a value cannot be converted to or from XML text.
 */
public class ConversionException extends Exception {

	public ConversionException(String message) {
		super(message);
	}

	public ConversionException(String message, Throwable cause) {
		super(message, cause);
	}

}
