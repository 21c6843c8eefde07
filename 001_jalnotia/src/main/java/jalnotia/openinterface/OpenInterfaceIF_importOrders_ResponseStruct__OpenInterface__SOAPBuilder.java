/*
 * Completes an importOrders response struct whose result arrived as an unresolved reference: after
 * setInstance supplies the struct, setMember with index 0 stores the resolved ImportResult into
 * it, and getInstance returns the struct.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPBuilder
    implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    
    private OpenInterfaceIF_importOrders_ResponseStruct _instance;
    private ImportResult result;
    
    public void setResult(ImportResult result) {
        this.result = result;
    }
    
    private static final int myRESULT_INDEX = 0;
    
    /**
     * Index 0 is the only valid index; it gets the constant 6, and any other index throws
     * IllegalArgumentException.
     */
    public int memberGateType(int i) {
        switch(i) {
            case myRESULT_INDEX:
                return 6;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }
    
    public void construct() {
    }
    
    /**
     * Writes into _instance, so setInstance must come first. A value that is not an ImportResult
     * throws a ClassCastException unchanged, while checked exceptions are wrapped in a
     * DeserializationException.
     */
    public void setMember(int i, Object value) {
        try {
            switch(i) {
                case myRESULT_INDEX:
                    _instance.setResult((ImportResult)value);
                    break;
                default:
                    throw new java.lang.IllegalArgumentException();
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new com.sun.xml.rpc.encoding.DeserializationException(
                new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(e));
        }
    }
    
    public void initialize() {
    }
    
    public void setInstance(Object obj) {
        this._instance = (OpenInterfaceIF_importOrders_ResponseStruct)obj;
    }
    
    public Object getInstance() {
        return _instance;
    }
    
}
