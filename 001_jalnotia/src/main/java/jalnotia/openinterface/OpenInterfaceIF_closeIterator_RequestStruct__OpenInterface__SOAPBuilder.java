/*
 * Completes an OpenInterfaceIF_closeIterator_RequestStruct whose members arrived as forward
 * references during SOAP deserialization. This builder does not create the struct. The framework
 * passes in the partly filled instance through setInstance, and setMember then writes each
 * resolved member into that object by index: 0 for LoginInfo_1 and 1 for String_2.
 */
package jalnotia.openinterface;

/**
 * Builder deserializes struct.
 */
public class OpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPBuilder
    implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    private jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct _instance;

    private jalnotia.openinterface.LoginInfo LoginInfo_1;
    private java.lang.String String_2;


    private final static int myLOGININFO_1_INDEX = 0;
    private final static int mySTRING_2_INDEX = 1;

    public void setLoginInfo_1(jalnotia.openinterface.LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }

    public void setString_2(java.lang.String String_2) {
        this.String_2 = String_2;
    }


    /**
     * Both members report the same gate type; any index other than 0 or 1 is rejected.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
        case myLOGININFO_1_INDEX:
            return 6;
        case mySTRING_2_INDEX:
            return 6;
        default:
            throw new java.lang.IllegalArgumentException();
        }
    }

    /**
     * Empty because the struct already exists when this builder is in use.
     */
    public void construct() {
    }

    /**
     * setInstance must have supplied _instance first. With a null instance, either valid index
     * raises a NullPointerException, which passes through as a RuntimeException. An unknown index
     * throws IllegalArgumentException, and checked exceptions are wrapped in a
     * DeserializationException.
     */
    public void setMember(int index, java.lang.Object member) {
        try {
            switch (index) {
            case myLOGININFO_1_INDEX:
                _instance.setLoginInfo_1((jalnotia.openinterface.LoginInfo) member);
                break;
            case mySTRING_2_INDEX:
                _instance.setString_2((java.lang.String) member);
                break;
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
        this._instance = (OpenInterfaceIF_closeIterator_RequestStruct) obj;
    }

    public Object getInstance() {
        return _instance;
    }
}
