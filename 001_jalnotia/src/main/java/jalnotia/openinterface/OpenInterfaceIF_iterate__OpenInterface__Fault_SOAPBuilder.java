/*
 * Holds the detail of an iterate fault until it can be put into its SOAPFaultInfo. setInstance
 * supplies the fault, setMember records one member index and detail, and initialize then stores
 * the detail when the index is 0, 1 or 2.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

/**
 * Copies a fault's detail into a SOAPFaultInfo for the three faults iterate declares. The indices
 * follow the three exception constants of the iterate fault serializer.
 */
public final class OpenInterfaceIF_iterate__OpenInterface__Fault_SOAPBuilder implements SOAPInstanceBuilder {
    private SOAPFaultInfo instance = null;
    private Object detail;
    private int index = -1;
    private static final int JALNOTIA_OPENINTERFACE_ITERATORCLOSEDEXCEPTION_INDEX = 0;
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 1;
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 2;

    public int memberGateType(int memberIndex) {
	return 18;
    }
    
    public void construct() {
    }
    
    /**
     * Only the latest call counts; an earlier index and member are overwritten.
     */
    public void setMember(int memberIndex, Object member) {
	this.index = memberIndex;
	this.detail = member;
    }
    
    /**
     * If the index is still -1 because setMember never ran, or is above 2, the fault is left
     * unchanged.
     */
    public void initialize() {
	switch (index) {
	case JALNOTIA_OPENINTERFACE_ITERATORCLOSEDEXCEPTION_INDEX:
	    instance.setDetail(detail);
	    break;
	case JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX:
	    instance.setDetail(detail);
	    break;
	case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX:
	    instance.setDetail(detail);
	    break;
	default:break;
	}
    }
    
    /**
     * Anything that is not a SOAPFaultInfo fails here with a ClassCastException.
     */
    public void setInstance(Object instance) {
	this.instance = (SOAPFaultInfo)instance;
    }
    
    public Object getInstance() {
	return instance;
    }
    
}
