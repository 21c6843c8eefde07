package jalnotia.data;

/**
 * Thrown when a data source cannot be set up.
 */
public class DataException extends RuntimeException {

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }

}
