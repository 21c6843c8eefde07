/*
 * Sets the detail of a SOAP fault once a forward-referenced detail entry is resolved. setMember
 * records which exception entry arrived and its value. initialize then copies that value into the
 * fault passed to setInstance.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPBuilder implements SOAPInstanceBuilder {
    
    private SOAPFaultInfo instance = null;
    
    private Object detail;
    
    private int index = -1;
    
    private final static int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    
    private final static int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
    
    public OpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPBuilder() {
    }
    
    public int memberGateType(int arg) {
        return 18;
    }
    
    public void construct() {
    }
    
    public void setMember(int index, Object arg) {
        this.index = index;
        detail = arg;
    }
    
    public void initialize() {
        // Both known indices store the detail the same way. The initial -1 means setMember never
        // ran, and in that case the fault is left untouched.
        switch(index) {
            case 0:
                instance.setDetail(detail);
                break;
            case 1:
                instance.setDetail(detail);
                break;
        }
    }
    
    public void setInstance(Object arg) {
        instance = (SOAPFaultInfo)arg;
    }
    
    public Object getInstance() {
        return instance;
    }
}
