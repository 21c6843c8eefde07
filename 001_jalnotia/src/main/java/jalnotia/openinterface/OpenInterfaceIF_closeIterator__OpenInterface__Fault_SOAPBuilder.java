/*
 * Sets the detail of a SOAPFaultInfo once the fault detail, one of two exception cases, has been
 * decoded. setMember records which case arrived along with the object. initialize then copies that
 * object into the fault supplied by setInstance, so setInstance and setMember must both run before
 * initialize.
 */
package jalnotia.openinterface;

public final class OpenInterfaceIF_closeIterator__OpenInterface__Fault_SOAPBuilder
    implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    private com.sun.xml.rpc.soap.message.SOAPFaultInfo instance = null;
    private java.lang.Object detail;
    /**
     * A value of -1 means no member has arrived; in that case initialize matches no case and
     * leaves the fault's detail unchanged.
     */
    private int index = -1;

    private final static int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    private final static int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;


    /**
     * Reports the same gate type for every index.
     */
    public int memberGateType(int index) {
        return 18;
    }

    public void construct() {
    }

    public void setMember(int index, java.lang.Object member) {
        this.index = index;
        this.detail = member;
    }

    /**
     * Both known indices set the detail in the same way. For either of them, instance must already
     * be non-null.
     */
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

    public void setInstance(java.lang.Object obj) {
        this.instance = (com.sun.xml.rpc.soap.message.SOAPFaultInfo) obj;
    }

    public java.lang.Object getInstance() {
        return this.instance;
    }
}
