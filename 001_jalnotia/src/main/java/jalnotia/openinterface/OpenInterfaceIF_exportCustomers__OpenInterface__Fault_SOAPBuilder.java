/*
 * Collects the detail of a SOAP fault raised by exportCustomers and attaches it to a
 * SOAPFaultInfo. The caller must supply the fault object through setInstance. setMember then
 * records which of two known fault kinds arrived and its detail object. initialize copies the
 * detail onto the fault.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPBuilder implements SOAPInstanceBuilder {
    private SOAPFaultInfo instance = null;
    private Object detail;
    private int index = -1;
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
    public int memberGateType(int memberIndex) {
	return 18;
    }
    
    public void construct() {
    }
    
    /**
     * Only the most recent call is kept. A later setMember overwrites both the index and the
     * detail.
     */
    public void setMember(int memberIndex, Object member) {
	this.index = memberIndex;
	this.detail = member;
    }
    
    /**
     * Index 0 or 1 attaches the detail. If setMember was never called, index stays -1, and any
     * other index leaves the fault without detail.
     */
    public void initialize() {
	switch (index) {
	case JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX:
	    instance.setDetail(detail);
	    break;
	case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX:
	    instance.setDetail(detail);
	    break;
	default:break;
	}
    }
    
    public void setInstance(Object instance) {
	this.instance = (SOAPFaultInfo)instance;
    }
    
    public Object getInstance() {
	return instance;
    }
    
}
