/*
 * Holds a partly built openHQLIterator response struct and sets its single result member once a
 * pending value is available, which the response serializer's pending-member path relies on.
 * setInstance must be called with the struct before setMember, which writes straight into it.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {

    private final static int RESULT_INDEX = 0;

    private jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct _instance;

    /**
     * Stored on the builder only; setMember writes to the struct instead.
     */
    private java.lang.String result;

    public void setResult(java.lang.String result) {
        this.result = result;
    }

    /**
     * Index 0 is the only valid member; any other index throws IllegalArgumentException.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
        case RESULT_INDEX: return 6;
        default: throw new java.lang.IllegalArgumentException();
        }
    }

    public void construct() {
    }

    public void setMember(int memberIndex, java.lang.Object memberValue) {
        try {
            switch (memberIndex) {
            case RESULT_INDEX:
                _instance.setResult((java.lang.String) memberValue);
                break;
            default:
                throw new java.lang.IllegalArgumentException();
            }
        }
        catch (java.lang.RuntimeException fatalException) {
            throw (java.lang.RuntimeException) fatalException;
        }
        catch (java.lang.Exception fatalException) {
            throw new DeserializationException(
                new LocalizableExceptionAdapter(fatalException));
        }
    }

    public void initialize() {
    }

    public void setInstance(java.lang.Object instance) {
        _instance = (jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct) instance;
    }

    public java.lang.Object getInstance() {
        return _instance;
    }

}
