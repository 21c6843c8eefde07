/*
 * Converts a getVersion response struct to and from SOAP-encoded XML that holds one result element
 * of schema type xsd:double. initialize must run first to fetch the double serializer from the
 * registry. Reading creates a new struct and, when a child element is present, unboxes the
 * deserialized Double into setResult. Writing boxes getResult back into a Double and hands it to
 * the same serializer.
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

public class OpenInterfaceIF_getVersion_ResponseStruct__OpenInterface__SOAPSerializer
    extends ObjectSerializerBase implements Initializable {
    private static final javax.xml.namespace.QName ns1_result_QNAME =
        new QName(
            "", "result");
    /**
     * Type QName for xsd:double taken from SchemaConstants; it is paired with the primitive
     * Double.TYPE in the registry lookup.
     */
    private static final javax.xml.namespace.QName ns3_double_TYPE_QNAME =
        SchemaConstants.QNAME_TYPE_DOUBLE;
    private CombinedSerializer ns3_myns3__double__double_Double_Serializer;

    private final static int myRESULT_INDEX = 0;

    public OpenInterfaceIF_getVersion_ResponseStruct__OpenInterface__SOAPSerializer(
            javax.xml.namespace.QName type,
            boolean encodeType,
            boolean isNullable,
            java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);

    }

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        // Looked up by the primitive double class; doDeserialize casts the returned value to
        // Double and unboxes it. The field stays null until this runs.
        ns3_myns3__double__double_Double_Serializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                Double.TYPE,
                ns3_double_TYPE_QNAME);
        
    }

    public java.lang.Object doDeserialize(
            SOAPDeserializationState state,
            XMLReader xmlReader,
            SOAPDeserializationContext context)
        throws Exception {
        OpenInterfaceIF_getVersion_ResponseStruct instance =
            new OpenInterfaceIF_getVersion_ResponseStruct();
        java.lang.Object member = null;
        javax.xml.namespace.QName elementName;
        java.lang.Object instance_onStack = 
            instance;
        java.lang.Object result = instance;
        boolean isComplete = true;
        
        xmlReader.nextElementContent();
        
        // When the struct element is empty, no result is set and the struct keeps whatever value
        // it was created with.
        if (xmlReader.getState() == XMLReader.START) {
            
            
            
            member =
                ns3_myns3__double__double_Double_Serializer.deserialize(
                    null, xmlReader, context);
            // The member is cast straight to Double with no pending-state branch, so a
            // SOAPDeserializationState or any other non-Double value throws ClassCastException,
            // and a null value throws NullPointerException.
            instance.setResult(
                ((java.lang.Double) member).doubleValue());
                
            
            // Steps past result; a second child element then fails the end-tag check below.
            xmlReader.nextElementContent();
            
            
        }
        
        elementName = xmlReader.getName();
        XMLReaderUtil.verifyReaderState(xmlReader, XMLReader.END);
        
        return isComplete ?
            instance : result;
    }

    public void doSerializeAttributes(
            java.lang.Object obj,
            XMLWriter xmlWriter,
            SOAPSerializationContext context)
        throws Exception {
        OpenInterfaceIF_getVersion_ResponseStruct instance =
            (OpenInterfaceIF_getVersion_ResponseStruct) obj;

        
    }

    public void doSerializeInstance(
            java.lang.Object obj,
            XMLWriter xmlWriter,
            SOAPSerializationContext context)
        throws Exception {
        OpenInterfaceIF_getVersion_ResponseStruct instance =
            (OpenInterfaceIF_getVersion_ResponseStruct) obj;

        
        // Boxes the primitive: for example, a result of 1.5 becomes Double 1.5 and is written as
        // an unqualified result element.
        ns3_myns3__double__double_Double_Serializer.serialize(
            new Double(instance.getResult()),
            ns1_result_QNAME,
            null,
            xmlWriter,
            context);
            
    }

    /**
     * Empty override, so the element name is not checked when reading.
     */
    protected void verifyName(XMLReader reader, QName name) throws Exception {
    }
}
