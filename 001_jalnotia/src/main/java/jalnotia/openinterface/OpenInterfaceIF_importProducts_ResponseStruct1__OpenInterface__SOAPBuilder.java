/*
 * Lets the SOAP runtime set the result of a ResponseStruct1 when its ImportResult finishes
 * deserializing after the struct itself. Index 0 is the only member. setInstance must come first,
 * because setMember writes through _instance. construct and initialize do nothing.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPBuilder
    implements SOAPInstanceBuilder {
    
    private OpenInterfaceIF_importProducts_ResponseStruct1 _instance;
    
    /**
     * setResult stores only to this builder field. The value delivered by the runtime goes through
     * setMember to the instance instead.
     */
    private jalnotia.openinterface.ImportResult result;
    
    private static final int myRESULT_INDEX = 0;
    
    public void setResult(jalnotia.openinterface.ImportResult result) {
        this.result = result;
    }
    
    public int memberGateType(int index) {
        switch (index) {
            case 0:
                return 6;
        }
        throw new IllegalArgumentException();
    }
    
    public void construct() {
        
    }
    
    /**
     * A value that is not an ImportResult fails the cast with ClassCastException, and any other
     * index throws IllegalArgumentException. Both pass through the RuntimeException catch
     * unchanged.
     */
    public void setMember(int index, Object value) {
        try {
            switch (index) {
                case 0:
                    _instance.setResult((jalnotia.openinterface.ImportResult)value);
                    return;
            }
            throw new IllegalArgumentException();
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new DeserializationException(
                new LocalizableExceptionAdapter(e));
        }
    }
    
    public void initialize() {
        
    }
    
    public void setInstance(Object instance) {
        _instance = (OpenInterfaceIF_importProducts_ResponseStruct1)instance;
    }
    
    public Object getInstance() {
        return _instance;
    }
}
