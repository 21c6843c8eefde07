/*
 * Lets the request serializer finish a request struct when a member could not be read yet. Call
 * setInstance first with the partly built struct. The deserialization framework can then call
 * setMember for each deferred member, identified by its index. The builder writes straight into
 * that struct, and getInstance hands the same object back.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    private OpenInterfaceIF_exportCustomers_RequestStruct _instance;
    
    private LoginInfo LoginInfo_1;
    private CustomerCriteria CustomerCriteria_2;
    
    /**
     * These index values must match the ones the serializer passes to registerWithMemberState, or
     * deferred members land in the wrong setter.
     */
    private static final int myLOGININFO_1_INDEX = 0;
    private static final int myCUSTOMERCRITERIA_2_INDEX = 1;
    public void setLoginInfo_1(LoginInfo LoginInfo_1) {
	this.LoginInfo_1 = LoginInfo_1;
    }
    
    public void setCustomerCriteria_2(CustomerCriteria CustomerCriteria_2) {
	this.CustomerCriteria_2 = CustomerCriteria_2;
    }
    
    public int memberGateType(int memberIndex) {
	switch (memberIndex) {
	case myLOGININFO_1_INDEX:
	    return 6;
	case myCUSTOMERCRITERIA_2_INDEX:
	    return 6;
	default:
	    throw new IllegalArgumentException();
	}
    }
    
    public void construct() {
    }
    
    /**
     * This relies on setInstance having been called, since _instance starts null. An index other
     * than 0 or 1 throws IllegalArgumentException.
     */
    public void setMember(int memberIndex, Object member) {
	try {
	    switch (memberIndex) {
	    case myLOGININFO_1_INDEX:
		_instance.setLoginInfo_1(
					 ((LoginInfo)(LoginInfo)member));
		break;
	    case myCUSTOMERCRITERIA_2_INDEX:
		_instance.setCustomerCriteria_2(
						((CustomerCriteria)(CustomerCriteria)member));
		break;
	    default:
		throw new IllegalArgumentException();
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (Exception e) {
	    throw new DeserializationException(new LocalizableExceptionAdapter(e));
	}
    }
    
    public void initialize() {
    }
    
    public void setInstance(Object instance) {
	this._instance = (OpenInterfaceIF_exportCustomers_RequestStruct)instance;
    }
    
    public Object getInstance() {
	return _instance;
    }
    
}
