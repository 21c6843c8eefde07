/*
 * Holds a partly built OrderCriteriaSortRule and sets its property member once a pending string
 * value is available. setInstance must be called first, because setMember writes straight into
 * that instance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OrderCriteriaSortRule__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {

    /**
     * Not accepted by memberGateType or setMember, which handle only PROPERTY_INDEX.
     */
    private final static int ASC_INDEX = 0;

    private final static int PROPERTY_INDEX = 1;

    private jalnotia.openinterface.OrderCriteriaSortRule _instance;

    /**
     * Set only by the setters below; setMember writes to _instance, not to these fields.
     */
    private boolean asc;

    private java.lang.String property;

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public void setProperty(java.lang.String property) {
        this.property = property;
    }

    /**
     * Index 1 gives gate type 6; index 0 and any other index throw IllegalArgumentException.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
            case PROPERTY_INDEX:
                return 6;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }

    public void construct() {
    }

    public void setMember(int memberIndex, java.lang.Object memberValue) {
        try {
            switch (memberIndex) {
                case PROPERTY_INDEX:
                    _instance.setProperty((java.lang.String) memberValue);
                    break;
                default:
                    throw new java.lang.IllegalArgumentException();
            }
        } catch (java.lang.RuntimeException fatalException) {
            throw (java.lang.RuntimeException) fatalException;
        } catch (java.lang.Exception fatalException) {
            throw new DeserializationException(
                    new LocalizableExceptionAdapter(fatalException));
        }
    }

    public void initialize() {
    }

    public void setInstance(java.lang.Object instance) {
        _instance = (jalnotia.openinterface.OrderCriteriaSortRule) instance;
    }

    public java.lang.Object getInstance() {
        return _instance;
    }
}
