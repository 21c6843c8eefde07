/*
 * Reads and writes the SOAP fault detail for importProducts, which carries either an
 * AccessDeniedException or an OpenInterfaceException. initialize runs the base setup, then looks
 * up a registered serializer for each exception type and keeps both it and its innermost
 * serializer. On reading, the first detail entry's element name picks the serializer, and empty or
 * unrecognised details fall back to the base class. A still-pending value goes to a fault builder
 * tagged with the matching index. On writing, the value's runtime type picks the serializer, and
 * the entry is wrapped in a detail element.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.ArraySerializerBase;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.SerializationException;
import com.sun.xml.rpc.encoding.soap.SOAPConstants;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPSerializer
		extends SOAPFaultInfoSerializer {
	private static final QName ns1_AccessDeniedException_QNAME = new QName(
			"http://www.jalnotia.com/wsdl", "AccessDeniedException");
	private static final QName ns2_AccessDeniedException_TYPE_QNAME = new QName(
			"http://www.jalnotia.com/types", "AccessDeniedException");
	/**
	 * The outer serializer reads the entry. Its innermost serializer writes it and is also tested
	 * for array handling during reading.
	 */
	private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer;
	private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer;
	private static final QName ns1_OpenInterfaceException_QNAME = new QName(
			"http://www.jalnotia.com/wsdl", "OpenInterfaceException");
	private static final QName ns2_OpenInterfaceException_TYPE_QNAME = new QName(
			"http://www.jalnotia.com/types", "OpenInterfaceException");
	private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer;
	private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer;

	/**
	 * Indexes passed to registerWithMemberState; the fault builder's initialize switches on the
	 * same values, so both sets of constants must stay equal.
	 */
	private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
	private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;

	public OpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPSerializer(
			boolean encodeType, boolean isNullable) {
		super(encodeType, isNullable);
	}

	public void initialize(InternalTypeMappingRegistry registry)
			throws Exception {
		super.initialize(registry);
		ns2_myAccessDeniedException__OpenInterface__SOAPSerializer = (CombinedSerializer) registry
				.getSerializer(
						"http://schemas.xmlsoap.org/soap/encoding/",
						AccessDeniedException.class,
						ns2_AccessDeniedException_TYPE_QNAME);
		ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer = ns2_myAccessDeniedException__OpenInterface__SOAPSerializer
				.getInnermostSerializer();
		ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer = (CombinedSerializer) registry
				.getSerializer(
						"http://schemas.xmlsoap.org/soap/encoding/",
						OpenInterfaceException.class,
						ns2_OpenInterfaceException_TYPE_QNAME);
		ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer = ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer
				.getInnermostSerializer();
	}

	protected Object deserializeDetail(SOAPDeserializationState state,
			XMLReader reader, SOAPDeserializationContext context,
			SOAPFaultInfo instance) throws Exception {

		boolean isComplete = true;

		Object detail = null;

		Object member = null;

		// Steps past the detail start tag to its first entry.
		reader.nextElementContent();
		// A detail that closes at once has no entries, and the base class builds the result in
		// that case.
		if (reader.getState() == XMLReader.END) {
			// empty Detail
			detail = deserializeDetail(reader, context);
			return detail;
		}

		XMLReaderUtil.verifyReaderState(reader, XMLReader.START);
		QName elementName = reader.getName();
		// The entry's declared xsi:type, or null when the element declares none.
		QName elementType = getType(reader);

		// AccessDeniedException is accepted when the name matches and the type is absent, equals
		// the registered type, or is the SOAP-encoded array type while the innermost serializer
		// handles arrays. A matching name with any other type falls through to the last branch.
		if (elementName.equals(ns1_AccessDeniedException_QNAME)
				&& (elementType == null
						|| elementType
								.equals(ns2_myAccessDeniedException__OpenInterface__SOAPSerializer
										.getXmlType()) || (ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer instanceof ArraySerializerBase) && elementType
						.equals(SOAPConstants.QNAME_ENCODING_ARRAY))) {
			member = ns2_myAccessDeniedException__OpenInterface__SOAPSerializer
					.deserialize(ns1_AccessDeniedException_QNAME, reader,
							context);
			if (member instanceof SOAPDeserializationState) {

				// A pending member gets a new fault builder carrying this branch's index, and the
				// method returns the state in place of a detail.
				state = registerWithMemberState(instance, state, member,
						JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX,
						new OpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPBuilder());
				isComplete = false;
			} else
				detail = member;

			// Only the first entry is decoded. Later entries up to the closing detail tag are
			// skipped, and the reader must then be on that end tag.
			reader.nextElementContent();

			// read elements until the closing </detail>
			skipRemainingDetailEntries(reader);

			XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

			return isComplete ? detail : state;

		} else if (elementName.equals(ns1_OpenInterfaceException_QNAME)) {
			member = ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer
					.deserialize(ns1_OpenInterfaceException_QNAME, reader,
							context);
			if (member instanceof SOAPDeserializationState) {

				state = registerWithMemberState(instance, state, member,
						JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX,
						new OpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPBuilder());
				isComplete = false;
			} else
				detail = member;

			reader.nextElementContent();

			// read elements until the closing </detail>
			skipRemainingDetailEntries(reader);

			XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

			return isComplete ? detail : state;

		} else {
			// Entries with any other name, and AccessDeniedException entries with an unexpected
			// type, are left to the base class.
			detail = deserializeDetail(reader, context);
			return detail;
		}

	}

	protected void serializeDetail(Object value, XMLWriter writer,
			SOAPSerializationContext context) throws Exception {
		// A null detail is rejected before anything is written.
		if (value == null) {
			throw new SerializationException("soap.unexpectedNull");
		}

		writer.startElement(DETAIL_QNAME);

		// The encoding style is pushed only when one is set and popped only if the push reported
		// true, which keeps the context's style stack balanced.
		boolean pushed = false;
		if (encodingStyle != null) {
			pushed = context.pushEncodingStyle(encodingStyle, writer);
		}

		// AccessDeniedException is tested first, so a value that is an instance of both types is
		// written as AccessDeniedException. A value of neither type leaves the detail element
		// empty.
		if (value instanceof AccessDeniedException) {
			ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer
					.serialize(value, ns1_AccessDeniedException_QNAME, null,
							writer, context);
		} else if (value instanceof OpenInterfaceException) {
			ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer
					.serialize(value, ns1_OpenInterfaceException_QNAME, null,
							writer, context);
		}
		writer.endElement();
		if (pushed) {
			context.popEncodingStyle();
		}
	}

}
