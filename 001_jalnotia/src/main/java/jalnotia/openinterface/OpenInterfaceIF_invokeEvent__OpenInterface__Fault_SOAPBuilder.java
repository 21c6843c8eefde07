/*
 * Fills in the detail of a SOAP fault once a forward-referenced exception member has been read.
 * setMember only records the index and value, and initialize then copies that value into the fault
 * given by setInstance, so setInstance must come before initialize. While index is still -1,
 * initialize sets nothing.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPBuilder implements SOAPInstanceBuilder {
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
	public void setMember(int index, Object memberValue) {
		this.index = index;
		this.detail = memberValue;
	}
	public void initialize() {
		switch (index) {
			case JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX: {
				instance.setDetail(detail);
				break;
			}
			case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX: {
				instance.setDetail(detail);
				break;
			}
		}
	}
	public void setInstance(Object obj) {
		instance = (SOAPFaultInfo)obj;
	}
	public Object getInstance() {
		return instance;
	}
}
