/*
 * Lets the SOAP deserializer fill a request struct by member index: setInstance supplies the
 * target object, and setMember then stores the string argument into it under index 0. Any other
 * index raises IllegalArgumentException. Checked exceptions thrown while setting are wrapped in
 * DeserializationException, while runtime ones pass through unchanged.
 */
package jalnotia.workspace.operator.web;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPBuilder
    implements SOAPInstanceBuilder
{
    private OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct _instance;
    private java.lang.String String_1;
    private final static int mySTRING_1_INDEX = 0;
    
    
    /**
     * Stores into this builder's own String_1 field, not into the struct held in _instance.
     */
    public void setString_1(java.lang.String value) {
        
        this.String_1 = (value);
        
    }
    
    public int memberGateType(int memberIndex) {
        switch(memberIndex) {
            case mySTRING_1_INDEX:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }
    
    public void construct() {
        
    }
    
    /**
     * setInstance must be called first; without an instance, case 0 throws a NullPointerException
     * on the null _instance.
     */
    public void setMember(int memberIndex, Object member) {
        try {
            
            switch(memberIndex) {
                case mySTRING_1_INDEX:
                    _instance.setString_1((java.lang.String)member);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            
            
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new DeserializationException(new LocalizableExceptionAdapter(e));
        }
    }
    
    public void initialize() {
        
    }
    
    public void setInstance(Object instance) {
        _instance = (jalnotia.workspace.operator.web.OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct)instance;
    }
    
    public Object getInstance() {
        return _instance;
    }
}
