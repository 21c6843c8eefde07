/*
 * Reads and writes an AccessDeniedException as a SOAP-encoded element with a single unqualified
 * "message" child holding a string. initialize must run before any serialize or deserialize call,
 * because it fills the string serializer that both directions use. When the message value is not
 * yet available during reading, the work is handed to the companion builder and a deserialization
 * state is returned in place of the exception.
 */
package jalnotia.openinterface;

public class AccessDeniedException__OpenInterface__SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase implements com.sun.xml.rpc.encoding.Initializable {
    private static final javax.xml.namespace.QName MESSAGE_QNAME = new javax.xml.namespace.QName("", "message");
    private static final javax.xml.namespace.QName STRING_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    private com.sun.xml.rpc.encoding.CombinedSerializer stringSerializer;
    private final static int MESSAGE_INDEX = 0;
    
    public AccessDeniedException__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * Looks up the string serializer registered for the SOAP encoding namespace; until this runs
     * the field is null.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws java.lang.Exception {
        stringSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            java.lang.String.class,
            STRING_TYPE_QNAME);
    }
    
    public Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context) throws java.lang.Exception {
        jalnotia.openinterface.AccessDeniedException__OpenInterface__SOAPBuilder bld = null;
        jalnotia.openinterface.AccessDeniedException instance = null;
        boolean immediate = true;
        java.lang.String message = null;
        // Moves onto the first child. If that child is not a "message" start element, message
        // stays null and the exception is built with a null message.
        reader.nextElementContent();
        javax.xml.namespace.QName elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START && elementName.equals(MESSAGE_QNAME)) {
            java.lang.Object member = null;
            member = stringSerializer.deserialize(MESSAGE_QNAME, reader, context);
            // A state object instead of a String means the value is still pending. A builder is
            // registered to receive it later under MESSAGE_INDEX, and the caller gets the state
            // rather than an instance.
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (bld == null) {
                    bld = new jalnotia.openinterface.AccessDeniedException__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, member, MESSAGE_INDEX, bld);
                immediate = false;
            } else {
                message = (java.lang.String)member;
            }
            reader.nextElementContent();
        }
        if (immediate) {
            instance = new AccessDeniedException(message);
        } else {
            bld.setMessage(message);
        }
        // The reader must now sit on the closing tag, so any extra child element fails this check.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        return immediate ? (Object)instance : (Object)state;
    }
    
    /**
     * No attributes are written for this type.
     */
    public void doSerializeAttributes(Object _instance, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        jalnotia.openinterface.AccessDeniedException instance = (jalnotia.openinterface.AccessDeniedException)_instance;
    }
    
    public void doSerializeInstance(Object _instance, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        jalnotia.openinterface.AccessDeniedException instance = (jalnotia.openinterface.AccessDeniedException)_instance;
        stringSerializer.serialize(instance.getMessage(), MESSAGE_QNAME, null, writer, context);
    }
    
}
