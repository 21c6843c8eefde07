/*
 * Finishes an importPricelist request struct whose LoginInfo or String member was deserialized as
 * a forward reference. The request serializer creates this builder and registers it with the
 * deserialization state. The runtime then passes the struct to setInstance and the resolved member
 * values to setMember, keyed by member index.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPBuilder implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    
    private OpenInterfaceIF_importPricelist_RequestStruct _instance;
    private jalnotia.openinterface.LoginInfo LoginInfo_1;
    
    public void setLoginInfo_1(jalnotia.openinterface.LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }
    
    private java.lang.String String_2;
    
    public void setString_2(java.lang.String String_2) {
        this.String_2 = String_2;
    }
    
    private int int_3;
    
    public void setInt_3(int int_3) {
        this.int_3 = int_3;
    }
    
    final private static int myLOGININFO_1_INDEX = 0;
    final private static int mySTRING_2_INDEX = 1;
    final private static int myINT_3_INDEX = 2;
    /**
     * Only the two reference-capable members, indices 0 and 1, have a gate type; any other id,
     * including the int index 2, throws IllegalArgumentException.
     */
    public int memberGateType(int memberId) {
        switch (memberId) {
            case myLOGININFO_1_INDEX:
                return 6;
            case mySTRING_2_INDEX:
                return 6;
        }
        throw new IllegalArgumentException();
    }
    
    public OpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPBuilder() { }
    public void construct() { }
    
    /**
     * Copies a resolved member into the struct set by setInstance, so setInstance must be called
     * first. RuntimeExceptions pass through unchanged, and checked exceptions are wrapped in a
     * DeserializationException.
     */
    public void setMember(int memberId, Object member) {
        try {
            switch (memberId) {
                case myLOGININFO_1_INDEX:
                    _instance.setLoginInfo_1((jalnotia.openinterface.LoginInfo)member);
                    return;
                case mySTRING_2_INDEX:
                    _instance.setString_2((java.lang.String)member);
                    return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new com.sun.xml.rpc.encoding.DeserializationException(new com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter(e));
        }
        // Reached for any member id other than 0 or 1, for example the int member at index 2.
        throw new IllegalArgumentException();
    }
    
    public void initialize() { }
    
    /**
     * Throws ClassCastException if the object is not an importPricelist request struct.
     */
    public void setInstance(Object instance) {
        _instance = (OpenInterfaceIF_importPricelist_RequestStruct)instance;
    }
    
    
    public Object getInstance() {
        return _instance;
    }
}
