/*
 * Writes and reads the SOAP-encoded response of importOrders, which holds one ImportResult.
 * initialize must run first to fetch the ImportResult serializer from the registry.
 * doSerializeInstance writes the value as the unqualified element result. doDeserialize takes
 * whatever child element comes first and either sets it directly or, if it is a pending reference,
 * registers it with a builder and returns the deserialization state instead of the struct.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.streaming.XMLReaderUtil;

public class OpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPSerializer
    extends
    com.sun.xml.rpc.encoding.ObjectSerializerBase
    implements
    com.sun.xml.rpc.encoding.Initializable {
    
    /**
     * Used only when writing; reading does not compare names.
     */
    private static final javax.xml.namespace.QName ns1_result_QNAME =
        new javax.xml.namespace.QName("", "result");
    private static final javax.xml.namespace.QName ns2_ImportResult_TYPE_QNAME =
        new javax.xml.namespace.QName(
            "http://www.jalnotia.com/types",
            "ImportResult");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myImportResult__OpenInterface__SOAPSerializer;
    
    private static final int myRESULT_INDEX = 0;
    
    public OpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPSerializer(
        javax.xml.namespace.QName type,
        boolean encodeType,
        boolean isNullable,
        java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry)
        throws Exception {
        // Looked up by SOAP encoding style, the ImportResult class and its type QName; until this
        // runs, the serializer field is null.
        ns2_myImportResult__OpenInterface__SOAPSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.ImportResult.class,
                ns2_ImportResult_TYPE_QNAME);
    }
    
    public java.lang.Object doDeserialize(
        com.sun.xml.rpc.encoding.SOAPDeserializationState state,
        com.sun.xml.rpc.streaming.XMLReader reader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext context)
        throws Exception {
        
        jalnotia.openinterface.OpenInterfaceIF_importOrders_ResponseStruct instance =
            new jalnotia.openinterface.OpenInterfaceIF_importOrders_ResponseStruct();
        java.lang.Object member = null;
        javax.xml.namespace.QName elementName;
        jalnotia.openinterface.OpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPBuilder memberState =
            null;
        boolean isComplete = true;
        
        // Moves from the response start tag to its first child; if the response has no child, the
        // reader is already at END, the block is skipped and result stays null.
        reader.nextElementContent();
        // the result element is read regardless of its name
        if (reader.getState()
            == com.sun.xml.rpc.streaming.XMLReader.START) {
            // The serializer returns either the ImportResult itself or a deserialization state for
            // a value that is not yet available.
            member =
                ns2_myImportResult__OpenInterface__SOAPSerializer.deserialize(
                    null,
                    reader,
                    context);
            
            if (member
                instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null)
                    memberState =
                        new jalnotia.openinterface.OpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPBuilder();
                // The builder is made here on first need; the state returned by the inherited
                // registerWithMemberState replaces the incoming one and becomes the return value.
                state =
                    registerWithMemberState(
                        instance,
                        state,
                        member,
                        myRESULT_INDEX,
                        memberState);
                isComplete = false;
                
            } else {
                instance.setResult(
                    (jalnotia.openinterface.ImportResult)member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        // Only one child is read, so a second child element leaves the reader on its start tag and
        // this check fails.
        XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        if (isComplete)
            return instance;
        return state;
    }
    
    public void doSerializeAttributes(
        java.lang.Object obj,
        com.sun.xml.rpc.streaming.XMLWriter writer,
        com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importOrders_ResponseStruct instance =
            (jalnotia.openinterface.OpenInterfaceIF_importOrders_ResponseStruct)obj;
        
    }
    
    /**
     * Always writes the result element, even when getResult is null, leaving the null case to the
     * ImportResult serializer.
     */
    public void doSerializeInstance(
        java.lang.Object obj,
        com.sun.xml.rpc.streaming.XMLWriter writer,
        com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importOrders_ResponseStruct instance =
            (jalnotia.openinterface.OpenInterfaceIF_importOrders_ResponseStruct)obj;
        
        ns2_myImportResult__OpenInterface__SOAPSerializer.serialize(
            instance.getResult(),
            ns1_result_QNAME,
            null,
            writer,
            context);
        
    }
    
    /**
     * An empty override, so whatever name check the base class applies through verifyName is
     * skipped and element names are accepted as they come, in line with the nameless read above.
     */
    protected void verifyName(
        com.sun.xml.rpc.streaming.XMLReader reader,
        javax.xml.namespace.QName name)
        throws Exception {
    }
}
