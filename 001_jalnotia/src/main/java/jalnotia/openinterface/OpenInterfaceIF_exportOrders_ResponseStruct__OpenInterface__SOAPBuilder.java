/*
 * Sets the ExportResult member on an exportOrders response struct that was created earlier, once
 * that member's deserialization has finished. setInstance must supply the struct before setMember
 * runs, because setMember writes through _instance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPBuilder
    implements SOAPInstanceBuilder {
    private OpenInterfaceIF_exportOrders_ResponseStruct _instance;
    private jalnotia.openinterface.ExportResult result;
    private final static int myRESULT_INDEX = 0;

    public OpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPBuilder() {
    }

    /**
     * Stores the value in the builder's own field and leaves the struct held in _instance
     * unchanged.
     */
    public void setResult(jalnotia.openinterface.ExportResult res) {
        result = res;
        
    }

    /**
     * Only index 0 is accepted; any other index throws IllegalArgumentException.
     */
    public int memberGateType(int memberLocalIndex) {
        switch(memberLocalIndex) {
        case myRESULT_INDEX:
            return 6;
            
        default:
            throw new IllegalArgumentException();
        }
    }

    
    public void construct(){}
	
    /**
     * Runtime exceptions, including IllegalArgumentException for an unknown index, pass through
     * unchanged. Any other exception is wrapped in a DeserializationException.
     */
    public void setMember(int memberLocalIndex, Object value) {
        try {
            switch(memberLocalIndex) {
            case myRESULT_INDEX:
                _instance.setResult((jalnotia.openinterface.ExportResult) value);
                break;
            default:
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new DeserializationException(
                    new LocalizableExceptionAdapter(e));
        }
    }

    public void initialize(){}
	
    public void setInstance(Object instance) {
        _instance =
            (OpenInterfaceIF_exportOrders_ResponseStruct) instance;
            
    }

    public Object getInstance() {
        return _instance;
    }
}
