/*
 * Lets the deserializer finish an importProducts2 request struct whose object-typed members could
 * not be resolved while the struct was being read. The request serializer creates the struct,
 * hands it over through setInstance, and registers each pending member under its index. setMember
 * then stores the resolved value on that struct through the struct's own setter. The index
 * constants match the request serializer's, so the two classes must change together.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

/**
 * OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPBuilder is builder for jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct class.
 */
public class OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPBuilder
    implements SOAPInstanceBuilder {

    public OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPBuilder() {
    }

    /**
     * Returns the same value, 6, for the three members the serializer can register: LoginInfo_1,
     * String_2 and arrayOfString_6. The primitive members are always set directly and never
     * registered. Their indices therefore throw IllegalArgumentException, as does any unknown
     * index.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
        case myLOGININFO_1_INDEX:
            return 6;
        case mySTRING_2_INDEX:
            return 6;
        case myARRAYOFSTRING_6_INDEX:
            return 6;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Nothing to build, because the struct already exists before any member is registered.
     */
    public void construct() {
    }

    /**
     * setInstance must have been called first, since every case writes through _instance. A value
     * of the wrong type fails the cast with a ClassCastException.
     */
    public void setMember(int memberIndex, Object obj) {

        try {
            switch (memberIndex) {
            case myLOGININFO_1_INDEX:
                _instance.setLoginInfo_1((jalnotia.openinterface.LoginInfo) obj);
                break;
            case mySTRING_2_INDEX:
                _instance.setString_2((java.lang.String) obj);
                break;
            case myARRAYOFSTRING_6_INDEX:
                _instance.setArrayOfString_6((java.lang.String[]) obj);
                break;
            default:
                throw new IllegalArgumentException();
            }
        }
        catch (RuntimeException e) {
            // Runtime failures, including a bad cast or an unknown index, pass through unchanged;
            // any checked exception is wrapped in a DeserializationException.
            throw e;
        } catch (Exception e) {
            throw new DeserializationException((new LocalizableExceptionAdapter(e)));
        }
    }

    /**
     * The cast accepts only an importProducts2 request struct.
     */
    public void setInstance(Object instance) {
        _instance=(jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct)instance;
    }

    public Object getInstance() {
        return _instance;
    }

    /**
     * Target of every setMember call; it stays null until setInstance runs.
     */
    private jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct _instance;

    private jalnotia.openinterface.LoginInfo LoginInfo_1;
    private java.lang.String String_2;
    private int int_3;
    private boolean boolean_4;
    private boolean boolean_5;
    private java.lang.String[] arrayOfString_6;
    private boolean boolean_7;

    /**
     * Empty, because setMember has already put each value on the struct.
     */
    public void initialize() {};

    public void setLoginInfo_1(jalnotia.openinterface.LoginInfo LoginInfo_1) {
        this.LoginInfo_1 = LoginInfo_1;
    }

    public void setString_2(java.lang.String String_2) {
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

    public void setArrayOfString_6(java.lang.String[] ArrayOfString_6) {
        this.arrayOfString_6 = ArrayOfString_6;
    }

    public void setBoolean_7(boolean boolean_7) {
        this.boolean_7 = boolean_7;
    }

    /**
     * Same values as the request serializer's constants; memberGateType and setMember handle only
     * 0, 1 and 5.
     */
    private static final int myLOGININFO_1_INDEX  = 0;
    private static final int mySTRING_2_INDEX  = 1;
    private static final int myINT_3_INDEX  = 2;
    private static final int myBOOLEAN_4_INDEX  = 3;
    private static final int myBOOLEAN_5_INDEX  = 4;
    private static final int myARRAYOFSTRING_6_INDEX  = 5;
    private static final int myBOOLEAN_7_INDEX  = 6;
}
