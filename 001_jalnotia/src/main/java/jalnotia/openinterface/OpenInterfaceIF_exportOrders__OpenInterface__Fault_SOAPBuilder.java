/*
 * Holds one fault detail value and its member index until initialize copies the value onto the
 * SOAPFaultInfo supplied through setInstance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPBuilder
    implements SOAPInstanceBuilder {
    private SOAPFaultInfo instance = null;
    /**
     * Stays -1 until setMember runs; initialize treats -1 as no detail.
     */
    private int index = -1;
    private Object detail = null;
    private final static int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    private final static int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;

    public OpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPBuilder() {
    }

    public int memberGateType(int memberLocalIndex) {
        // Returns the same gate type for every index.
        return 18;
    }

    /**
     * Keeps only the latest call; a second call replaces both the index and the value.
     */
    public void setMember(int memberLocalIndex, Object value) {
        index = memberLocalIndex;
        detail = value;
        
    }

    public void construct() {
        // is a no op
        
    }

    public void initialize() {
        // Both known indexes store the detail the same way, and any other index, including the
        // initial -1, leaves the fault untouched. setInstance must have been called first.
        switch(index) {
        case JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX:
            instance.setDetail(detail);
            
            break;
        case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX:
            instance.setDetail(detail);
            
            break;
        default:
            // do nothing
            break;
        }
    }

    public void setInstance(Object instance) {
        this.instance = (SOAPFaultInfo) instance;
    }

    public Object getInstance() {
        return instance;
    }
}
