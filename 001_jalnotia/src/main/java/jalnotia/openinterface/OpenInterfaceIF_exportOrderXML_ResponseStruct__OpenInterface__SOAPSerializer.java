/*
 * Converts the exportOrderXML response wrapper to and from SOAP-encoded XML. It writes and reads a
 * single child element, result, and hands the ExportResult value inside it to a serializer taken
 * from the type mapping registry. initialize must run before any serializing or deserializing,
 * because it fills the only member serializer field. When the nested value is still an unresolved
 * reference, deserialization returns the pending state instead of the wrapper, and a builder sets
 * the result later.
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

public class OpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {
    /**
     * Unqualified element name for the one member, used only when writing; reading accepts any
     * first child name.
     */
    private static final javax.xml.namespace.QName ns1_result_QNAME = new QName("", "result");
    private static final javax.xml.namespace.QName ns2_ExportResult_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "ExportResult");
    /**
     * Set by initialize and null until then, so calling doDeserialize or doSerializeInstance first
     * throws NullPointerException.
     */
    private CombinedSerializer ns2_myExportResult__OpenInterface__SOAPSerializer;
    /**
     * Member index given to registerWithMemberState so that a value resolved later is tied to the
     * result member.
     */
    private static final int myRESULT_INDEX = 0;
    
    public OpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        ns2_myExportResult__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.ExportResult.class, ns2_ExportResult_TYPE_QNAME);
    }
    
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OpenInterfaceIF_exportOrderXML_ResponseStruct myInstance = new jalnotia.openinterface.OpenInterfaceIF_exportOrderXML_ResponseStruct();
        javax.xml.namespace.QName elementName;
        OpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPBuilder myBuilder = null;
        boolean myTrivial = true;
        Object tmpObject = null;
        // Moves to the first child; if the wrapper is empty, the reader sits on END, the result
        // stays null and the empty instance is returned.
        reader.nextElementContent();
        if (reader.getState() == reader.START) {
            ExportResult ns2_result = null;
            // A null expected name means the first child is read as the result whatever it is
            // called.
            tmpObject = ns2_myExportResult__OpenInterface__SOAPSerializer.deserialize(null, reader, context);
            if (tmpObject instanceof SOAPDeserializationState) {
                if (myBuilder == null) {
                    myBuilder = new OpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPBuilder();
                }
                myTrivial = false;
                // The instance and builder are registered with the pending state so the result can
                // be set once the referenced value is complete; myTrivial false makes the method
                // return that state.
                state = registerWithMemberState(myInstance, state, tmpObject, myRESULT_INDEX, (OpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPBuilder)myBuilder);
            } else {
                ns2_result = (ExportResult)tmpObject;
                myInstance.setResult(ns2_result);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        // Only one child is allowed: a second child element leaves the reader on START and this
        // check throws.
        XMLReaderUtil.verifyReaderState(reader, reader.END);
        if (myTrivial) {
            return myInstance;
        }
        return state;
    }
    
    /**
     * Empty override, so the wrapper's own element name is never compared with expectedName.
     */
    protected void verifyName(XMLReader reader, javax.xml.namespace.QName expectedName) throws Exception {
    }
    
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_exportOrderXML_ResponseStruct instance = (jalnotia.openinterface.OpenInterfaceIF_exportOrderXML_ResponseStruct)obj;
    }
    
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_exportOrderXML_ResponseStruct instance = (jalnotia.openinterface.OpenInterfaceIF_exportOrderXML_ResponseStruct)obj;
        // A null result is passed unchanged to the ExportResult serializer, which decides how it
        // is written.
        ns2_myExportResult__OpenInterface__SOAPSerializer.serialize(instance.getResult(), ns1_result_QNAME, null, writer, context);
    }
}
