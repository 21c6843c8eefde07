/*
 * Converts an IteratorClosedException to and from SOAP-encoded XML with a single unqualified
 * message element of string type. initialize must run first to obtain the string serializer. The
 * exception takes its message in the constructor, so doDeserialize builds it only after reading
 * the message. When the message is pending, doDeserialize hands the work to an
 * IteratorClosedException__OpenInterface__SOAPBuilder and returns the deserialization state
 * instead.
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
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class IteratorClosedException__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements
																	   Initializable {

	private final static QName ns1_message_QNAME = new QName("", "message");
	private final static QName ns3_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
	private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;

	private static final int myMESSAGE_INDEX = 0;

	public IteratorClosedException__OpenInterface__SOAPSerializer(
		QName name,
		boolean encodeType,
		boolean isNullable,
		String encodingStyle) {
		super(name, encodeType, isNullable, encodingStyle);
	}

	public void initialize(InternalTypeMappingRegistry registry) throws Exception {
		ns3_myns3_string__java_lang_String_String_Serializer = (CombinedSerializer) registry.getSerializer(
			"http://schemas.xmlsoap.org/soap/encoding/",
            String.class,
            ns3_string_TYPE_QNAME);
	}

	public Object doDeserialize(
		SOAPDeserializationState state,
		XMLReader reader,
		SOAPDeserializationContext context)
		throws Exception {

		// Stays null until the message is known, so in the pending case registerWithMemberState
		// receives null as the instance.
		IteratorClosedException instance = null;
		// Holds the finished message. If the message element is absent, the exception is built
		// with a null message.
		Object member = null;
		IteratorClosedException__OpenInterface__SOAPBuilder builder = null;
		boolean isComplete = true;
		QName elementName;

		reader.nextElementContent();
		elementName = reader.getName();
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_message_QNAME)) {
			Object value =
				ns3_myns3_string__java_lang_String_String_Serializer.deserialize(
					ns1_message_QNAME,
					reader,
					context);
			if (value instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new IteratorClosedException__OpenInterface__SOAPBuilder();
				}
				// Index 0 matches the builder's message index, so the builder receives the string
				// once it resolves.
				state = registerWithMemberState(instance, state, value, 0, builder);
				isComplete = false;
			} else {
				member = value;
			}
			reader.nextElementContent();
		}
		if (isComplete) {
			instance = new IteratorClosedException((String) member);
		} else {
			// member is still null on this path, so the builder's message stays null until
			// setMember supplies it.
			builder.setMessage((String) member);
		}
		// Fails unless the reader now sits on the closing tag, and any child other than message
		// leaves it short of that tag.
		XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
		if (isComplete) {
			return (Object) instance;
		} else {
			return state;
		}
	}
	public void doSerializeAttributes(
		Object obj,
		XMLWriter writer,
		SOAPSerializationContext context)
		throws Exception {

		IteratorClosedException instance = (IteratorClosedException) obj;

	}

	public void doSerializeInstance(
		Object obj,
		XMLWriter writer,
		SOAPSerializationContext context)
		throws Exception {

		IteratorClosedException instance = (IteratorClosedException) obj;

		// Writes the message string as the only child element, in the same form that doDeserialize
		// reads back.
		ns3_myns3_string__java_lang_String_String_Serializer.serialize(
			instance.getMessage(),
			ns1_message_QNAME,
			null,
			writer,
			context);

	}

}
