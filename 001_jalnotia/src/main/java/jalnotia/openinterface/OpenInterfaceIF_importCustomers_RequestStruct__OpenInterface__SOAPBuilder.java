/*
 * Holds a request struct while its deserialization waits on forward-referenced members, so the
 * SOAP runtime can fill in LoginInfo_1 or String_2 once each referenced value is resolved. The
 * paired serializer creates one builder per struct on the first deferred member and registers it
 * through registerWithMemberState. The runtime must call setInstance before setMember, because
 * setMember writes into that struct directly.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    
    private jalnotia.openinterface.OpenInterfaceIF_importCustomers_RequestStruct _instance;
    
    private jalnotia.openinterface.LoginInfo LoginInfo_1;
    
    private String String_2;
    
    private int int_3;
    
    private boolean boolean_4;
    
    private final static int myLOGININFO_1_INDEX = 0;
    
    private final static int mySTRING_2_INDEX = 1;
    
    private final static int myINT_3_INDEX = 2;
    
    private final static int myBOOLEAN_4_INDEX = 3;
    
    public OpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPBuilder() {
    }
    
    public void setLoginInfo_1(jalnotia.openinterface.LoginInfo value) {
        LoginInfo_1 = value;
    }
    
    public void setString_2(java.lang.String value) {
        String_2 = value;
    }
    
    public void setInt_3(int value) {
        int_3 = value;
    }
    
    public void setBoolean_4(boolean value) {
        boolean_4 = value;
    }
    
    /**
     * Only indices 0 and 1 are valid, matching the two members the serializer can defer. int_3 and
     * boolean_4 are always read inline, so any other index throws IllegalArgumentException.
     */
    public int memberGateType(int index) {
        switch (index) {
            case 0:
                return 6;
            case 1:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }
    
    public void construct() {
    }
    
    /**
     * Casts the resolved value to the member's type and stores it on _instance. A value of the
     * wrong type raises ClassCastException, which passes through unchanged, while any checked
     * exception is wrapped as a DeserializationException.
     */
    public void setMember(int index, java.lang.Object value) {
        try {
            switch (index) {
                case 0:
                    _instance.setLoginInfo_1(((jalnotia.openinterface.LoginInfo)value));
                    return;
                case 1:
                    _instance.setString_2(((java.lang.String)value));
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
        _instance = (jalnotia.openinterface.OpenInterfaceIF_importCustomers_RequestStruct)instance;
    }
    
    public Object getInstance() {
        return _instance;
    }
}
