package jalnotia.data;

/**
 * Thrown when the Object asked for is not stored.
 */
public class DataNotFoundException extends DataAccessException {

    public DataNotFoundException(String message) {
        super(message);
    }

}
