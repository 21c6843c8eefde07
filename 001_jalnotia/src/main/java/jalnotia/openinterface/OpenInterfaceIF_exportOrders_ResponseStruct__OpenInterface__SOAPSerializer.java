/*
 * Reads and writes an exportOrders response struct as SOAP-encoded XML that contains one result
 * child of type ExportResult. initialize fetches the ExportResult serializer that both directions
 * delegate to, so it must be called first. When the child value is not ready, doDeserialize passes
 * the struct to a ResponseStruct builder through registerWithMemberState. That builder's setMember
 * later calls setResult for index 0, and the registration result is returned in place of the
 * struct.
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

public class OpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPSerializer
    extends ObjectSerializerBase implements Initializable {
    /**
     * Unqualified element name used when writing the member.
     */
    private static final javax.xml.namespace.QName ns1_result_QNAME =
        new QName(
            "", "result");
    /**
     * Registry key for the ExportResult serializer, in the types namespace.
     */
    private static final javax.xml.namespace.QName ns2_ExportResult_TYPE_QNAME =
        new QName(
            "http://www.jalnotia.com/types",
            "ExportResult");
    private CombinedSerializer ns2_myExportResult__OpenInterface__SOAPSerializer;

    /**
     * Same index that the builder's setMember maps to setResult.
     */
    private final static int myRESULT_INDEX = 0;

    public OpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPSerializer(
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
        OpenInterfaceIF_exportOrders_ResponseStruct instance =
            new OpenInterfaceIF_exportOrders_ResponseStruct();
        java.lang.Object member = null;
        javax.xml.namespace.QName elementName;
        java.lang.Object instance_onStack = 
            instance;
        java.lang.Object result = instance;
        boolean isComplete = true;
        OpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPBuilder builder = null;
        // Enters the struct: the reader lands on the first child, or on the end tag when there is
        // no child.
        xmlReader.nextElementContent();
        
        if (xmlReader.getState() == XMLReader.START) {
            
            
            
            // No tag name is compared here; whatever element comes first is passed to the
            // ExportResult serializer with a null name.
            member =
                ns2_myExportResult__OpenInterface__SOAPSerializer.deserialize(
                    null, xmlReader, context);
            // Pending member: the builder is created once, the struct is registered at
            // myRESULT_INDEX, the returned object becomes result, and isComplete is cleared.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder =
                        new OpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPBuilder();
                }
                result =
                    registerWithMemberState(
                        (OpenInterfaceIF_exportOrders_ResponseStruct)instance_onStack,
                        state,
                        member,
                        myRESULT_INDEX,
                        builder);
                isComplete = false;
                
                
            } else {
                // A complete member is set on the struct immediately.
                instance.setResult(
                (jalnotia.openinterface.ExportResult) member);
                
            }
            xmlReader.nextElementContent();
            
            
        }
        
        elementName = xmlReader.getName();
        // Requires the struct's end tag, so a second child element causes an error.
        XMLReaderUtil.verifyReaderState(xmlReader, XMLReader.END);
        
        // A child that is ready returns the struct itself; a pending child returns the
        // registration result instead.
        return isComplete ?
            instance : result;
    }

    /**
     * No attributes are written; the cast only enforces the argument type.
     */
    public void doSerializeAttributes(
            java.lang.Object obj,
            XMLWriter xmlWriter,
            SOAPSerializationContext context)
        throws Exception {
        OpenInterfaceIF_exportOrders_ResponseStruct instance =
            (OpenInterfaceIF_exportOrders_ResponseStruct) obj;
        
        
    }

    public void doSerializeInstance(
            java.lang.Object obj,
            XMLWriter xmlWriter,
            SOAPSerializationContext context)
        throws Exception {
        OpenInterfaceIF_exportOrders_ResponseStruct instance =
            (OpenInterfaceIF_exportOrders_ResponseStruct) obj;
        
        // Delegates the member to the ExportResult serializer under the name result, with no
        // callback.
        ns2_myExportResult__OpenInterface__SOAPSerializer.serialize(
            instance.getResult(),
            ns1_result_QNAME,
            null,
            xmlWriter,
            context);
            
    }

    /**
     * Accepts any element name by doing nothing.
     */
    protected void verifyName(XMLReader reader, QName name) throws Exception {
    }
}
