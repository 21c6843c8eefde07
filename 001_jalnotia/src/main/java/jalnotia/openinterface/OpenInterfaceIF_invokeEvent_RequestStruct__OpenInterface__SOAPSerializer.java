/*
 * Converts an invokeEvent request struct to and from SOAP-encoded XML as three child elements,
 * LoginInfo_1, String_2 and Object_3, in that order. initialize must run first, because it fetches
 * from the type mapping registry the member serializers that doDeserialize and doSerializeInstance
 * delegate to. A member's serializer may hand back a SOAPDeserializationState instead of a value,
 * meaning that member is not ready yet. In that case doDeserialize registers a builder that sets
 * the member later, and it returns the state rather than the struct.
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

public class OpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {

	private static final QName LOGIN_INFO_1_QNAME = new QName("", "LoginInfo_1");
	private static final QName LOGIN_INFO_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "LoginInfo");
	private CombinedSerializer loginInfoSerializer;
	private static final QName STRING_2_QNAME = new QName("", "String_2");
	private static final QName STRING_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
	private CombinedSerializer stringSerializer;
	private static final QName OBJECT_3_QNAME = new QName("", "Object_3");
	private static final QName ANY_TYPE_QNAME = SchemaConstants.QNAME_TYPE_URTYPE;
	private CombinedSerializer anyTypeSerializer;
	/**
	 * Positions 0, 1 and 2 equal the literal member indexes that doDeserialize passes to
	 * registerWithMemberState.
	 */
	private static final int LOGININFO_1_INDEX = 0;
	private static final int STRING_2_INDEX = 1;
	private static final int OBJECT_3_INDEX = 2;

	public OpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
		super(type, encodeType, isNullable, encodingStyle);
	}

	/**
	 * All three lookups use the SOAP encoding namespace; until this runs the three serializer
	 * fields are null.
	 */
	public void initialize(InternalTypeMappingRegistry registry) throws Exception {
		loginInfoSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", LoginInfo.class, LOGIN_INFO_TYPE_QNAME);
		stringSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, STRING_TYPE_QNAME);
		anyTypeSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", Object.class, ANY_TYPE_QNAME);
	}

	public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
		OpenInterfaceIF_invokeEvent_RequestStruct instance = new OpenInterfaceIF_invokeEvent_RequestStruct();
		OpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPBuilder memberState = null;
		boolean hadChildElements = true;
		Object member;
		// Moves past the struct's start tag; state 1 in the checks below means the reader sits on
		// a child element's start tag.
		reader.nextElementContent();
		QName elementName = reader.getName();
		// Each member is optional but is checked only once and in this fixed order, so a missing
		// element just leaves its field unset. An element that comes out of order stays unread and
		// makes the final end-tag check fail.
		if (reader.getState() == 1 && elementName.equals(LOGIN_INFO_1_QNAME)) {
			member = loginInfoSerializer.deserialize(LOGIN_INFO_1_QNAME, reader, context);
			if (member instanceof SOAPDeserializationState) {
				// One builder is created lazily and shared by every member that is still pending.
				if (memberState == null) {
					memberState = new OpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member, 0, memberState);
				// Once any member is pending, the method returns the deserialization state instead
				// of the partly filled instance.
				hadChildElements = false;
			} else {
				instance.setLoginInfo_1((LoginInfo)member);
			}
			reader.nextElementContent();
		}
		elementName = reader.getName();
		if (reader.getState() == 1 && elementName.equals(STRING_2_QNAME)) {
			member = stringSerializer.deserialize(STRING_2_QNAME, reader, context);
			if (member instanceof SOAPDeserializationState) {
				if (memberState == null) {
					memberState = new OpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member, 1, memberState);
				hadChildElements = false;
			} else {
				instance.setString_2((String)member);
			}
			reader.nextElementContent();
		}
		elementName = reader.getName();
		if (reader.getState() == 1 && elementName.equals(OBJECT_3_QNAME)) {
			member = anyTypeSerializer.deserialize(OBJECT_3_QNAME, reader, context);
			if (member instanceof SOAPDeserializationState) {
				if (memberState == null) {
					memberState = new OpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member, 2, memberState);
				hadChildElements = false;
			} else {
				instance.setObject_3(member);
			}
			reader.nextElementContent();
		}
		// Requires the reader to be on the struct's end tag (state 2), so any extra or
		// out-of-order child element raises an error here.
		XMLReaderUtil.verifyReaderState(reader, 2);
		return hadChildElements ? instance : state;
	}

	/**
	 * Writes no attributes; all three members go out as child elements in doSerializeInstance.
	 */
	public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
		OpenInterfaceIF_invokeEvent_RequestStruct instance = (OpenInterfaceIF_invokeEvent_RequestStruct)obj;
	}

	public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
		OpenInterfaceIF_invokeEvent_RequestStruct instance = (OpenInterfaceIF_invokeEvent_RequestStruct)obj;
		// Members are written in the same order that doDeserialize expects to read them.
		loginInfoSerializer.serialize(instance.getLoginInfo_1(), LOGIN_INFO_1_QNAME, null, writer, context);
		stringSerializer.serialize(instance.getString_2(), STRING_2_QNAME, null, writer, context);
		anyTypeSerializer.serialize(instance.getObject_3(), OBJECT_3_QNAME, null, writer, context);
	}
}
