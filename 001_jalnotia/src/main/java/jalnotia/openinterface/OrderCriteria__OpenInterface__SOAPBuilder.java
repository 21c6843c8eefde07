/*
 * Fills in an OrderCriteria object one member at a time, as a SOAPInstanceBuilder used during SOAP
 * deserialization. A caller first gives the target object to setInstance. It then calls setMember
 * with an integer member index and a decoded value. Each handled index goes to the matching setter
 * on that target, and getInstance returns the filled object. The builder's own typed setters store
 * values in its private fields instead, and setMember neither reads nor writes those fields.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

import java.util.Calendar;

public class OrderCriteria__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    /**
     * Each typed setter stores its argument in this builder's field of the same name, not on the
     * target instance. The cast is to the parameter's own type, so it cannot fail.
     */
    public void setCustomerIdIn(String[] value) {
        this.customerIdIn = (String[]) value;
    }
    public void setDateAfter(Calendar value) {
        this.dateAfter = (Calendar) value;
    }
    public void setDateBefore(Calendar value) {
        this.dateBefore = (Calendar) value;
    }
    public void setHandlingStatusNameIn(String[] value) {
        this.handlingStatusNameIn = (String[]) value;
    }
    public void setHandlingStatusNameNotIn(String[] value) {
        this.handlingStatusNameNotIn = (String[]) value;
    }
    public void setIdGreaterThan(Long value) {
        this.idGreaterThan = (Long) value;
    }
    public void setIdIn(Long[] value) {
        this.idIn = (Long[]) value;
    }
    public void setIdLessThan(Long value) {
        this.idLessThan = (Long) value;
    }
    public void setPaymentStatusNameIn(String[] value) {
        this.paymentStatusNameIn = (String[]) value;
    }
    public void setPaymentStatusNameNotIn(String[] value) {
        this.paymentStatusNameNotIn = (String[]) value;
    }
    public void setSortRules(OrderCriteriaSortRule[] value) {
        this.sortRules = (OrderCriteriaSortRule[]) value;
    }
    public void setSumGreaterThan(Double value) {
        this.sumGreaterThan = (Double) value;
    }
    public void setSumLessThan(Double value) {
        this.sumLessThan = (Double) value;
    }
    /**
     * Returns 6 for every index that has a case and throws IllegalArgumentException for any other
     * index. For example, index 1 and index 2, the date constants, have no case here and are
     * rejected.
     */
    public int memberGateType(int index) {
        switch(index) {
        case myPAYMENTSTATUSNAMEIN_INDEX:
            return 6;
        case myHANDLINGSTATUSNAMEIN_INDEX:
            return 6;
        case myCUSTOMERIDIN_INDEX:
            return 6;
        case myHANDLINGSTATUSNAMENOTIN_INDEX:
            return 6;
        case myIDGREATERTHAN_INDEX:
            return 6;
        case myIDLESSTHAN_INDEX:
            return 6;
        case myIDIN_INDEX:
            return 6;
        case mySORTRULES_INDEX:
            return 6;
        case mySUMGREATERTHAN_INDEX:
            return 6;
        case mySUMLESSTHAN_INDEX:
            return 6;
        case myPAYMENTSTATUSNAMENOTIN_INDEX:
            return 6;
        default:
            throw new IllegalArgumentException();
        }
    }
    /**
     * Left empty: the target object comes in through setInstance and is not created by this
     * builder.
     */
    public void construct() {
        
    }
    /**
     * setInstance must be called first, because with no target every handled index throws
     * NullPointerException. The value is cast to the parameter type of the chosen setter. A value
     * of the wrong type, such as a Long for index 3, raises ClassCastException.
     */
    public void setMember(int index, Object value) {
        try {
            switch(index) {
            case myHANDLINGSTATUSNAMEIN_INDEX:
                this._instance.setHandlingStatusNameIn((String[]) value);
                break;
            case myCUSTOMERIDIN_INDEX:
                this._instance.setCustomerIdIn((String[]) value);
                break;
            case myHANDLINGSTATUSNAMENOTIN_INDEX:
                this._instance.setHandlingStatusNameNotIn((String[]) value);
                break;
            case myIDGREATERTHAN_INDEX:
                this._instance.setIdGreaterThan((Long) value);
                break;
            case myIDLESSTHAN_INDEX:
                this._instance.setIdLessThan((Long) value);
                break;
            case myIDIN_INDEX:
                this._instance.setIdIn((Long[]) value);
                break;
            case mySORTRULES_INDEX:
                this._instance.setSortRules((OrderCriteriaSortRule[]) value);
                break;
            case mySUMGREATERTHAN_INDEX:
                this._instance.setSumGreaterThan((Double) value);
                break;
            case mySUMLESSTHAN_INDEX:
                this._instance.setSumLessThan((Double) value);
                break;
            case myPAYMENTSTATUSNAMEIN_INDEX:
                this._instance.setPaymentStatusNameIn((String[]) value);
                break;
            case myPAYMENTSTATUSNAMENOTIN_INDEX:
                this._instance.setPaymentStatusNameNotIn((String[]) value);
                break;
            default:
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Any checked exception from a setter reaches the SOAP runtime as a
            // DeserializationException, which holds the original through a
            // LocalizableExceptionAdapter.
            throw new DeserializationException(new LocalizableExceptionAdapter(e));
        }
    }
    /**
     * Empty, so no setup runs between construction and the first setMember call.
     */
    public void initialize() {
        
    }
    /**
     * Any object that is not an OrderCriteria fails this cast with ClassCastException. A null is
     * accepted and leaves the builder with no target.
     */
    public void setInstance(Object instance) {
        this._instance = (OrderCriteria) instance;
    }
    public Object getInstance() {
        return _instance;
    }
    /**
     * Target that setMember fills and getInstance returns. It is assigned only by setInstance.
     */
    private OrderCriteria _instance;
    private String[] customerIdIn;
    private Calendar dateAfter;
    private Calendar dateBefore;
    private String[] handlingStatusNameIn;
    private String[] handlingStatusNameNotIn;
    private Long idGreaterThan;
    private Long[] idIn;
    private Long idLessThan;
    private String[] paymentStatusNameIn;
    private String[] paymentStatusNameNotIn;
    private OrderCriteriaSortRule[] sortRules;
    private Double sumGreaterThan;
    private Double sumLessThan;
    /**
     * Member indices shared by memberGateType and setMember. An index with no case in those
     * switches is rejected with IllegalArgumentException.
     */
    private static final int myCUSTOMERIDIN_INDEX = 0;
    private static final int myDATEAFTER_INDEX = 1;
    private static final int myDATEBEFORE_INDEX = 2;
    private static final int myHANDLINGSTATUSNAMEIN_INDEX = 3;
    private static final int myHANDLINGSTATUSNAMENOTIN_INDEX = 4;
    private static final int myIDGREATERTHAN_INDEX = 5;
    private static final int myIDIN_INDEX = 6;
    private static final int myIDLESSTHAN_INDEX = 7;
    private static final int myPAYMENTSTATUSNAMEIN_INDEX = 8;
    private static final int myPAYMENTSTATUSNAMENOTIN_INDEX = 9;
    private static final int mySORTRULES_INDEX = 10;
    private static final int mySUMGREATERTHAN_INDEX = 11;
    private static final int mySUMLESSTHAN_INDEX = 12;
}
