/*
 * Base checked exception for the open interface; the two-argument form keeps the underlying cause.
 */
package jalnotia.openinterface;

public class OpenInterfaceException extends Exception {

    public OpenInterfaceException() {
        super();
    }

    public OpenInterfaceException(String message) {
        super(message);
    }

    public OpenInterfaceException(String message, Exception e) {
        super(message, e);
    }
}
