/*
 * Converts ExportResult objects to and from SOAP-encoded XML as the three children
 * lastUpdateLogId, resultSize and xml, in that fixed order. initialize must run first to fetch the
 * long, int and string delegate serializers. When reading, lastUpdateLogId and xml may come back
 * pending; they are then handed to an ExportResult__OpenInterface__SOAPBuilder by index, and the
 * state is returned instead of the instance. resultSize is always set directly.
 */
package jalnotia.openinterface;

public class ExportResult__OpenInterface__SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase implements com.sun.xml.rpc.encoding.Initializable {
    private static final javax.xml.namespace.QName lastUpdateLogIdQName = new javax.xml.namespace.QName("", "lastUpdateLogId");
    /**
     * The Long member uses the SOAP-encoding long type. The other two members use XML Schema
     * types.
     */
    private static final javax.xml.namespace.QName longTypeQName = com.sun.xml.rpc.encoding.soap.SOAPConstants.QNAME_TYPE_LONG;
    private com.sun.xml.rpc.encoding.CombinedSerializer longSerializer;
    private static final javax.xml.namespace.QName resultSizeQName = new javax.xml.namespace.QName("", "resultSize");
    private static final javax.xml.namespace.QName intTypeQName = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_INT;
    /**
     * Registered for the primitive int class, so the read path casts its result to Integer and the
     * write path boxes before serializing.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer intSerializer;
    private static final javax.xml.namespace.QName xmlQName = new javax.xml.namespace.QName("", "xml");
    private static final javax.xml.namespace.QName stringTypeQName = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    private com.sun.xml.rpc.encoding.CombinedSerializer stringSerializer;
    
    public ExportResult__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType,
        boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * Must finish before any serialization call; otherwise the three delegate fields are null and
     * the first use throws NullPointerException. Registry lookup failures propagate as the
     * declared Exception.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws Exception {
        longSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.Long.class,
                longTypeQName);
        intSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                int.class,
                intTypeQName);
        stringSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.String.class,
                stringTypeQName);
    }
    
    /**
     * These values match the builder's constants of the same names. RESULT_SIZE_INDEX is not
     * passed to registerWithMemberState by any path here.
     */
    private static final int LAST_UPDATE_LOG_ID_INDEX = 0;
    
    
    private static final int RESULT_SIZE_INDEX = 1;
    
    
    private static final int XML_INDEX = 2;
    
    
    /**
     * Expects the reader on the ExportResult start tag. Each of the three children is optional,
     * but they must appear in order. For example, xml followed by lastUpdateLogId leaves
     * lastUpdateLogId unconsumed, so the END check throws.
     */
    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state,
        com.sun.xml.rpc.streaming.XMLReader reader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext context) throws java.lang.Exception {
        ExportResult instance = new ExportResult();
        ExportResult__OpenInterface__SOAPBuilder memberState = null;
        boolean memberStatePresent = false;
        
        reader.nextElementContent();
        javax.xml.namespace.QName elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(lastUpdateLogIdQName)) {
            // The long delegate returns either a Long or a pending SOAPDeserializationState. A
            // pending value is registered with the builder under LAST_UPDATE_LOG_ID_INDEX, and the
            // state it returns becomes the method's result.
            java.lang.Object value = longSerializer.deserialize(lastUpdateLogIdQName, reader, context);
            if (value instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null) {
                    memberState = new jalnotia.openinterface.ExportResult__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, value, LAST_UPDATE_LOG_ID_INDEX, memberState);
                memberStatePresent = true;
            } else {
                instance.setLastUpdateLogId((java.lang.Long)value);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(resultSizeQName)) {
            // No pending-state branch here. The Integer from the delegate is unboxed into the int
            // setter.
            instance.setResultSize((java.lang.Integer)intSerializer.deserialize(resultSizeQName, reader, context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(xmlQName)) {
            // Follows the same set-or-defer pattern as lastUpdateLogId, keyed by XML_INDEX. The
            // builder is created only if no earlier member already created it.
            java.lang.Object value = stringSerializer.deserialize(xmlQName, reader, context);
            if (value instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null) {
                    memberState = new jalnotia.openinterface.ExportResult__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, value, XML_INDEX, memberState);
                memberStatePresent = true;
            } else {
                instance.setXml((java.lang.String)value);
            }
            reader.nextElementContent();
        }
        
        // Accepts only the wrapper's END at this point, so any extra or misordered child makes
        // deserialization fail.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        // Returns the state when any member is pending, so the caller can complete the instance
        // later. Otherwise it returns the finished ExportResult.
        return memberStatePresent ? (java.lang.Object)state : (java.lang.Object)instance;
    }
    
    /**
     * Writes no attributes. The cast throws ClassCastException if obj is not an ExportResult.
     */
    public void doSerializeAttributes(java.lang.Object obj, 
        com.sun.xml.rpc.streaming.XMLWriter writer, 
        com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        ExportResult instance = (ExportResult)obj;
        
    }
    
    /**
     * Writes the three children in the order doDeserialize expects. Changing that order would make
     * the output unreadable by doDeserialize.
     */
    public void doSerializeInstance(java.lang.Object obj, 
        com.sun.xml.rpc.streaming.XMLWriter writer, 
        com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        ExportResult instance = (ExportResult)obj;
        
        longSerializer.serialize(instance.getLastUpdateLogId(), lastUpdateLogIdQName, null, writer, context);
        // The primitive resultSize is boxed because the delegate takes an Object. As a result,
        // this element is written even when the size is 0.
        intSerializer.serialize(new java.lang.Integer(instance.getResultSize()), resultSizeQName, null, writer, context);
        stringSerializer.serialize(instance.getXml(), xmlQName, null, writer, context);
    }
}
