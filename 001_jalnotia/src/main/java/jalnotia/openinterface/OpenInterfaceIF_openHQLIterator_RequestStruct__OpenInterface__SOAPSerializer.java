/*
 * Converts the openHQLIterator request struct to and from SOAP-encoded XML with three child
 * elements, LoginInfo_1, String_2 and long_3. initialize fetches one serializer per member type
 * from the type-mapping registry. It must run before either direction is used, because those
 * fields start out null. doDeserialize walks the children in that fixed order and fills a fresh
 * struct. When a member's value is still pending, it hands that member to the companion SOAP
 * builder and returns the deserialization state instead of the struct. doSerializeInstance writes
 * the same three elements in the same order.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {

    /**
     * Member element names use the empty namespace, while the LoginInfo type name is in the
     * service's types namespace.
     */
    private final static javax.xml.namespace.QName LOGIN_INFO_1_QNAME = new javax.xml.namespace.QName("", "LoginInfo_1");
    private final static javax.xml.namespace.QName LOGIN_INFO_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "LoginInfo");

    private com.sun.xml.rpc.encoding.CombinedSerializer loginInfoSerializer;

    private final static javax.xml.namespace.QName STRING_2_QNAME = new javax.xml.namespace.QName("", "String_2");
    private final static javax.xml.namespace.QName STRING_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;

    private com.sun.xml.rpc.encoding.CombinedSerializer stringSerializer;

    private final static javax.xml.namespace.QName LONG_3_QNAME = new javax.xml.namespace.QName("", "long_3");
    private final static javax.xml.namespace.QName LONG_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_LONG;

    private com.sun.xml.rpc.encoding.CombinedSerializer longSerializer;

    /**
     * Slot numbers passed with a pending member, so the builder can tell which field to set later.
     */
    private final static int LOGIN_INFO_1_INDEX = 0;

    private final static int STRING_2_INDEX = 1;

    private final static int LONG_3_INDEX = 2;

    public OpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * Looks up each serializer under the SOAP encoding style by Java class and XML schema type;
     * the long lookup uses the primitive long class.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws java.lang.Exception {
        loginInfoSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.LoginInfo.class, LOGIN_INFO_TYPE_QNAME);
        stringSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, STRING_TYPE_QNAME);
        longSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", long.class, LONG_TYPE_QNAME);
    }

    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context)
            throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct instance = new jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct();
        java.lang.Object member;
        QName elementName;
        jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPBuilder memberBuilder;
        // Stays true only while every member was set directly; any pending member clears it, and
        // that decides the return value at the end.
        boolean isComplete = true;
        // Created lazily, so at most one builder is shared by all pending members of this struct.
        memberBuilder = null;

        java.lang.Object owner = instance;
        // Moves from the struct's start tag to its first child, or to its end tag if it has none.
        reader.nextElementContent();
        elementName = reader.getName();
        // Each member is optional: if the current element does not have the expected name, the
        // field keeps its default and the next check looks at the same element. Because the order
        // is fixed, String_2 before LoginInfo_1 makes the first check fail and String_2 is read.
        // LoginInfo_1 is then left over, and the end-tag check below rejects it.
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START && elementName.equals(LOGIN_INFO_1_QNAME)) {
            member = loginInfoSerializer.deserialize(LOGIN_INFO_1_QNAME, reader, context);
            // A SOAPDeserializationState here means the value is not yet available. It is
            // registered under its index with the builder so it can be set on the struct later.
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(owner, state, member, LOGIN_INFO_1_INDEX, memberBuilder);
                isComplete = false;
            } else {
                ((jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct) owner).setLoginInfo_1(
                    (jalnotia.openinterface.LoginInfo) member);
            }
            // Advances past this member so the next check sees the following sibling.
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START && elementName.equals(STRING_2_QNAME)) {
            member = stringSerializer.deserialize(STRING_2_QNAME, reader, context);
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(owner, state, member, STRING_2_INDEX, memberBuilder);
                isComplete = false;
            } else {
                ((jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct) owner).setString_2(
                    (java.lang.String) member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        // The long member is unboxed and set directly, with no pending-state branch.
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START && elementName.equals(LONG_3_QNAME)) {
            member = longSerializer.deserialize(LONG_3_QNAME, reader, context);
            ((jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct) owner).setLong_3(
                ((java.lang.Long) member).longValue());
            reader.nextElementContent();
        }
        // Requires the struct's end tag here, so an unknown, repeated or out-of-order child
        // element causes an error.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        if (isComplete) {
            return (java.lang.Object) instance;
        } else {
            // Returned instead of the struct while any member is pending, so the caller does not
            // receive a partly filled object as finished.
            return state;
        }
    }

    /**
     * Writes no attributes; it only casts the instance.
     */
    public void doSerializeAttributes(java.lang.Object instance, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct instanceValue = (jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct) instance;
    }

    public void doSerializeInstance(java.lang.Object instance, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct instanceValue = (jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_RequestStruct) instance;
        // Elements are written in the order doDeserialize expects; the long is boxed because
        // serialize takes an Object.
        loginInfoSerializer.serialize(instanceValue.getLoginInfo_1(), LOGIN_INFO_1_QNAME, null, writer, context);
        stringSerializer.serialize(instanceValue.getString_2(), STRING_2_QNAME, null, writer, context);
        longSerializer.serialize(new java.lang.Long(instanceValue.getLong_3()), LONG_3_QNAME, null, writer, context);
    }
}
