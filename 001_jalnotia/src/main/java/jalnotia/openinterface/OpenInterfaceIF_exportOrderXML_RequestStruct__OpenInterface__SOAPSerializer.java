/*
 * Converts the exportOrderXML request struct to and from SOAP-encoded XML as the child elements
 * String_1, String_2, String_3, OrderCriteria_4 and Long_5. initialize fetches the string,
 * OrderCriteria and Long serializers from the registry and must run before either direction is
 * used. doSerializeInstance writes the members in that fixed order, and doDeserialize expects the
 * same order back, with each element optional. When a member serializer returns a pending
 * SOAPDeserializationState, the member is registered with a shared builder under its index, and
 * the state is returned instead of the struct.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.soap.SOAPConstants;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {
    /**
     * Element names use an empty namespace, so members are matched as unqualified elements.
     */
    private static final javax.xml.namespace.QName ns1_String_1_QNAME = new QName("", "String_1");
    private static final javax.xml.namespace.QName ns3_string_TYPE_QNAME;
    private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
    private static final javax.xml.namespace.QName ns1_String_2_QNAME;
    private static final javax.xml.namespace.QName ns1_String_3_QNAME;
    private static final javax.xml.namespace.QName ns1_OrderCriteria_4_QNAME;
    private static final javax.xml.namespace.QName ns2_OrderCriteria_TYPE_QNAME;
    private CombinedSerializer ns2_myOrderCriteria__OpenInterface__SOAPSerializer;
    private static final javax.xml.namespace.QName ns1_Long_5_QNAME;
    private static final javax.xml.namespace.QName ns4_long_TYPE_QNAME;
    private CombinedSerializer ns4_myns4__long__java_lang_Long_Long_Serializer;
    /**
     * Member indices 0 to 4 match the cases in the builder's setMember and memberGateType.
     */
    private static final int mySTRING_1_INDEX = 0;
    private static final int mySTRING_2_INDEX = 1;
    private static final int mySTRING_3_INDEX = 2;
    private static final int myORDERCRITERIA_4_INDEX = 3;
    private static final int myLONG_5_INDEX = 4;

    public OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPSerializer(QName xmlType, boolean isNullable, boolean simpleType, String encodingStyle) {
        super(xmlType, isNullable, simpleType, encodingStyle);
    }

    /**
     * All three lookups use the SOAP encoding style; the one string serializer is shared by the
     * three String members.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        this.ns3_myns3_string__java_lang_String_String_Serializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, ns3_string_TYPE_QNAME);
        this.ns2_myOrderCriteria__OpenInterface__SOAPSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OrderCriteria.class, ns2_OrderCriteria_TYPE_QNAME);
        this.ns4_myns4__long__java_lang_Long_Long_Serializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", Long.class, ns4_long_TYPE_QNAME);
    }

    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        // The struct is created empty before reading, so members whose elements are absent stay
        // null.
        OpenInterfaceIF_exportOrderXML_RequestStruct instance = new OpenInterfaceIF_exportOrderXML_RequestStruct();
        Object member = null;
        // Created on the first deferred member and then reused, so every deferred member of this
        // struct shares one builder.
        OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPBuilder builder = null;
        boolean ignoredState = true;
        // Moves from the struct's start tag to its first child element, or to its end tag if it
        // has none.
        reader.nextElementContent();
        javax.xml.namespace.QName elementName = reader.getName();
        // A member is read only if the reader is at a start tag (state 1) with exactly that name;
        // otherwise the same element is offered to the next check. For example, a body holding
        // only String_1 and Long_5 reads String_1, passes the String_2, String_3 and
        // OrderCriteria_4 checks, then reads Long_5.
        if(reader.getState() == 1 && elementName.equals(ns1_String_1_QNAME)) {
            member = this.ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_1_QNAME, reader, context);
            if(member instanceof SOAPDeserializationState) {
                if(builder == null) {
                    builder = new OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPBuilder();
                }

                // The pending value is recorded as member 0 of this instance, and the builder sets
                // it later.
                state = this.registerWithMemberState(instance, state, member, 0, builder);
                ignoredState = false;
            } else {
                instance.setString_1((String)member);
            }

            // Advances past the member's end tag so that the next check sees the following
            // element.
            reader.nextElementContent();
        }

        elementName = reader.getName();
        if(reader.getState() == 1 && elementName.equals(ns1_String_2_QNAME)) {
            member = this.ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_2_QNAME, reader, context);
            if(member instanceof SOAPDeserializationState) {
                if(builder == null) {
                    builder = new OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPBuilder();
                }

                state = this.registerWithMemberState(instance, state, member, 1, builder);
                ignoredState = false;
            } else {
                instance.setString_2((String)member);
            }

            reader.nextElementContent();
        }

        elementName = reader.getName();
        if(reader.getState() == 1 && elementName.equals(ns1_String_3_QNAME)) {
            member = this.ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_3_QNAME, reader, context);
            if(member instanceof SOAPDeserializationState) {
                if(builder == null) {
                    builder = new OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPBuilder();
                }

                state = this.registerWithMemberState(instance, state, member, 2, builder);
                ignoredState = false;
            } else {
                instance.setString_3((String)member);
            }

            reader.nextElementContent();
        }

        elementName = reader.getName();
        if(reader.getState() == 1 && elementName.equals(ns1_OrderCriteria_4_QNAME)) {
            member = this.ns2_myOrderCriteria__OpenInterface__SOAPSerializer.deserialize(ns1_OrderCriteria_4_QNAME, reader, context);
            if(member instanceof SOAPDeserializationState) {
                if(builder == null) {
                    builder = new OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPBuilder();
                }

                state = this.registerWithMemberState(instance, state, member, 3, builder);
                ignoredState = false;
            } else {
                instance.setOrderCriteria_4((OrderCriteria)member);
            }

            reader.nextElementContent();
        }

        elementName = reader.getName();
        if(reader.getState() == 1 && elementName.equals(ns1_Long_5_QNAME)) {
            member = this.ns4_myns4__long__java_lang_Long_Long_Serializer.deserialize(ns1_Long_5_QNAME, reader, context);
            if(member instanceof SOAPDeserializationState) {
                if(builder == null) {
                    builder = new OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPBuilder();
                }

                state = this.registerWithMemberState(instance, state, member, 4, builder);
                ignoredState = false;
            } else {
                instance.setLong_5((Long)member);
            }

            reader.nextElementContent();
        }

        // The reader must now be at the struct's end tag (state 2). An unknown or out-of-order
        // element, such as String_1 after Long_5, is still unread at this point and makes the
        // check throw.
        XMLReaderUtil.verifyReaderState(reader, 2);
        // Returns the finished struct, or the deserialization state if any member was deferred.
        return ignoredState?instance:state;
    }

    /**
     * Writes no attributes; every member is written as a child element instead.
     */
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OpenInterfaceIF_exportOrderXML_RequestStruct instance = (OpenInterfaceIF_exportOrderXML_RequestStruct)obj;
    }

    /**
     * The order here must match the order doDeserialize checks, because an element out of order is
     * rejected when read back.
     */
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OpenInterfaceIF_exportOrderXML_RequestStruct instance = (OpenInterfaceIF_exportOrderXML_RequestStruct)obj;
        this.ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_1(), ns1_String_1_QNAME, null, writer, context);
        this.ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_2(), ns1_String_2_QNAME, null, writer, context);
        this.ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_3(), ns1_String_3_QNAME, null, writer, context);
        this.ns2_myOrderCriteria__OpenInterface__SOAPSerializer.serialize(instance.getOrderCriteria_4(), ns1_OrderCriteria_4_QNAME, null, writer, context);
        this.ns4_myns4__long__java_lang_Long_Long_Serializer.serialize(instance.getLong_5(), ns1_Long_5_QNAME, null, writer, context);
    }

    static {
        // The string and long element types come from the XML Schema and SOAP encoding constants,
        // while OrderCriteria uses the same types namespace as the fault exception types.
        ns3_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
        ns1_String_2_QNAME = new QName("", "String_2");
        ns1_String_3_QNAME = new QName("", "String_3");
        ns1_OrderCriteria_4_QNAME = new QName("", "OrderCriteria_4");
        ns2_OrderCriteria_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "OrderCriteria");
        ns1_Long_5_QNAME = new QName("", "Long_5");
        ns4_long_TYPE_QNAME = SOAPConstants.QNAME_TYPE_LONG;
    }
}
