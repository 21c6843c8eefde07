package jalnotia.openinterface;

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

/**
 * Reads and writes the empty invokeEvent response, so there is no member serializer to look up.
 */
public class OpenInterfaceIF_invokeEvent_ResponseStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {
	
	// Constructor for the Serializer
	public OpenInterfaceIF_invokeEvent_ResponseStruct__OpenInterface__SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
		super(type, encodeType, isNullable, encodingStyle);
	}
	
	// Initialization method for the Serializer
	public void initialize(InternalTypeMappingRegistry registry) throws Exception {
		
	}
	
	// Method for deserializing incoming XML data
	public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
		OpenInterfaceIF_invokeEvent_ResponseStruct instance = new OpenInterfaceIF_invokeEvent_ResponseStruct();
		// The response has no members, so the instance is always complete
		boolean hadChildElements = true;
		// The next event after the start tag must be the end tag (state 2), so any child element
		// fails deserialization.
		reader.nextElementContent();
		XMLReaderUtil.verifyReaderState(reader, 2);
			return hadChildElements ? instance : state;
	}
	
	// Method for serialzing outgoing XML data attributes
	public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
		OpenInterfaceIF_invokeEvent_ResponseStruct instance = (OpenInterfaceIF_invokeEvent_ResponseStruct)obj;
	}
	
	// Method for serialzing outgoing XML data members
	public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
		// Nothing is written between the start and end tags.
		OpenInterfaceIF_invokeEvent_ResponseStruct instance = (OpenInterfaceIF_invokeEvent_ResponseStruct)obj;
		
	}
	
	// Accepts any element name
	protected void verifyName(XMLReader reader, QName name) throws Exception {
	}
}
