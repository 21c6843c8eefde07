/*
 * Converts the exportCustomers request struct to and from SOAP-encoded XML. initialize must run
 * before any other call, because it looks up the delegate serializers for LoginInfo and
 * CustomerCriteria in the registry. doDeserialize reads the child elements in a fixed order and
 * hands each one to its delegate. If a delegate cannot finish a member yet, the struct is paired
 * with a builder and deserialization state is returned instead. doSerializeInstance writes both
 * members in the same order.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {
    
    private static final QName ns1_LoginInfo_1_QNAME = new QName("", "LoginInfo_1");
    private static final QName ns2_LoginInfo_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "LoginInfo");
    private CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;
    private static final QName ns1_CustomerCriteria_2_QNAME = new QName("", "CustomerCriteria_2");
    private static final QName ns2_CustomerCriteria_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "CustomerCriteria");
    private CombinedSerializer ns2_myCustomerCriteria__OpenInterface__SOAPSerializer;
    
    private static final int myLOGININFO_1_INDEX = 0;
    private static final int myCUSTOMERCRITERIA_2_INDEX = 1;
    public OpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
	super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * Both delegates are looked up with the SOAP encoding style and the types' QNames. Until this
     * runs, both fields are null and every serialize or deserialize call would fail.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
	ns2_myLoginInfo__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", LoginInfo.class, ns2_LoginInfo_TYPE_QNAME);
	ns2_myCustomerCriteria__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", CustomerCriteria.class, ns2_CustomerCriteria_TYPE_QNAME);
    }
    
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
	OpenInterfaceIF_exportCustomers_RequestStruct instance = new OpenInterfaceIF_exportCustomers_RequestStruct();
	OpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPBuilder builder = null;
	// This flag becomes true once any member is deferred, and it decides whether the caller gets
	// the struct or a state object.
	boolean hasDeferredParts = false;
	reader.nextElementContent();
	QName elementName0 = reader.getName();
	// Both members are optional but must come in this order. For example, a body holding only
	// CustomerCriteria_2 skips this branch, and the next test still matches, so LoginInfo_1 stays
	// null. A body with CustomerCriteria_2 before LoginInfo_1 matches the second test first, then
	// stops at LoginInfo_1. The end-state check below then fails.
	if (reader.getState() == 1 && elementName0.equals(ns1_LoginInfo_1_QNAME)) {
	    Object member = ((CombinedSerializer)(CombinedSerializer)ns2_myLoginInfo__OpenInterface__SOAPSerializer).deserialize(ns1_LoginInfo_1_QNAME, reader, context);
	    // A state object here means the member's value is not complete yet. It is registered under
	    // index 0 so the builder's setMember can assign it later, instead of a direct set.
	    if (member instanceof SOAPDeserializationState) {
		if (builder == null) {
		    builder = (new OpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPBuilder());
		}
		state = registerWithMemberState(instance, state, member, myLOGININFO_1_INDEX, builder);
		hasDeferredParts = true;
	    } else {
		instance.setLoginInfo_1(((LoginInfo)(LoginInfo)member));
	    }
	    reader.nextElementContent();
	}
	QName elementName1 = reader.getName();
	// After the first member, nextElementContent has moved the reader to the next child or to the
	// struct's end. So this test sees either CustomerCriteria_2 or something that ends the struct.
	if (reader.getState() == 1 && elementName1.equals(ns1_CustomerCriteria_2_QNAME)) {
	    Object member = ((CombinedSerializer)(CombinedSerializer)ns2_myCustomerCriteria__OpenInterface__SOAPSerializer).deserialize(ns1_CustomerCriteria_2_QNAME, reader, context);
	    if (member instanceof SOAPDeserializationState) {
		if (builder == null) {
		    builder = (new OpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPBuilder());
		}
		state = registerWithMemberState(instance, state, member, myCUSTOMERCRITERIA_2_INDEX, builder);
		hasDeferredParts = true;
	    } else {
		instance.setCustomerCriteria_2(((CustomerCriteria)(CustomerCriteria)member));
	    }
	    reader.nextElementContent();
	}
	// This requires the reader to be at the struct's closing tag. Any unrecognised or out-of-order
	// child element is still unread at this point, so the check rejects it.
	XMLReaderUtil.verifyReaderState(reader, 2);
	// Even one deferred member means the caller receives the state, not the struct, so it can
	// complete the struct later through the builder.
	return (hasDeferredParts ? state : instance);
    }
    
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
	OpenInterfaceIF_exportCustomers_RequestStruct instance = (OpenInterfaceIF_exportCustomers_RequestStruct)obj;
    }
    
    /**
     * Both members are always written, in the same order that doDeserialize expects, with null
     * values passed to the delegates as they are.
     */
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
	OpenInterfaceIF_exportCustomers_RequestStruct instance = (OpenInterfaceIF_exportCustomers_RequestStruct)obj;
	((CombinedSerializer)(CombinedSerializer)ns2_myLoginInfo__OpenInterface__SOAPSerializer).serialize(((LoginInfo)(LoginInfo)(instance.getLoginInfo_1())), ns1_LoginInfo_1_QNAME, null, writer, context);
	((CombinedSerializer)(CombinedSerializer)ns2_myCustomerCriteria__OpenInterface__SOAPSerializer).serialize(((CustomerCriteria)(CustomerCriteria)(instance.getCustomerCriteria_2())), ns1_CustomerCriteria_2_QNAME, null, writer, context);
    }
    
}
