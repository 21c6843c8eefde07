/*
 * Completes a SOAPFaultInfo for importPricelist after its detail, an AccessDeniedException or an
 * OpenInterfaceException, has been resolved from a forward reference. setInstance supplies the
 * fault, setMember records the detail and its index, and initialize copies the detail into the
 * fault.
 */
package jalnotia.openinterface;

public final class OpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPBuilder
    implements com.sun.xml.rpc.encoding.SOAPInstanceBuilder {
    
    
    private com.sun.xml.rpc.soap.message.SOAPFaultInfo instance = null;
    private  Object detail;
    private int index = -1;
    final private static int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    final private static int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
    
    /**
     * Returns the same gate type for every member id, since the fault has a single detail slot.
     */
    public int memberGateType(int memberId) {
        
        return 18;
    }
    
    public OpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPBuilder() { }
    
    public void construct() { }
    
    public void setMember(int memberId, Object member) {
        // Remember the detail; it is applied to the fault in initialize()
        this.index = memberId;
        this.detail =  member;
        
        
    }
    
    /**
     * Only indices 0 and 1 set the detail. With the initial index of -1, when setMember was never
     * called, the fault's detail is left unchanged.
     */
    public void initialize() {
        switch(index){
            case JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX:
                instance.setDetail(detail);
                break;
            case JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX:
                instance.setDetail(detail);
                break;
        }
        
    }
    
    /**
     * Must be called before initialize, which otherwise dereferences a null fault.
     */
    public void setInstance(Object instance) {
        this.instance = (com.sun.xml.rpc.soap.message.SOAPFaultInfo)instance;
    }
    
    
    public Object getInstance() {
        return instance;
    }
}
