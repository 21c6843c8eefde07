/*
 * Reads and writes the SOAP-encoded importProducts response struct, whose single child element
 * "result" carries an ImportResult. initialize must run first: it fetches the ImportResult
 * serializer from the type-mapping registry, and reading and writing both hand the child to that
 * serializer. doDeserialize builds the struct from the reader. It returns either the finished
 * struct or a deserialization state when the result is still pending, and a builder then fills the
 * result in later. doSerializeInstance writes the result element.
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

public class OpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPSerializer
		extends ObjectSerializerBase implements Initializable {
	private static final QName ns1_result_QNAME = new QName("", "result");
	private static final QName ns2_ImportResult_TYPE_QNAME = new QName(
			"http://www.jalnotia.com/types", "ImportResult");
	/**
	 * Null until initialize runs, and every read and write of the result goes through it, so
	 * initialize has to be called before either direction.
	 */
	private CombinedSerializer ns2_myImportResult__OpenInterface__SOAPSerializer;

	private static final int myRESULT_INDEX = 0;

	public OpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPSerializer(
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
		OpenInterfaceIF_importProducts_ResponseStruct1 instance = new OpenInterfaceIF_importProducts_ResponseStruct1();
		OpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPBuilder memberBuilder = null;
		Object member = null;

		// Moves from the struct's start tag to its first child. If an end tag comes next instead,
		// the struct is empty and no result is set.
		reader.nextElementContent();
		if (reader.getState() == XMLReader.START) {

			member = ns2_myImportResult__OpenInterface__SOAPSerializer
					.deserialize(null, reader, context);
			// A deserialization state in place of an ImportResult means the value is still
			// pending. The member is registered at index 0 with a builder that sets it once it
			// resolves, and the struct is reported incomplete.
			if (member instanceof SOAPDeserializationState) {
				if (memberBuilder == null) {
					memberBuilder = new OpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member,
						myRESULT_INDEX, memberBuilder);
				isComplete = false;
			} else
				instance.setResult((ImportResult) member);

			reader.nextElementContent();
		}

		QName elementName = reader.getName();
		// Only one child is read, so anything other than the struct's closing tag at this point
		// makes the check fail.
		XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
		// Callers get the struct itself when the result was set directly, and the registered state
		// when the builder still has to complete it.
		return isComplete ? (Object) instance : (Object) state;
	}

	public void doSerializeAttributes(Object obj, XMLWriter writer,
			SOAPSerializationContext context) throws Exception {
		OpenInterfaceIF_importProducts_ResponseStruct1 instance = (OpenInterfaceIF_importProducts_ResponseStruct1) obj;

	}

	public void doSerializeInstance(Object obj, XMLWriter writer,
			SOAPSerializationContext context) throws Exception {
		OpenInterfaceIF_importProducts_ResponseStruct1 instance = (OpenInterfaceIF_importProducts_ResponseStruct1) obj;

		// Writes the result under the unqualified name "result". A null result is also passed on,
		// so the ImportResult serializer decides how null is written.
		ns2_myImportResult__OpenInterface__SOAPSerializer.serialize(instance
				.getResult(), ns1_result_QNAME, null, writer, context);
	}

	// for unknown sub elements
	protected void verifyName(XMLReader reader, QName name) throws Exception {

	}
}
