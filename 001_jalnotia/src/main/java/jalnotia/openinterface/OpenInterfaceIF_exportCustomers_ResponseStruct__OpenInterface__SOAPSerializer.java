/*
 * Converts the exportCustomers response struct to and from SOAP-encoded XML through a delegate
 * ExportResult serializer, which initialize looks up in the registry. On read, doDeserialize
 * treats the struct's first child element as the result whatever its name. When the delegate
 * defers, it returns deserialization state paired with the builder. On write, the result goes out
 * under the element name "result".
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

public class OpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {
    private static final QName ns1_result_QNAME = new QName("", "result");
    private static final QName ns2_ExportResult_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "ExportResult");
    private CombinedSerializer ns2_myExportResult__OpenInterface__SOAPSerializer;
    private static final int myRESULT_INDEX = 0;
    public OpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
	super(type, encodeType, isNullable, encodingStyle);
    }
    
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
	ns2_myExportResult__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", ExportResult.class, ns2_ExportResult_TYPE_QNAME);
    }
    
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
	OpenInterfaceIF_exportCustomers_ResponseStruct instance = new OpenInterfaceIF_exportCustomers_ResponseStruct();
	OpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPBuilder builder = null;
	boolean hasDeferredParts = false;
	reader.nextElementContent();
	// No name check is made here. Any child start element is taken as the result, and the delegate
	// is given null as the expected name. An empty struct skips this block and leaves result null.
	if (reader.getState() == 1) {
	    Object member = ((CombinedSerializer)(CombinedSerializer)ns2_myExportResult__OpenInterface__SOAPSerializer).deserialize(null, reader, context);
	    // A deferred result is registered under index 0. The returned state then lets the builder
	    // set it once it is complete.
	    if (member instanceof SOAPDeserializationState) {
		if (builder == null) {
		    builder = (new OpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPBuilder());
		}
		state = registerWithMemberState(instance, state, member, myRESULT_INDEX, builder);
		hasDeferredParts = true;
	    } else {
		instance.setResult(((ExportResult)(ExportResult)member));
	    }
	    reader.nextElementContent();
	}
	reader.getName();
	// The reader must now be at the struct's closing tag. A second child element would still be
	// pending, and this check rejects it.
	XMLReaderUtil.verifyReaderState(reader, 2);
	return (hasDeferredParts ? state : instance);
    }
    
    /**
     * This empty override means no element-name verification is done through this hook for the
     * response struct.
     */
    protected void verifyName(XMLReader reader, QName elementName0) throws Exception {
    }
    
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
	OpenInterfaceIF_exportCustomers_ResponseStruct instance = (OpenInterfaceIF_exportCustomers_ResponseStruct)obj;
    }
    
    /**
     * The result is always written, even when null, and takes its element name and delegate from
     * the fields set in initialize.
     */
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
	OpenInterfaceIF_exportCustomers_ResponseStruct instance = (OpenInterfaceIF_exportCustomers_ResponseStruct)obj;
	((CombinedSerializer)(CombinedSerializer)ns2_myExportResult__OpenInterface__SOAPSerializer).serialize(((ExportResult)(ExportResult)(instance.getResult())), ns1_result_QNAME, null, writer, context);
    }
    
}
