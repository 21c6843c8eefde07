/*
 * Converts an exportOrders response struct to and from SOAP-encoded XML with a single child
 * element named result that holds an ExportResult. initialize must run first, because it fetches
 * the ExportResult serializer that both doDeserialize and doSerializeInstance delegate to. Reading
 * builds a fresh struct and reads at most one child. If that child is complete it is set directly.
 * If it is still pending, the struct is registered with a builder so the member can be filled in
 * later, and the registration result is returned instead of the struct.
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

import javax.xml.namespace.QName;

public class OpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPSerializer
    extends ObjectSerializerBase implements Initializable {
    /**
     * Element name for the one member; the empty namespace makes the result element unqualified.
     */
    private static final javax.xml.namespace.QName ns1_result_QNAME =
        new QName(
            "", "result");
    private static final javax.xml.namespace.QName ns2_ExportResult_TYPE_QNAME =
        new QName(
            "http://www.jalnotia.com/types",
            "ExportResult");
    /**
     * Set by initialize and null until then, so reading or writing before initialize fails on this
     * field.
     */
    private CombinedSerializer ns2_myExportResult__OpenInterface__SOAPSerializer;

    /**
     * Local index of the result member, passed to registerWithMemberState when the value arrives
     * late.
     */
    private final static int myRESULT_INDEX = 0;

    public OpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPSerializer(
            javax.xml.namespace.QName type,
            boolean encodeType,
            boolean isNullable,
            java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);

    }

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        ns2_myExportResult__OpenInterface__SOAPSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.ExportResult.class,
                ns2_ExportResult_TYPE_QNAME);
        
    }

    public java.lang.Object doDeserialize(
            SOAPDeserializationState state,
            XMLReader xmlReader,
            SOAPDeserializationContext context)
        throws Exception {
        OpenInterfaceIF_exportOrders_ResponseStruct1 instance =
            new OpenInterfaceIF_exportOrders_ResponseStruct1();
        java.lang.Object member = null;
        javax.xml.namespace.QName elementName;
        java.lang.Object instance_onStack = 
            instance;
        java.lang.Object result = instance;
        boolean isComplete = true;
        OpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPBuilder builder = null;
        // Moves from the struct's start tag to its first child, or to the end tag when the struct
        // is empty; in the empty case the struct is returned with no result set.
        xmlReader.nextElementContent();
        
        if (xmlReader.getState() == XMLReader.START) {
            
            
            
            member =
                ns2_myExportResult__OpenInterface__SOAPSerializer.deserialize(
                    null, xmlReader, context);
            // A SOAPDeserializationState means the ExportResult is not finished yet. The struct is
            // registered against it, and the object returned by registerWithMemberState replaces
            // the struct as the method's result.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder =
                        new OpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPBuilder();
                }
                result =
                    registerWithMemberState(
                        (OpenInterfaceIF_exportOrders_ResponseStruct1)instance_onStack,
                        state,
                        member,
                        myRESULT_INDEX,
                        builder);
                isComplete = false;
                
                
            } else {
                instance.setResult(
                (jalnotia.openinterface.ExportResult) member);
                
            }
            // Steps past the member, so the reader should now be on the struct's end tag.
            xmlReader.nextElementContent();
            
            
        }
        
        elementName = xmlReader.getName();
        // Fails unless the reader is at an end tag, so a second child element after result is
        // rejected.
        XMLReaderUtil.verifyReaderState(xmlReader, XMLReader.END);
        
        return isComplete ?
            instance : result;
    }

    /**
     * Writes no attributes; the cast only checks that obj is this struct type and throws
     * ClassCastException otherwise.
     */
    public void doSerializeAttributes(
            java.lang.Object obj,
            XMLWriter xmlWriter,
            SOAPSerializationContext context)
        throws Exception {
        OpenInterfaceIF_exportOrders_ResponseStruct1 instance =
            (OpenInterfaceIF_exportOrders_ResponseStruct1) obj;
        
        
    }

    public void doSerializeInstance(
            java.lang.Object obj,
            XMLWriter xmlWriter,
            SOAPSerializationContext context)
        throws Exception {
        OpenInterfaceIF_exportOrders_ResponseStruct1 instance =
            (OpenInterfaceIF_exportOrders_ResponseStruct1) obj;
        
        // Writes the ExportResult as an unqualified result element and passes no callback.
        ns2_myExportResult__OpenInterface__SOAPSerializer.serialize(
            instance.getResult(),
            ns1_result_QNAME,
            null,
            xmlWriter,
            context);
            
    }

    /**
     * Empty override, so this serializer does not check the element name it reads.
     */
    protected void verifyName(XMLReader reader, QName name) throws Exception {
    }
}
