/*
 * Completes an exportOrderXML request struct for the JAX-RPC runtime when a member was still
 * pending during deserialization. The request serializer creates this builder and registers it
 * with the deferred member's index. setMember then writes the late value straight onto the struct
 * given to setInstance, using index 0 for String_1 through index 4 for Long_5. construct and
 * initialize do nothing.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    private OpenInterfaceIF_exportOrderXML_RequestStruct _instance;
    private String String_1;
    private String String_2;
    private String String_3;
    private OrderCriteria OrderCriteria_4;
    private Long Long_5;
    private static final int mySTRING_1_INDEX = 0;
    private static final int mySTRING_2_INDEX = 1;
    private static final int mySTRING_3_INDEX = 2;
    private static final int myORDERCRITERIA_4_INDEX = 3;
    private static final int myLONG_5_INDEX = 4;

    public OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPBuilder() {
    }

    public void setString_1(String String_1) {
        this.String_1 = String_1;
    }

    public void setString_2(String String_2) {
        this.String_2 = String_2;
    }

    public void setString_3(String String_3) {
        this.String_3 = String_3;
    }

    public void setOrderCriteria_4(OrderCriteria OrderCriteria_4) {
        this.OrderCriteria_4 = OrderCriteria_4;
    }

    public void setLong_5(Long Long_5) {
        this.Long_5 = Long_5;
    }

    /**
     * Every valid index from 0 to 4 reports the same gate type, 6; any other index throws
     * IllegalArgumentException.
     */
    public int memberGateType(int memberIndex) {
        switch(memberIndex) {
            case 0:
                return 6;
            case 1:
                return 6;
            case 2:
                return 6;
            case 3:
                return 6;
            case 4:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void construct() {
    }

    /**
     * setInstance must have supplied the target first. Each value is cast to its member's type, so
     * a value of the wrong type fails with ClassCastException; runtime exceptions pass through
     * unchanged, and a checked exception would be wrapped in a DeserializationException.
     */
    public void setMember(int memberIndex, Object value) {
        try {
            switch(memberIndex) {
                case 0:
                    this._instance.setString_1((String)value);
                    return;
                case 1:
                    this._instance.setString_2((String)value);
                    return;
                case 2:
                    this._instance.setString_3((String)value);
                    return;
                case 3:
                    this._instance.setOrderCriteria_4((OrderCriteria)value);
                    return;
                case 4:
                    this._instance.setLong_5((Long)value);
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

    /**
     * The cast fails with ClassCastException for any object that is not a request struct; null is
     * accepted.
     */
    public void setInstance(Object _instance) {
        this._instance = (OpenInterfaceIF_exportOrderXML_RequestStruct)_instance;
    }

    public Object getInstance() {
        return this._instance;
    }
}
