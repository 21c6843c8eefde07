/*
 * Lets the SOAP runtime attach a fault's detail to a SOAPFaultInfo: setMember records which
 * exception index arrived and its value, and initialize then copies that value into the fault
 * supplied by setInstance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPBuilder
    implements SOAPInstanceBuilder {
    private SOAPFaultInfo instance = null;
    
    /**
     * Returns the constant 18 for every id, without checking it.
     */
    public int memberGateType(int id) {
        return 18;
    }
    
    public void construct() {
    }
    
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
    
    private Object detail;
    /**
     * -1 means no member has arrived; in that case, and for any index other than 0 or 1,
     * initialize leaves the fault's detail untouched.
     */
    private int index = -1;
    
    /**
     * A later call overwrites the earlier index and value, so only the last one reaches the fault.
     */
    public void setMember(int id, Object value) {
        this.index = id;
        this.detail = value;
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
    
    public void setInstance(Object obj) {
        this.instance = (SOAPFaultInfo)obj;
    }
    
    public Object getInstance() {
        return instance;
    }
    
}
