/*
 * Converts OpenInterfaceIF_closeIterator_RequestStruct to and from a SOAP-encoded element with two
 * children in fixed order, LoginInfo_1 then String_2. Each child is handled by a serializer that
 * initialize fetches from the registry. Deserialization creates the struct first and sets each
 * member directly. When a child comes back as a pending deserialization state, the method
 * registers a builder for that member index and returns the state, so the framework can finish the
 * struct later. Serialization writes the two children in the order the reader expects.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase implements com.sun.xml.rpc.encoding.Initializable {
    private static final javax.xml.namespace.QName ns1_LoginInfo_1_QNAME = new javax.xml.namespace.QName("", "LoginInfo_1");
    private static final javax.xml.namespace.QName ns2_LoginInfo_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "LoginInfo");
    /**
     * Null until initialize looks it up in the registry under the SOAP encoding namespace, keyed
     * by the LoginInfo class and type name.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;
    private static final javax.xml.namespace.QName ns1_String_2_QNAME = new javax.xml.namespace.QName("", "String_2");
    private static final javax.xml.namespace.QName ns3_string_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;

    private final static int myLOGININFO_1_INDEX = 0;
    private final static int mySTRING_2_INDEX = 1;

    public OpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * Must run before doDeserialize or doSerializeInstance, whose delegate calls would otherwise
     * go through null fields.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry)
        throws java.lang.Exception {
        ns2_myLoginInfo__OpenInterface__SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.LoginInfo.class, ns2_LoginInfo_TYPE_QNAME);
        ns3_myns3_string__java_lang_String_String_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns3_string_TYPE_QNAME);
    }

    /**
     * Each child is optional, but order matters. If String_2 arrives before LoginInfo_1, the first
     * check fails without advancing, the second check consumes String_2, and the reader then
     * stands on LoginInfo_1, so the END check below throws.
     */
    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context)
        throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct instance = new jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct();
        jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPBuilder builder = null;
        // Drops to false at the first forward reference and never goes back to true.
        boolean isComplete = true;
        reader.nextElementContent();
        javax.xml.namespace.QName elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START && elementName.equals(ns1_LoginInfo_1_QNAME)) {
            java.lang.Object obj = ns2_myLoginInfo__OpenInterface__SOAPSerializer.deserialize(ns1_LoginInfo_1_QNAME, reader, context);
            // The LoginInfo value is referenced but not yet decoded. A single builder, created on
            // first need, serves both members, and registerWithMemberState ties this member to
            // index 0 for a later setMember call.
            if (obj instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (builder == null) {
                    builder = new jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, obj, myLOGININFO_1_INDEX, builder);
                isComplete = false;
            } else {
                instance.setLoginInfo_1((jalnotia.openinterface.LoginInfo) obj);
            }
            // Moves past the consumed child so that the next check sees the following element.
            reader.nextElementContent();
        }
        // Reads the name again because the reader may have moved; if the LoginInfo_1 check failed,
        // this is the same element as before.
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START && elementName.equals(ns1_String_2_QNAME)) {
            java.lang.Object obj = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_2_QNAME, reader, context);
            if (obj instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (builder == null) {
                    builder = new jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, obj, mySTRING_2_INDEX, builder);
                isComplete = false;
            } else {
                instance.setString_2((java.lang.String) obj);
            }
            reader.nextElementContent();
        }
        // Any event other than the end tag here, such as an extra or reordered child, makes the
        // read fail.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        if (isComplete) {
            return instance;
        } else {
            return state;
        }
    }

    public void doSerializeAttributes(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct instance = (jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct) obj;
    }

    public void doSerializeInstance(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct instance = (jalnotia.openinterface.OpenInterfaceIF_closeIterator_RequestStruct) obj;
        // The write order here matches the only order doDeserialize accepts: LoginInfo_1 before
        // String_2.
        ns2_myLoginInfo__OpenInterface__SOAPSerializer.serialize(instance.getLoginInfo_1(), ns1_LoginInfo_1_QNAME, null, writer, context);
        ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_2(), ns1_String_2_QNAME, null, writer, context);
    }
}
