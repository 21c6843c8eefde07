/*
 * Reads and writes the detail element of an invokeEvent SOAP fault, whose entry is either an
 * AccessDeniedException or an OpenInterfaceException. initialize must run before either direction,
 * since it resolves the per-exception serializers from the registry. On reading, the entry's
 * element name selects the serializer, and an empty detail or an unrecognised entry goes to the
 * inherited generic detail handling. A member that cannot be resolved yet is registered with a
 * fault builder under its index, and the deserialization state is returned in place of the
 * exception.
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

public class OpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPSerializer extends SOAPFaultInfoSerializer {
	private static final QName ACCESS_DENIED_EXCEPTION_QNAME = new QName("http://www.jalnotia.com/wsdl", "AccessDeniedException");
	private static final QName ACCESS_DENIED_EXCEPTION_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "AccessDeniedException");
	private CombinedSerializer accessDeniedExceptionSerializer;
	private CombinedSerializer accessDeniedExceptionInnermostSerializer;
	private static final QName OPEN_INTERFACE_EXCEPTION_QNAME = new QName("http://www.jalnotia.com/wsdl", "OpenInterfaceException");
	private static final QName OPEN_INTERFACE_EXCEPTION_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "OpenInterfaceException");
	private CombinedSerializer openInterfaceExceptionSerializer;
	private CombinedSerializer openInterfaceExceptionInnermostSerializer;
	/**
	 * These indexes match the ones in the fault builder, whose initialize switches on them.
	 */
	private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
	private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
	
	public OpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPSerializer(boolean encodeType, boolean isNullable) {
		super(encodeType, isNullable);
	}
	
	@Override
	public void initialize(InternalTypeMappingRegistry registry) throws Exception {
		// Runs the base setup first, then looks up each exception serializer and keeps its
		// innermost serializer; serializeDetail writes through the innermost one, and
		// deserializeDetail checks it for array handling.
		super.initialize(registry);
		accessDeniedExceptionSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",
			AccessDeniedException.class,
			ACCESS_DENIED_EXCEPTION_TYPE_QNAME);
		accessDeniedExceptionInnermostSerializer = accessDeniedExceptionSerializer.getInnermostSerializer();
		openInterfaceExceptionSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",
			OpenInterfaceException.class,
			OPEN_INTERFACE_EXCEPTION_TYPE_QNAME);
		openInterfaceExceptionInnermostSerializer = openInterfaceExceptionSerializer.getInnermostSerializer();
	}
	
	protected Object deserializeDetail(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context, SOAPFaultInfo instance) throws Exception {
		boolean hadChildElements = true;
		Object member = null;
		Object obj = null;
		Object obj1 = null;
		Object memberValue = null;
		reader.nextElementContent();
		// An empty detail element, where the end tag follows right away, is left to the base
		// class.
		if (reader.getState() == 2) {
			return deserializeDetail(reader, context);
		}
		XMLReaderUtil.verifyReaderState(reader, 1);
		QName elementName = reader.getName();
		// The entry's explicit type, or null when none is given.
		QName xmlType = getType(reader);
		if (elementName.equals(ACCESS_DENIED_EXCEPTION_QNAME)) {
			// An AccessDeniedException entry is taken only when its type is absent, equals the
			// registered xml type, or is SOAP-ENC Array with an array serializer; any other type
			// falls through to the base handling at the end.
			if (xmlType == null || xmlType.equals(accessDeniedExceptionSerializer.getXmlType()) || accessDeniedExceptionInnermostSerializer instanceof ArraySerializerBase && xmlType.equals(SOAPConstants.QNAME_ENCODING_ARRAY)) {
				member = accessDeniedExceptionSerializer.deserialize(ACCESS_DENIED_EXCEPTION_QNAME, reader, context);
				if (member instanceof SOAPDeserializationState) {
					state = registerWithMemberState(instance, state, member, JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX, new OpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPBuilder());
					hadChildElements = false;
				} else {
					memberValue = member;
				}
				reader.nextElementContent();
				// Further detail entries are skipped, so only the first one is kept, and the
				// reader must then be on the detail end tag.
				skipRemainingDetailEntries(reader);
				XMLReaderUtil.verifyReaderState(reader, 2);
				return hadChildElements ? (Object)memberValue : (Object)state;
			}
		} else if (elementName.equals(OPEN_INTERFACE_EXCEPTION_QNAME)) {
			// Unlike the access-denied branch, this entry is deserialized without checking its
			// type.
			member = openInterfaceExceptionSerializer.deserialize(OPEN_INTERFACE_EXCEPTION_QNAME, reader, context);
			if (member instanceof SOAPDeserializationState) {
				state = registerWithMemberState(instance, state, member, JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX, new OpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPBuilder());
				hadChildElements = false;
			} else {
				memberValue = member;
			}
			reader.nextElementContent();
			skipRemainingDetailEntries(reader);
			XMLReaderUtil.verifyReaderState(reader, 2);
			return hadChildElements ? (Object)memberValue : (Object)state;
		}
		// Unknown element names, and an access-denied entry with a mismatched type, get the base
		// class's detail handling.
		return deserializeDetail(reader, context);
	}
	
	protected void serializeDetail(Object instance, XMLWriter writer, SOAPSerializationContext context) throws Exception {
		// A null detail is rejected with a SerializationException instead of being written as an
		// empty element.
		if (instance == null) {
			throw new SerializationException("soap.unexpectedNull");
		}
		writer.startElement(DETAIL_QNAME);
		boolean pushedEncodingStyle = false;
		// The encoding style is pushed only when one is set, and it is popped only if the push
		// reported success, which keeps the context's style stack balanced.
		if (encodingStyle != null) {
			pushedEncodingStyle = context.pushEncodingStyle(encodingStyle, writer);
		}
		// AccessDeniedException is tested first, so an object matching both types is written as
		// that type; an object matching neither yields an empty detail element.
		if (instance instanceof AccessDeniedException) {
			accessDeniedExceptionInnermostSerializer.serialize(instance, ACCESS_DENIED_EXCEPTION_QNAME, null, writer, context);
		} else if (instance instanceof OpenInterfaceException) {
			openInterfaceExceptionInnermostSerializer.serialize(instance, OPEN_INTERFACE_EXCEPTION_QNAME, null, writer, context);
		}
		
		writer.endElement();
		if (pushedEncodingStyle) {
			context.popEncodingStyle();
		}
	}
}
