/*
 * Completes the SOAPFaultInfo of an importProducts2 fault once its detail value is available.
 * setMember records the detail and its index, and initialize then copies the detail into the fault
 * info supplied through setInstance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

/**
 * OpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPBuilder is a builder object that
 * populates SOAPFaultInfo when a SOAPFault is encountered while parsing
 * a message.
 */
public final class OpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPBuilder
    implements SOAPInstanceBuilder {
    private SOAPFaultInfo _instance = null;
    private Object _detail;
    private int _detailIndex = -1;

    public OpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPBuilder() {
    }

    /**
     * Returns 18 whatever the index.
     */
    public int memberGateType(int memberIndex) {
        return 18;
    }

    public void construct() {
    }

    /**
     * Only the last call is kept; each call overwrites both the index and the value.
     */
    public void setMember(int memberIndex, Object obj) {
        _detailIndex = memberIndex;
        _detail = obj;
    }

    /**
     * Indices 0 and 1 both copy the detail into the fault info, which must already be set. Any
     * other index, including the -1 left when setMember was never called, changes nothing.
     */
    public void initialize() {
        switch (_detailIndex) {
        // AccessDeniedException
        case JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX:
          _instance.setDetail(_detail);
          break;
        // OpenInterfaceException
        case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX:
          _instance.setDetail(_detail);
          break;
        }
    }

    public void setInstance(Object instance) {
        _instance = (SOAPFaultInfo) instance;
    }

    public Object getInstance() {
        return (Object)_instance;
    }


    // member index constants

    /** Member id of AccessDeniedException */
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;

    /** Member id of OpenInterfaceException */
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;

}
