/*
 * Completes a response struct whose result element was a forward reference. The response
 * serializer registers this builder with index 0. Once the ImportResult is resolved, the runtime
 * calls setMember to store it on the struct passed to setInstance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_importCustomers_ResponseStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    
    private jalnotia.openinterface.OpenInterfaceIF_importCustomers_ResponseStruct _instance;
    
    private jalnotia.openinterface.ImportResult result;
    
    private final static int myRESULT_INDEX = 0;
    
    public OpenInterfaceIF_importCustomers_ResponseStruct__OpenInterface__SOAPBuilder() {
    }
    
    public void setResult(jalnotia.openinterface.ImportResult value) {
        result = value;
    }
    
    /**
     * Only index 0, the result member, exists; any other index throws IllegalArgumentException.
     */
    public int memberGateType(int index) {
        switch (index) {
            case 0:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }
    
    public void construct() {
    }
    
    /**
     * Runtime exceptions, such as a ClassCastException from a value of the wrong type, propagate
     * unchanged; checked ones become a DeserializationException.
     */
    public void setMember(int index, java.lang.Object value) {
        try {
            switch (index) {
                case 0:
                    _instance.setResult(((jalnotia.openinterface.ImportResult)value));
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new DeserializationException(new LocalizableExceptionAdapter(e));
        }
    }
    
    public void initialize() {
    }
    
    public void setInstance(Object instance) {
        _instance = (jalnotia.openinterface.OpenInterfaceIF_importCustomers_ResponseStruct)instance;
    }
    
    public Object getInstance() {
        return _instance;
    }
}
