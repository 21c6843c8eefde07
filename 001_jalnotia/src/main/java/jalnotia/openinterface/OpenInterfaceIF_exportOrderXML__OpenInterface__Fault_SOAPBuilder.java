/*
 * Holds a fault detail value that could not be built at once for exportOrderXML and stores it on
 * the SOAPFaultInfo given through setInstance. setMember records which of the two detail kinds
 * arrived, together with its value, and initialize copies that value only for index 0 or 1, so any
 * other index leaves the detail unset.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPBuilder implements SOAPInstanceBuilder {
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
