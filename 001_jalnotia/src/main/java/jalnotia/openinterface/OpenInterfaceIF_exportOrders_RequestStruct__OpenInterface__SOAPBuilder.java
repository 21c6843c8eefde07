/*
 * Finishes an exportOrders request struct whose members could not be set during deserialization
 * because their values were still pending. The serializer registers each pending member with this
 * builder under an index. setMember then routes the value by that index to the matching setter on
 * the struct passed to setInstance. Indices 0 to 3 must stay matched to the literals the
 * serializer passes for LoginInfo_1, OrderCriteria_2, Long_3 and String_4, in that order.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    private OpenInterfaceIF_exportOrders_RequestStruct _instance;
    private LoginInfo LoginInfo_1;
    private OrderCriteria OrderCriteria_2;
    private Long Long_3;
    private String String_4;
    private final static int myLOGININFO_1_INDEX = 0;
    private final static int myORDERCRITERIA_2_INDEX = 1;
    private final static int myLONG_3_INDEX = 2;
    private final static int mySTRING_4_INDEX = 3;

    public void setLoginInfo_1(LoginInfo value) {
        this.LoginInfo_1 = value;
    }

    public void setOrderCriteria_2(OrderCriteria value) {
        this.OrderCriteria_2 = value;
    }

    public void setLong_3(Long value) {
        this.Long_3 = value;
    }

    public void setString_4(String value) {
        this.String_4 = value;
    }

    /**
     * Reports the same gate type, 6, for all four members. An index outside 0 to 3 throws
     * IllegalArgumentException.
     */
    public int memberGateType(int index) {
        switch (index) {
            case myLOGININFO_1_INDEX:
                return 6;
            case myORDERCRITERIA_2_INDEX:
                return 6;
            case myLONG_3_INDEX:
                return 6;
            case mySTRING_4_INDEX:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void construct() {
    }

    /**
     * setInstance must be called first, otherwise _instance is null and this throws
     * NullPointerException. A value of the wrong type fails its cast with ClassCastException.
     */
    public void setMember(int index, Object value) {
        try {
            switch (index) {
                case myLOGININFO_1_INDEX:
                    this._instance.setLoginInfo_1((LoginInfo) value);
                    return;
                case myORDERCRITERIA_2_INDEX:
                    this._instance.setOrderCriteria_2((OrderCriteria) value);
                    return;
                case myLONG_3_INDEX:
                    this._instance.setLong_3((Long) value);
                    return;
                case mySTRING_4_INDEX:
                    this._instance.setString_4((String) value);
                    return;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DeserializationException(new LocalizableExceptionAdapter(ex));
        }
    }

    public void initialize() {
    }

    /**
     * An object that is not a request struct fails here with ClassCastException, rather than later
     * in setMember.
     */
    public void setInstance(Object obj) {
        this._instance = (OpenInterfaceIF_exportOrders_RequestStruct) obj;
    }

    public Object getInstance() {
        return this._instance;
    }
}
