package jalnotia.openinterface;

/**
 * Exceptions for special case when method throws exception because of
 * account given is not allowed to call that method but without that exception
 * it would.
 **/
public class AccessDeniedException extends OpenInterfaceException {
    /**
     * Both constructors simply pass through to OpenInterfaceException.
     */
    public AccessDeniedException() { super(); }

    public AccessDeniedException(String message) { super(message); }
}
