package jalnotia.sse;

/**
 * An unchecked failure of the product import; RecordImporter also throws it from its static
 * initializer.
 */
public class SmileException extends RuntimeException {

    public SmileException(String message) {
        super(message);
    }
}
