/*
 * Reads and writes the importPricelist response, a struct whose one member, result, is an
 * ImportResult. initialize must run before use, since it fetches the ImportResult serializer from
 * the registry under the SOAP encoding URI. doDeserialize fills a new struct from at most one
 * child element, or returns a deserialization state when that child comes back unfinished.
 * doSerializeInstance writes the result as a child element named result.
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

public class OpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {
    
    /**
     * Unqualified element name used when writing the result member.
     */
    private static final QName ns1_result_QNAME = new QName("", "result");
    private static final QName ns2_ImportResult_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "ImportResult");
    private CombinedSerializer ns2_myImportResult__OpenInterface__SOAPSerializer;
    /**
     * Member index under which an unfinished result is registered with the builder.
     */
    private final static int myRESULT_INDEX = 0;
    
    public OpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        ns2_myImportResult__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.ImportResult.class, ns2_ImportResult_TYPE_QNAME);
    }
    
    /**
     * Takes whatever child comes first as the result, without checking its name. With no child,
     * the struct is returned as constructed.
     */
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OpenInterfaceIF_importPricelist_ResponseStruct myStruct = new OpenInterfaceIF_importPricelist_ResponseStruct();
        OpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPBuilder builder = null;
        Object member = null;
        boolean isComplete = true;
        reader.nextElementContent();
        if (reader.getState() == XMLReader.START) {
            member = ns2_myImportResult__OpenInterface__SOAPSerializer.deserialize(null, reader, context);
            // An unfinished member makes the struct incomplete: the builder, created at most once,
            // receives it as member 0, and the caller gets the state in place of the struct.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(myStruct, state, member, myRESULT_INDEX, builder);
                isComplete = false;
            } else {
                myStruct.setResult(((jalnotia.openinterface.ImportResult)member));
            }
            reader.nextElementContent();
        }
        reader.getName();
        // After the optional child the reader must be at the end of the struct, so a second child
        // makes verifyReaderState throw.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        return isComplete ? (Object)myStruct : state;
    }
    
    /**
     * Left empty, so the name of the struct's own element is never checked.
     */
    protected void verifyName(XMLReader reader, QName expectedName) throws Exception {
    }
    
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importPricelist_ResponseStruct myStruct = (jalnotia.openinterface.OpenInterfaceIF_importPricelist_ResponseStruct)obj;
    }
    
    /**
     * The ImportResult serializer receives the result even when it is null.
     */
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importPricelist_ResponseStruct myStruct = (jalnotia.openinterface.OpenInterfaceIF_importPricelist_ResponseStruct)obj;
        ns2_myImportResult__OpenInterface__SOAPSerializer.serialize(myStruct.getResult(), ns1_result_QNAME, null, writer, context);
    }
}
