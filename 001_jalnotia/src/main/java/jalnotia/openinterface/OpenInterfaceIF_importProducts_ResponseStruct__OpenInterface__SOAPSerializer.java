/*
 * Reads and writes the SOAP-encoded importProducts response struct, with one child element
 * "result" holding an ImportResult. initialize looks up the ImportResult serializer in the
 * registry, and both directions delegate the child to it, so initialize must come first. On
 * reading, a result that is not yet available is registered with a response builder and the
 * deserialization state is returned instead of the struct. On writing, the struct's result is
 * emitted as its only child element.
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

public class OpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPSerializer
		extends ObjectSerializerBase implements Initializable {
	private static final QName ns1_result_QNAME = new QName("", "result");
	private static final QName ns2_ImportResult_TYPE_QNAME = new QName(
			"http://www.jalnotia.com/types", "ImportResult");
	/**
	 * Stays null until initialize assigns it from the registry; doDeserialize and
	 * doSerializeInstance both rely on it.
	 */
	private CombinedSerializer ns2_myImportResult__OpenInterface__SOAPSerializer;

	private static final int myRESULT_INDEX = 0;

	public OpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPSerializer(
			QName type, boolean encodeType, boolean isNullable,
			String encodingStyle) {
		super(type, encodeType, isNullable, encodingStyle);
	}

	public void initialize(InternalTypeMappingRegistry registry)
			throws Exception {

		ns2_myImportResult__OpenInterface__SOAPSerializer = (CombinedSerializer) registry
				.getSerializer(
						"http://schemas.xmlsoap.org/soap/encoding/",
						ImportResult.class, ns2_ImportResult_TYPE_QNAME);
	}

	public Object doDeserialize(SOAPDeserializationState state,
			XMLReader reader, SOAPDeserializationContext context)
			throws Exception {

		boolean isComplete = true;
		OpenInterfaceIF_importProducts_ResponseStruct instance = new OpenInterfaceIF_importProducts_ResponseStruct();
		OpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPBuilder memberBuilder = null;
		Object member = null;

		// Advances into the struct's content. An immediate end tag means the struct has no result
		// element and its result is left unset.
		reader.nextElementContent();
		if (reader.getState() == XMLReader.START) {

			member = ns2_myImportResult__OpenInterface__SOAPSerializer
					.deserialize(null, reader, context);
			// A pending result is handed to registerWithMemberState at index 0 with a builder,
			// which sets it on the struct later, so the struct cannot be returned as complete.
			if (member instanceof SOAPDeserializationState) {
				if (memberBuilder == null) {
					memberBuilder = new OpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member,
						myRESULT_INDEX, memberBuilder);
				isComplete = false;
			} else
				instance.setResult((ImportResult) member);

			reader.nextElementContent();
		}

		QName elementName = reader.getName();
		// The struct holds at most one child, so the reader must now be on the closing tag, or the
		// check fails.
		XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
		// The caller receives the struct when nothing is pending, and otherwise the state that
		// tracks the pending member.
		return isComplete ? (Object) instance : (Object) state;
	}

	public void doSerializeAttributes(Object obj, XMLWriter writer,
			SOAPSerializationContext context) throws Exception {
		OpenInterfaceIF_importProducts_ResponseStruct instance = (OpenInterfaceIF_importProducts_ResponseStruct) obj;

	}

	public void doSerializeInstance(Object obj, XMLWriter writer,
			SOAPSerializationContext context) throws Exception {
		OpenInterfaceIF_importProducts_ResponseStruct instance = (OpenInterfaceIF_importProducts_ResponseStruct) obj;

		// The result, null or not, goes to the ImportResult serializer under the unqualified
		// element name "result".
		ns2_myImportResult__OpenInterface__SOAPSerializer.serialize(instance
				.getResult(), ns1_result_QNAME, null, writer, context);
	}

	// for unknown sub elements
	protected void verifyName(XMLReader reader, QName name) throws Exception {

	}
}
