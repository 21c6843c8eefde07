/*
 * Converts OrderCriteriaSortRule to and from SOAP-encoded XML through the JAX-RPC runtime.
 * initialize must run first, because it looks up the boolean and string serializers that both
 * directions use. doDeserialize reads the optional asc element and then the optional property
 * element, in that order. If the property value is not yet available, it returns the
 * deserialization state rather than the instance, and a builder fills in property later.
 * doSerializeInstance writes asc and then property, and no attributes are written.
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

/**
 * Reads and writes OrderCriteriaSortRule as two optional elements in a fixed order: asc
 * (xsd:boolean), then property (xsd:string).
 */
public class OrderCriteriaSortRule__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements
																	  Initializable {

	/**
	 * Both element names have an empty namespace, so the elements are unqualified.
	 */
	private final static QName ns1_asc_QNAME = new QName("", "asc");
	private final static QName ns3_boolean_TYPE_QNAME = SchemaConstants.QNAME_TYPE_BOOLEAN;
	/**
	 * Both member serializer fields stay null until initialize sets them.
	 */
	private CombinedSerializer ns3_myns3__boolean__boolean_Boolean_Serializer;
	private final static QName ns1_property_QNAME = new QName("", "property");
	private final static QName ns3_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
	private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;

	private static final int myASC_INDEX = 0;
	/**
	 * Passed to registerWithMemberState so that the builder knows which member a deferred value
	 * belongs to.
	 */
	private static final int myPROPERTY_INDEX = 1;

	public OrderCriteriaSortRule__OpenInterface__SOAPSerializer(
		QName name,
		boolean encodeType,
		boolean isNullable,
		String encodingStyle) {
		super(name, encodeType, isNullable, encodingStyle);
	}

	/**
	 * Both lookups use the SOAP encoding style URI, so the members are read and written with SOAP
	 * encoding.
	 */
	public void initialize(InternalTypeMappingRegistry registry) throws Exception {
		ns3_myns3__boolean__boolean_Boolean_Serializer = (CombinedSerializer) registry.getSerializer(
			"http://schemas.xmlsoap.org/soap/encoding/",
			Boolean.TYPE,
			ns3_boolean_TYPE_QNAME);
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

		OrderCriteriaSortRule instance = new OrderCriteriaSortRule();
		OrderCriteriaSortRule__OpenInterface__SOAPBuilder builder = null;
		boolean isComplete = true;
		QName elementName;

		// Moves onto the first child element; when there are no children, the reader lands on the
		// END of this element.
		reader.nextElementContent();
		elementName = reader.getName();
		// asc is optional; when it is missing, setAsc is not called.
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_asc_QNAME)) {
			// The boolean is unboxed at once; it has no deferred path.
			Object member =
				ns3_myns3__boolean__boolean_Boolean_Serializer.deserialize(
					ns1_asc_QNAME,
					reader,
					context);
			instance.setAsc(((Boolean) member).booleanValue());
			// Steps past asc so that the property check sees the next element.
			reader.nextElementContent();
		}
		elementName = reader.getName();
		if (reader.getState() == XMLReader.START && elementName.equals(ns1_property_QNAME)) {
			Object member =
				ns3_myns3_string__java_lang_String_String_Serializer.deserialize(
					ns1_property_QNAME,
					reader,
					context);
			// The string deserializer returns a state when the value is still pending; the builder
			// sets the property at index 1 once that value resolves.
			if (member instanceof SOAPDeserializationState) {
				if (builder == null) {
					builder = new OrderCriteriaSortRule__OpenInterface__SOAPBuilder();
				}
				state = registerWithMemberState(instance, state, member, myPROPERTY_INDEX, builder);
				isComplete = false;
			} else {
				instance.setProperty((String) member);
			}
			reader.nextElementContent();
		}
		// Any element left over fails here; for example, property before asc: the asc check fails,
		// property is read, then asc remains and END is not reached.
		XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
		// Callers receive either the finished instance or the pending state.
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

		OrderCriteriaSortRule instance = (OrderCriteriaSortRule) obj;

	}

	public void doSerializeInstance(
		Object obj,
		XMLWriter writer,
		SOAPSerializationContext context)
		throws Exception {

		OrderCriteriaSortRule instance = (OrderCriteriaSortRule) obj;

		// asc is always written, boxed, before property, which matches the read order.
		ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(
			Boolean.valueOf(instance.isAsc()),
			ns1_asc_QNAME,
			null,
			writer,
			context);

		ns3_myns3_string__java_lang_String_String_Serializer.serialize(
			instance.getProperty(),
			ns1_property_QNAME,
			null,
			writer,
			context);

	}

}
