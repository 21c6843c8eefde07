package jalnotia.workspace.admintools.database;

/**
 * Thrown when a database operation of a DatabaseHandle fails.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
