/*
 * Lets the SOAP runtime finish an importOrders request struct whose LoginInfo_1 or String_2
 * element was still an unresolved reference when the struct was read. The runtime supplies the
 * target through setInstance, then calls setMember with the member's index and resolved value,
 * which writes straight into that instance; getInstance returns it afterwards.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPBuilder
    implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    
    private OpenInterfaceIF_importOrders_RequestStruct _instance;
    private LoginInfo LoginInfo_1;
    private String String_2;
    private int int_3;
    private boolean boolean_4;
    private boolean boolean_5;
    private boolean boolean_6;
    
    public void setLoginInfo_1(LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }
    
    public void setString_2(String String_2) {
        this.String_2 = String_2;
    }
    
    public void setInt_3(int int_3) {
        this.int_3 = int_3;
    }
    
    public void setBoolean_4(boolean boolean_4) {
        this.boolean_4 = boolean_4;
    }
    
    public void setBoolean_5(boolean boolean_5) {
        this.boolean_5 = boolean_5;
    }
    
    public void setBoolean_6(boolean boolean_6) {
        this.boolean_6 = boolean_6;
    }
    
    /**
     * These indices match the serializer's own constants and the order of elements on the wire, so
     * both sets must stay aligned when members change.
     */
    private static final int myLOGININFO_1_INDEX = 0;
    private static final int mySTRING_2_INDEX = 1;
    private static final int myINT_3_INDEX = 2;
    private static final int myBOOLEAN_4_INDEX = 3;
    private static final int myBOOLEAN_5_INDEX = 4;
    private static final int myBOOLEAN_6_INDEX = 5;
    
    public int memberGateType(int i) {
        // only the object-valued members can be deferred
        switch(i) {
            case myLOGININFO_1_INDEX:
                return 6;
            case mySTRING_2_INDEX:
                return 6;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }
    
    public void construct() {
    }
    
    /**
     * Requires setInstance to have run first, since each write goes to _instance. Indices 2 to 5
     * name primitive members, which have no deferred path, so they fall through to the same
     * IllegalArgumentException as an unknown index.
     */
    public void setMember(int i, Object value) {
        try {
            switch(i) {
                case myLOGININFO_1_INDEX:
                    _instance.setLoginInfo_1((LoginInfo)value);
                    break;
                case mySTRING_2_INDEX:
                    _instance.setString_2((String)value);
                    break;
                case myINT_3_INDEX:
                case myBOOLEAN_4_INDEX:
                case myBOOLEAN_5_INDEX:
                case myBOOLEAN_6_INDEX:
                default:
                    throw new java.lang.IllegalArgumentException();
            }
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.lang.Exception e) {
            // Runtime exceptions pass through unchanged, including the ClassCastException from a
            // value of the wrong type; any checked exception is wrapped in a
            // DeserializationException.
            throw new com.sun.xml.rpc.encoding.DeserializationException(
                new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(e));
        }
    }
    
    public void initialize() {
    }
    
    public void setInstance(Object obj) {
        this._instance = (OpenInterfaceIF_importOrders_RequestStruct)obj;
    }
    
    public Object getInstance() {
        return _instance;
    }
    
}
