/*
 * Finishes an importPricelist response struct when its ImportResult member is deserialized as a
 * forward reference. The runtime gives it the struct through setInstance and then the resolved
 * value through setMember with index 0.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPBuilder implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    
    private OpenInterfaceIF_importPricelist_ResponseStruct _instance;
    private jalnotia.openinterface.ImportResult result;
    
    public void setResult(jalnotia.openinterface.ImportResult result) {
        this.result = result;
    }
    
    final private static int myRESULT_INDEX = 0;
    /**
     * Only member id 0 is valid; any other id throws IllegalArgumentException.
     */
    public int memberGateType(int memberId) {
        switch (memberId) {
            case myRESULT_INDEX:
                return 6;
        }
        throw new IllegalArgumentException();
    }
    
    public OpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPBuilder() { }
    public void construct() { }
    
    /**
     * Writes the resolved ImportResult into the struct from setInstance, so it must be called
     * after setInstance. Checked exceptions are wrapped in a DeserializationException.
     */
    public void setMember(int memberId, Object member) {
        try {
            switch (memberId) {
                case myRESULT_INDEX:
                    _instance.setResult((jalnotia.openinterface.ImportResult)member);
                    return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new com.sun.xml.rpc.encoding.DeserializationException(new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(e));
        }
        throw new IllegalArgumentException();
    }
    
    public void initialize() { }
    
    /**
     * Throws ClassCastException if the object is not an importPricelist response struct.
     */
    public void setInstance(Object instance) {
        _instance = (OpenInterfaceIF_importPricelist_ResponseStruct)instance;
    }
    
    
    public Object getInstance() {
        return _instance;
    }
}
