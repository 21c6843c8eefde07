/*
 * Attaches a fault detail whose deserialization finished late to its SOAPFaultInfo. setInstance
 * supplies the fault, setMember records the member's index and value, and initialize then copies
 * the value into the fault's detail.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public final class OpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPBuilder
		implements SOAPInstanceBuilder {
	private SOAPFaultInfo instance = null;

	private Object detail;
	/**
	 * Stays -1 until setMember runs. Neither case in initialize matches -1, so the detail then
	 * stays unset.
	 */
	private int index = -1;

	private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
	private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;

	/**
	 * Returns the same value for every index.
	 */
	public int memberGateType(int memberIndex) {
		return 18;
	}

	public void construct() {

	}

	public void setMember(int memberIndex, Object member) {
		// save the index and value for initialize() to handle
		this.index = memberIndex;
		detail = member;
	}

	public void initialize() {
		// set the value based on the index saved by setMember()
		switch (index) {
		case JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX:
			instance.setDetail(detail);
			break;
		case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX:
			instance.setDetail(detail);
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
