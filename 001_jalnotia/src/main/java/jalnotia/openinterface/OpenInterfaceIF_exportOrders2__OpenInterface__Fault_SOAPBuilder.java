/*
 * Holds a fault detail value for exportOrders2 that arrives after the fault info has been created,
 * and copies it onto the SOAPFaultInfo given through setInstance. setMember records the detail
 * kind index and the value, and initialize sets the detail only when that index is 0 or 1, so any
 * other index leaves the detail untouched.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_exportOrders2__OpenInterface__Fault_SOAPBuilder implements SOAPInstanceBuilder {
    private SOAPFaultInfo instance = null;
    private Object detail;
    private int index = -1;
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
    
    public int memberGateType(int index) {
        return 18;
    }
    
    public void construct() {
    }
    
    public void setMember(int index, Object value) {
        this.index = index;
        detail = value;
    }
    
    public void initialize() {
        switch (index) {
            case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX: 
                instance.setDetail(detail);
                break;
            case JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX: 
                instance.setDetail(detail);
                break;
        }
    }
    
    public void setInstance(Object instance) {
        this.instance = (SOAPFaultInfo)instance;
    }
    
    public Object getInstance() {
        return instance;
    }
}
