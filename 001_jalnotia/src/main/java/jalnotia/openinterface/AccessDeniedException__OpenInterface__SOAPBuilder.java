/*
 * Collects the message of an AccessDeniedException during SOAP deserialization when that value
 * arrives later than the enclosing element, then builds the exception once the message is known.
 * The serializer creates this builder, the runtime feeds values through setMember by index, and
 * construct must run after the message is set, because the exception is created only there.
 */
package jalnotia.openinterface;

public class AccessDeniedException__OpenInterface__SOAPBuilder implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    private jalnotia.openinterface.AccessDeniedException _instance;
    private java.lang.String message;
    private final static int MESSAGE_INDEX = 0;
    
    public AccessDeniedException__OpenInterface__SOAPBuilder() {
    }
    
    public AccessDeniedException__OpenInterface__SOAPBuilder(java.lang.String message) {
        this.message = message;
    }
    
    public void setMessage(java.lang.String message) {
        this.message = message;
    }
    
    public int memberGateType(int index) {
        switch (index) {
        case MESSAGE_INDEX:
            return 9;
        default:
            throw new java.lang.IllegalArgumentException();
        }
    }
    
    public void construct() {
        _instance = new jalnotia.openinterface.AccessDeniedException(message);
    }
    
    /**
     * Only index 0 is accepted. Any other index, or a member that fails the String cast, surfaces
     * as a runtime exception that is rethrown unchanged, while checked exceptions are wrapped in a
     * DeserializationException.
     */
    public void setMember(int index, Object member) {
        try {
            switch (index) {
            case MESSAGE_INDEX:
                setMessage((java.lang.String)member);
                break;
            default:
                throw new java.lang.IllegalArgumentException();
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new com.sun.xml.rpc.encoding.DeserializationException(new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(e));
        }
    }
    
    public void initialize() {
    }
    
    public void setInstance(Object _inst) {
        _instance = (jalnotia.openinterface.AccessDeniedException)_inst;
    }
    
    public Object getInstance() {
        return _instance;
    }
    
}
