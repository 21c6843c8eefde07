/*
 * Reads and writes the detail part of exportOrderXML faults, mapping an AccessDeniedException or
 * OpenInterfaceException detail entry to the matching Java exception and back. initialize runs the
 * base class setup and then looks up one serializer per exception type together with its innermost
 * serializer. Reading picks a branch by the entry's element name, and writing picks one by the
 * object's class. Unrecognised entries go to the base class's two-argument deserializeDetail. An
 * entry whose value is still being resolved is registered with a new builder, which later copies
 * it into the SOAPFaultInfo.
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

public class OpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPSerializer extends SOAPFaultInfoSerializer {
    /**
     * Entry element names are in the wsdl namespace, while the matching type names are in the
     * types namespace.
     */
    private static final javax.xml.namespace.QName ns1_AccessDeniedException_QNAME = new QName("http://www.jalnotia.com/wsdl", "AccessDeniedException");
    private static final javax.xml.namespace.QName ns2_AccessDeniedException_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "AccessDeniedException");
    private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer;
    /**
     * Innermost serializer of the field above, used for the ArraySerializerBase test when reading
     * and to write the entry directly.
     */
    private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer;
    private static final javax.xml.namespace.QName ns3_OpenInterfaceException_QNAME = new QName("http://www.jalnotia.com/wsdl", "OpenInterfaceException");
    private static final javax.xml.namespace.QName ns4_OpenInterfaceException_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "OpenInterfaceException");
    private CombinedSerializer ns4_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer;
    private CombinedSerializer ns4_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer;
    /**
     * Same index values as in the fault builder, which relies on them to tell the two detail kinds
     * apart.
     */
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
    
    public OpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPSerializer(boolean encodeType, boolean isNullable) {
        super(encodeType, isNullable);
    }
    
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        // Base class setup runs first; the four serializer fields stay null until this method
        // finishes.
        super.initialize(registry);
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.AccessDeniedException.class, ns2_AccessDeniedException_TYPE_QNAME);
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer = ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getInnermostSerializer();
        ns4_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.OpenInterfaceException.class, ns4_OpenInterfaceException_TYPE_QNAME);
        ns4_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer = ns4_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.getInnermostSerializer();
    }
    
    protected Object deserializeDetail(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context, SOAPFaultInfo instance) throws Exception {
        javax.xml.namespace.QName elementName;
        boolean match;
        boolean myTrivial = true;
        Object tmpObject = null;
        Object myDetail = null;
        Object ns2_myAccessDeniedException__OpenInterface__Fault_SOAPBuilder = null;
        Object ns4_myOpenInterfaceException__OpenInterface__Fault_SOAPBuilder = null;
        // An empty detail element, with END right after its start, goes straight to the base class
        // handling.
        reader.nextElementContent();
        if (reader.getState() == reader.END) {
            return deserializeDetail(reader, context);
        }
        // Otherwise the reader must be on a child start element, or this throws.
        XMLReaderUtil.verifyReaderState(reader, reader.START);
        elementName = reader.getName();
        javax.xml.namespace.QName detailEntryType = getType(reader);
        if (elementName.equals(ns1_AccessDeniedException_QNAME)) {
            AccessDeniedException ns2_detail = null;
            match = false;
            // Accepted when the entry carries no type, when its type equals the
            // AccessDeniedException serializer's XML type, or when the inner serializer handles
            // arrays and the type is the SOAP-encoding Array type; an entry with any other type
            // fails the test and falls through to the base class handling at the end.
            match = detailEntryType == null || (detailEntryType.equals(ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getXmlType()) || ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer instanceof ArraySerializerBase && detailEntryType.equals(SOAPConstants.QNAME_ENCODING_ARRAY));
            if (match) {
                tmpObject = ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.deserialize(ns1_AccessDeniedException_QNAME, reader, context);
                if (tmpObject instanceof SOAPDeserializationState) {
                    myTrivial = false;
                    // The fault info is registered with a new builder so its detail is set once
                    // the reference resolves, and the method then returns the state instead of a
                    // value.
                    state = registerWithMemberState(instance, state, tmpObject, JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX, new OpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPBuilder());
                } else {
                    ns2_detail = (AccessDeniedException)tmpObject;
                    myDetail = ns2_detail;
                }
                reader.nextElementContent();
                // Only the first recognised entry is kept; any further entries are skipped so the
                // reader can end on the detail END.
                skipRemainingDetailEntries(reader);
                XMLReaderUtil.verifyReaderState(reader, reader.END);
                if (myTrivial) {
                    return myDetail;
                }
                return state;
            }
        } else {
            if (elementName.equals(ns3_OpenInterfaceException_QNAME)) {
                OpenInterfaceException ns4_detail = null;
                // In this branch the element name alone decides; the entry's type is not compared
                // as it is for AccessDeniedException.
                tmpObject = ns4_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.deserialize(ns3_OpenInterfaceException_QNAME, reader, context);
                if (tmpObject instanceof SOAPDeserializationState) {
                    myTrivial = false;
                    state = registerWithMemberState(instance, state, tmpObject, JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX, new OpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPBuilder());
                } else {
                    ns4_detail = (OpenInterfaceException)tmpObject;
                    myDetail = ns4_detail;
                }
                reader.nextElementContent();
                skipRemainingDetailEntries(reader);
                XMLReaderUtil.verifyReaderState(reader, reader.END);
                if (myTrivial) {
                    return myDetail;
                }
                return state;
            }
        }
        // Reached for an unknown element name, or for an AccessDeniedException entry whose type
        // did not match.
        return deserializeDetail(reader, context);
    }
    
    protected void serializeDetail(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        // A null detail is refused with an exception before any element is started.
        if (obj == null) {
            throw new SerializationException("soap.unexpectedNull");
        }
        writer.startElement(DETAIL_QNAME);
        boolean encodingStylePushed = false;
        // The encoding style is pushed only when one is set, and popped after the detail element
        // closes only if the push took effect.
        if (encodingStyle != null) {
            encodingStylePushed = context.pushEncodingStyle(encodingStyle, writer);
        }
        // An object of neither class is not written, which leaves an empty detail element.
        if (obj instanceof AccessDeniedException) {
            ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer.serialize(obj, ns1_AccessDeniedException_QNAME, null, writer, context);
        } else if (obj instanceof OpenInterfaceException) {
            ns4_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer.serialize(obj, ns3_OpenInterfaceException_QNAME, null, writer, context);
        }
        writer.endElement();
        if (encodingStylePushed) {
            context.popEncodingStyle();
        }
    }
}
