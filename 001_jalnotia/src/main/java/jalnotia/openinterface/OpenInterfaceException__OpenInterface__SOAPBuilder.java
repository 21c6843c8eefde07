/*
 * Holds the message of an OpenInterfaceException while SOAP deserialization waits for that message
 * to be decoded, then builds the exception from it. The deserializer registers this builder when
 * the message comes back as a pending deserialization state. The framework later passes the
 * decoded string to setMember, and construct builds the exception from the stored message, so
 * setMember must run before construct. getInstance returns null until construct or setInstance has
 * run.
 */
package jalnotia.openinterface;

/**
 * Builder deserializes struct.
 */
public class OpenInterfaceException__OpenInterface__SOAPBuilder
    implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    private jalnotia.openinterface.OpenInterfaceException _instance;

    private java.lang.String message;


    private final static int myMESSAGE_INDEX = 0;

    public OpenInterfaceException__OpenInterface__SOAPBuilder() {
    }

    public OpenInterfaceException__OpenInterface__SOAPBuilder(java.lang.String message) {
        this.message = message;
    }

    public void setMessage(java.lang.String message) {
        this.message = message;
    }


    /**
     * Index 0, the message, is the only member; any other index throws IllegalArgumentException.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
        case myMESSAGE_INDEX:
            return 9;
        default:
            throw new java.lang.IllegalArgumentException();
        }
    }

    /**
     * Uses whatever message is stored at this moment, which may still be null.
     */
    public void construct() {
        _instance = new OpenInterfaceException(message);
    }

    /**
     * RuntimeExceptions pass through unchanged, including the ClassCastException from a non-String
     * member; checked exceptions are wrapped in a DeserializationException.
     */
    public void setMember(int index, java.lang.Object member) {
        try {
            switch (index) {
            case myMESSAGE_INDEX:
                setMessage((java.lang.String) member);
                return;
            default:
                throw new java.lang.IllegalArgumentException();
            }
        } catch (java.lang.RuntimeException re) {
            throw re;
        } catch (java.lang.Exception e) {
            throw new com.sun.xml.rpc.encoding.DeserializationException(new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(e));
        }
    }

    public void initialize() {
    }

    public void setInstance(Object obj) {
        this._instance = (OpenInterfaceException) obj;
    }

    public Object getInstance() {
        return _instance;
    }
}
