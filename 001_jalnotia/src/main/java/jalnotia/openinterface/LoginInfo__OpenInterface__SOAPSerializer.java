/*
 * Converts a LoginInfo to and from SOAP-encoded XML as three unqualified string elements:
 * database, password and userName. initialize must run first to fetch the string serializer.
 * doDeserialize reads the elements in that order and sets each finished string on a LoginInfo it
 * creates itself. It registers pending strings with a LoginInfo__OpenInterface__SOAPBuilder and
 * then returns the deserialization state instead of the instance. doSerializeInstance writes the
 * three strings in the same order.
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

public class LoginInfo__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements
																	  Initializable {

	private final static QName ns1_database_QNAME = new QName("", "database");
	private final static QName ns3_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
	/**
	 * Stays null until initialize runs, and all three members go through this one string
	 * serializer.
	 */
	private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
	private final static QName ns1_password_QNAME = new QName("", "password");
	private final static QName ns1_userName_QNAME = new QName("", "userName");

	private static final int myDATABASE_INDEX = 0;
	private static final int myPASSWORD_INDEX = 1;
	private static final int myUSERNAME_INDEX = 2;

	public LoginInfo__OpenInterface__SOAPSerializer(
		QName name,
		boolean encodeType,
		boolean isNullable,
		String encodingStyle) {
		super(name, encodeType, isNullable, encodingStyle);
	}

	/**
	 * Looks up the String serializer under the SOAP encoding style. Any deserialize or serialize
	 * call made earlier fails on the null field.
	 */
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

		// Created before reading, so finished strings are set directly and pending ones are
		// registered against this same object.
		LoginInfo instance = new LoginInfo();
		LoginInfo__OpenInterface__SOAPBuilder builder = null;
		boolean isComplete = true;
		QName elementName;

		// Steps onto the first child element. Each matched block below moves past its own element,
		// so the next test sees the next sibling.
		reader.nextElementContent();
		elementName = reader.getName();
		// Each member is optional, but the order is fixed. If userName came before database,
		// database would not match and the END check below would fail.
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_database_QNAME)) {
			Object member =
				ns3_myns3_string__java_lang_String_String_Serializer.deserialize(
					ns1_database_QNAME,
					reader,
					context);
			// A state object means the string is not resolved yet. One builder is created and
			// reused for every pending member.
			if (member instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new LoginInfo__OpenInterface__SOAPBuilder();
				}
				// The literal 0 must match the builder's database index, just as 1 and 2 below
				// match password and userName.
				state = registerWithMemberState(instance, state, member, 0, builder);
				isComplete = false;
			} else {
				instance.setDatabase((String) member);
			}
			reader.nextElementContent();
		}
		elementName = reader.getName();
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_password_QNAME)) {
			Object member =
				ns3_myns3_string__java_lang_String_String_Serializer.deserialize(
					ns1_password_QNAME,
					reader,
					context);
			if (member instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new LoginInfo__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member, 1, builder);
				isComplete = false;
			} else {
				instance.setPassword((String) member);
			}
			reader.nextElementContent();
		}
		elementName = reader.getName();
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_userName_QNAME)) {
			Object member =
				ns3_myns3_string__java_lang_String_String_Serializer.deserialize(
					ns1_userName_QNAME,
					reader,
					context);
			if (member instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new LoginInfo__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member, 2, builder);
				isComplete = false;
			} else {
				instance.setUserName((String) member);
			}
			reader.nextElementContent();
		}
		// Fails unless the reader now rests on the closing tag of the LoginInfo element.
		XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
		// The state is returned whenever any member is pending, so the builder can complete the
		// object later.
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

		LoginInfo instance = (LoginInfo) obj;

	}

	public void doSerializeInstance(
		Object obj,
		XMLWriter writer,
		SOAPSerializationContext context)
		throws Exception {

		LoginInfo instance = (LoginInfo) obj;

		// Writes the elements in the same order that doDeserialize expects, which keeps the output
		// readable by this class.
		ns3_myns3_string__java_lang_String_String_Serializer.serialize(
			instance.getDatabase(),
			ns1_database_QNAME,
			null,
			writer,
			context);

		ns3_myns3_string__java_lang_String_String_Serializer.serialize(
			instance.getPassword(),
			ns1_password_QNAME,
			null,
			writer,
			context);

		ns3_myns3_string__java_lang_String_String_Serializer.serialize(
			instance.getUserName(),
			ns1_userName_QNAME,
			null,
			writer,
			context);

	}

}
