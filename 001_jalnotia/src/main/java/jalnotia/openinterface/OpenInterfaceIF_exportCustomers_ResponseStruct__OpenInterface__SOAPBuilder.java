/*
 * Completes a response struct whose result could not be read immediately. The serializer first
 * hands it the partly built struct through setInstance. The deserialization framework can then
 * call setMember with index 0 to store the finished ExportResult. getInstance returns that same
 * struct, and construct and initialize do nothing.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class OpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPBuilder implements SOAPInstanceBuilder {
    private OpenInterfaceIF_exportCustomers_ResponseStruct _instance;
    
    private ExportResult result;
    
    private static final int myRESULT_INDEX = 0;
    public void setResult(ExportResult result) {
	this.result = result;
    }
    
    public int memberGateType(int memberIndex) {
	switch (memberIndex) {
	case myRESULT_INDEX:
	    return 6;
	default:
	    throw new IllegalArgumentException();
	}
    }
    
    public void construct() {
    }
    
    /**
     * Only index 0 is accepted and anything else throws. _instance must already have been set, or
     * the call fails on null.
     */
    public void setMember(int memberIndex, Object member) {
	try {
	    switch (memberIndex) {
	    case myRESULT_INDEX:
		_instance.setResult(
				    ((ExportResult)(ExportResult)member));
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
    
    /**
     * The cast requires the response struct type, so passing any other object throws a
     * ClassCastException.
     */
    public void setInstance(Object instance) {
	this._instance = (OpenInterfaceIF_exportCustomers_ResponseStruct)instance;
    }
    
    public Object getInstance() {
	return _instance;
    }
    
}
