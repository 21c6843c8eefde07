/*
 * Reads and writes the detail element of SOAP faults raised by importCustomers, mapping its entry
 * to an AccessDeniedException or an OpenInterfaceException. initialize fetches each exception's
 * registered serializer and the innermost serializer it wraps. Reading uses the outer serializers,
 * while writing uses the innermost ones. Detail entries that are empty, unknown or of an
 * unexpected type go to the base class's generic deserializeDetail. A detail entry that is a
 * pending reference is completed later through the fault SOAPBuilder.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.ArraySerializerBase;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.SerializationException;
import com.sun.xml.rpc.encoding.soap.SOAPConstants;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPSerializer extends SOAPFaultInfoSerializer {
    
    private static final QName ns1_AccessDeniedException_QNAME = new QName("http://www.jalnotia.com/wsdl", "AccessDeniedException");
    private static final QName ns2_AccessDeniedException_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "AccessDeniedException");
    private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer;
    private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer;
    private static final QName ns1_OpenInterfaceException_QNAME = new QName("http://www.jalnotia.com/wsdl", "OpenInterfaceException");
    private static final QName ns2_OpenInterfaceException_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "OpenInterfaceException");
    private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer;
    private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer;
    
    /**
     * These indices reach the fault builder through registerWithMemberState, which handles both
     * the same way.
     */
    private final static int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    
    private final static int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
    
    public OpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPSerializer(boolean encodeType, boolean isNullable ) {
        super(encodeType, isNullable);
    }
    
    /**
     * The innermost serializers are kept separately because serializeDetail writes through them
     * rather than through the registry entries.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        super.initialize(registry);
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.AccessDeniedException.class, ns2_AccessDeniedException_TYPE_QNAME);
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer = (CombinedSerializer)ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getInnermostSerializer();
        ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.OpenInterfaceException.class, ns2_OpenInterfaceException_TYPE_QNAME);
        ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer = (CombinedSerializer)ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.getInnermostSerializer();
    }
    
    protected Object deserializeDetail(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context, SOAPFaultInfo instance) throws Exception {
        boolean isComplete = true;
        Object member = null;
        SOAPDeserializationState memberState = null;
        Object detail = null;
        reader.nextElementContent();
        // An empty detail element puts the reader straight on END, so the generic base handling is
        // used instead.
        if (reader.getState() == XMLReader.END) {
            return deserializeDetail(reader, context);
        }
        XMLReaderUtil.verifyReaderState(reader, XMLReader.START);
        QName name = reader.getName();
        QName type = getType(reader);
        // An AccessDeniedException entry is decoded here only if its declared type is absent,
        // equals this serializer's XML type, or is a SOAP-encoded array while the inner serializer
        // handles arrays. Any other declared type falls back to the generic reader.
        if (name.equals(ns1_AccessDeniedException_QNAME)) {
            if (type == null || type.equals(ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getXmlType()) || (ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer instanceof ArraySerializerBase && type.equals(SOAPConstants.QNAME_ENCODING_ARRAY))) {
                member = ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.deserialize(ns1_AccessDeniedException_QNAME, reader, context);
                if (member instanceof SOAPDeserializationState) {
                    // A pending reference registers the fault with a fresh builder carrying index
                    // 0, so the detail is set on the fault once it is resolved.
                    memberState = registerWithMemberState(instance, state, member, JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX, new OpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPBuilder());
                    isComplete = false;
                } else {
                    detail = member;
                }
            } else {
                return deserializeDetail(reader, context);
            }
        } else if (name.equals(ns1_OpenInterfaceException_QNAME)) {
            member = ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.deserialize(ns1_OpenInterfaceException_QNAME, reader, context);
            if (member instanceof SOAPDeserializationState) {
                memberState = registerWithMemberState(instance, state, member, JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX, new OpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPBuilder());
                isComplete = false;
            } else {
                detail = member;
            }
        } else {
            return deserializeDetail(reader, context);
        }
        // Only the first detail entry is interpreted. The rest are skipped so that the reader ends
        // on the detail's END tag.
        reader.nextElementContent();
        skipRemainingDetailEntries(reader);
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        return isComplete ? detail : memberState;
    }
    
    protected void serializeDetail(Object instance, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        // A null detail is rejected before any element is written.
        if (instance == null) {
            throw new SerializationException("soap.unexpectedNull");
        }
        writer.startElement(DETAIL_QNAME);
        boolean popEncoding = false;
        // The encoding style is pushed only when one is set, and it is popped after the detail
        // element closes, only if the push reported a change.
        if (encodingStyle != null) {
            popEncoding = context.pushEncodingStyle(encodingStyle, writer);
        }
        // AccessDeniedException is tested first, so an object of both types is written as
        // AccessDeniedException. An object of neither type yields an empty detail element.
        if (instance instanceof AccessDeniedException) {
            ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer.serialize(instance, ns1_AccessDeniedException_QNAME, null, writer, context);
        } else if (instance instanceof OpenInterfaceException) {
            ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer.serialize(instance, ns1_OpenInterfaceException_QNAME, null, writer, context);
        }
        writer.endElement();
        if (popEncoding) {
            context.popEncodingStyle();
        }
    }
}
