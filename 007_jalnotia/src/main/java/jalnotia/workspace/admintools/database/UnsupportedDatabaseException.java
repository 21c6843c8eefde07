package jalnotia.workspace.admintools.database;

/**
 * Thrown when no DatabaseHandle exists for the given JDBC protocol.
 */
public class UnsupportedDatabaseException extends DatabaseException {

    public UnsupportedDatabaseException(String message) {
        super(message);
    }
}
