/*
 * Completes a CustomerCriteria during SOAP deserialization for members whose values are set after
 * the instance exists. The deserializer first hands over the instance through setInstance, then
 * calls setMember with each member's index once the value is known, and each value goes straight
 * into the instance's setter. construct and initialize do nothing, since the instance is created
 * elsewhere.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

/**
 * Sets deferred members of a CustomerCriteria. Only the String and String[] members can be
 * deferred; the Calendar members are never handed to this builder. The indices are the ones
 * CustomerCriteria__OpenInterface__SOAPSerializer registers.
 */
public class CustomerCriteria__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    /**
     * Every listed index gets the same gate type, 6, and any other index is refused with
     * IllegalArgumentException.
     */
    public int memberGateType(int index) {
        switch(index) {
        case myCUSTOMERGROUP_INDEX:
        case myCUSTOMERID_INDEX:
        case myIDGREATERTHAN_INDEX:
        case myIDIN_INDEX:
        case myIDLESSTHAN_INDEX:
        case myMODIFYOPERATION_INDEX:
        case myPRIMARYCUSTOMERGROUP_INDEX:
            return 6;
        default:
            throw new IllegalArgumentException();
        }
    }
    public void construct() {
    }
    /**
     * Writes the member straight into the instance passed to setInstance, so setInstance must come
     * first.
     */
    public void setMember(int index, Object value) {
        try {
            // The casts follow the member types: idIn is a String[] and the rest are Strings; a
            // value of the wrong type throws ClassCastException, which is rethrown unchanged.
            switch(index) {
            case myCUSTOMERGROUP_INDEX:
                this._instance.setCustomerGroup((String) value);
                break;
            case myCUSTOMERID_INDEX:
                this._instance.setCustomerId((String) value);
                break;
            case myIDGREATERTHAN_INDEX:
                this._instance.setIdGreaterThan((String) value);
                break;
            case myIDIN_INDEX:
                this._instance.setIdIn((String[]) value);
                break;
            case myIDLESSTHAN_INDEX:
                this._instance.setIdLessThan((String) value);
                break;
            case myMODIFYOPERATION_INDEX:
                this._instance.setModifyOperation((String) value);
                break;
            case myPRIMARYCUSTOMERGROUP_INDEX:
                this._instance.setPrimaryCustomerGroup((String) value);
                break;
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
        this._instance = (CustomerCriteria) instance;
    }
    public Object getInstance() {
        return _instance;
    }
    private CustomerCriteria _instance;
    /**
     * Gaps in the numbering, such as 4 to 7, belong to members this builder never receives.
     */
    private static final int myCUSTOMERGROUP_INDEX = 2;
    private static final int myCUSTOMERID_INDEX = 3;
    private static final int myIDGREATERTHAN_INDEX = 8;
    private static final int myIDIN_INDEX = 9;
    private static final int myIDLESSTHAN_INDEX = 10;
    private static final int myMODIFYOPERATION_INDEX = 13;
    private static final int myPRIMARYCUSTOMERGROUP_INDEX = 14;
}
