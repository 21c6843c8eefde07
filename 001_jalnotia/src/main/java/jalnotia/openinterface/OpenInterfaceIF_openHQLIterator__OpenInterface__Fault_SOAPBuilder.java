/*
 * Completes a SOAP fault once its pending detail object is available. setMember records the member
 * index and value, and initialize copies that value into the SOAPFaultInfo given by setInstance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPBuilder implements SOAPInstanceBuilder {

    private SOAPFaultInfo instance = null;
    private java.lang.Object detail = null;
    /**
     * Stays -1 until setMember runs; initialize ignores that value and any index other than 0 or
     * 1, leaving the fault detail unset.
     */
    private int index = -1;

    public OpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPBuilder() {
    }

    public int memberGateType(int memberIndex) {
        // Returns the same gate type for every index.
        return 18;
    }

    public void construct() {
    }

    public void setMember(int memberIndex, java.lang.Object memberValue) {
        index = memberIndex;
        detail = memberValue;
    }

    public void initialize() {
        switch (index) {
            case JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX:
                instance.setDetail(detail);
                break;
            case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX:
                instance.setDetail(detail);
                break;
        }
    }

    public void setInstance(java.lang.Object instance) {
        this.instance = (SOAPFaultInfo) instance;
    }

    public java.lang.Object getInstance() {
        return this.instance;
    }

    /**
     * Same values the fault serializer uses when it registers a pending detail.
     */
    private final static int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;

    private final static int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
}
