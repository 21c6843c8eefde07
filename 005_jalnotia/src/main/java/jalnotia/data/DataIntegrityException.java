package jalnotia.data;

/**
 * Thrown when stored data breaks an integrity rule, such as a unique constraint.
 */
public class DataIntegrityException extends DataAccessException {

    public DataIntegrityException(String message) {
        super(message);
    }

    public DataIntegrityException(Throwable cause) {
        super(cause);
    }

    public DataIntegrityException(String message, Throwable cause) {
        super(message, cause);
    }

}
