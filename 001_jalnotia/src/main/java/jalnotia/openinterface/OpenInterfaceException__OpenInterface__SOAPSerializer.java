/*
 * Reads and writes an OpenInterfaceException as a SOAP-encoded struct with one child element,
 * message, and hands the string itself to the registry's String serializer. initialize must run
 * before either direction, because both doDeserialize and doSerializeInstance call through the
 * serializer it fetches. When the message element refers to a value that is not yet decoded,
 * doDeserialize registers a builder with the framework and returns the pending state instead of an
 * exception.
 */
package jalnotia.openinterface;

public class OpenInterfaceException__OpenInterface__SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase implements com.sun.xml.rpc.encoding.Initializable {
    private static final javax.xml.namespace.QName ns1_message_QNAME = new javax.xml.namespace.QName("", "message");
    private static final javax.xml.namespace.QName ns3_string_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Null until initialize fills it from the registry.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;

    private final static int myMESSAGE_INDEX = 0;

    public OpenInterfaceException__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry)
        throws java.lang.Exception {
        ns3_myns3_string__java_lang_String_String_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns3_string_TYPE_QNAME);
    }

    /**
     * The message element is optional: if the next element is not a start tag named message,
     * member stays null and the exception is built with a null message.
     */
    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context)
        throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceException instance = null;
        java.lang.Object member = null;
        jalnotia.openinterface.OpenInterfaceException__OpenInterface__SOAPBuilder builder = null;
        boolean isComplete = true;
        reader.nextElementContent();
        javax.xml.namespace.QName elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START && elementName.equals(ns1_message_QNAME)) {
            java.lang.Object obj = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_message_QNAME, reader, context);
            // A SOAPDeserializationState means the string is referenced but not yet decoded. The
            // builder is registered for index 0 so that the framework can fill the message later,
            // and clearing isComplete makes the method return the state rather than an instance.
            if (obj instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (builder == null) {
                    builder = new jalnotia.openinterface.OpenInterfaceException__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, obj, myMESSAGE_INDEX, builder);
                isComplete = false;
            } else {
                member = obj;
            }
            reader.nextElementContent();
        }
        if (isComplete) {
            instance = new jalnotia.openinterface.OpenInterfaceException((java.lang.String) member);
        } else {
            // member is set only in the branch that found a ready value, so here it is still null.
            // The builder gets its real message later through setMember.
            builder.setMessage((java.lang.String) member);
        }
        if (isComplete) {
            return instance;
        } else {
            return state;
        }
    }

    public void doSerializeAttributes(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceException instance = (jalnotia.openinterface.OpenInterfaceException) obj;
    }

    public void doSerializeInstance(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceException instance = (jalnotia.openinterface.OpenInterfaceException) obj;
        // Writes the message under the unqualified name message, which is the same name
        // doDeserialize checks when reading.
        ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getMessage(), ns1_message_QNAME, null, writer, context);
    }
}
