/*
 * Thrown when nextRecords is called after the iterator's session has been closed.
 */
package jalnotia.openinterface;

public class IteratorClosedException extends OpenInterfaceException {
    public IteratorClosedException(String message) {
        super(message);
    }
}
