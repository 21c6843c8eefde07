/*
 * Reads and writes the detail part of an openHQLIterator SOAP fault, mapping the
 * AccessDeniedException and OpenInterfaceException detail entries to their Java exception objects.
 * initialize sets up the base serializer and then fetches one serializer per exception type plus
 * its innermost serializer. deserializeDetail recognises the first detail entry by its element
 * name and falls back to the base class for anything else. When the value is still pending, it
 * registers that value against the fault with the fault builder. serializeDetail chooses the entry
 * by the object's Java type.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SerializationException;
import com.sun.xml.rpc.streaming.XMLReaderUtil;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPSerializer extends com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer {

    /**
     * Detail element names are in the wsdl namespace, while the XML types are in the types
     * namespace.
     */
    private final static javax.xml.namespace.QName ACCESS_DENIED_EXCEPTION_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/wsdl", "AccessDeniedException");
    private final static javax.xml.namespace.QName ACCESS_DENIED_EXCEPTION_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "AccessDeniedException");

    private com.sun.xml.rpc.encoding.CombinedSerializer accessDeniedExceptionSerializer;
    /**
     * Innermost serializers are used for writing and for the array-type check; reading goes
     * through the outer serializers.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer accessDeniedExceptionInnermostSerializer;
    private final static javax.xml.namespace.QName OPEN_INTERFACE_EXCEPTION_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/wsdl", "OpenInterfaceException");
    private final static javax.xml.namespace.QName OPEN_INTERFACE_EXCEPTION_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "OpenInterfaceException");

    private com.sun.xml.rpc.encoding.CombinedSerializer openInterfaceExceptionSerializer;
    private com.sun.xml.rpc.encoding.CombinedSerializer openInterfaceExceptionInnermostSerializer;

    public OpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPSerializer(boolean encodeType, boolean isNullable) {
        super(encodeType, isNullable);
    }

    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws java.lang.Exception {
        super.initialize(registry);
        accessDeniedExceptionSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.AccessDeniedException.class, ACCESS_DENIED_EXCEPTION_TYPE_QNAME);
        accessDeniedExceptionInnermostSerializer = accessDeniedExceptionSerializer.getInnermostSerializer();
        openInterfaceExceptionSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.OpenInterfaceException.class, OPEN_INTERFACE_EXCEPTION_TYPE_QNAME);
        openInterfaceExceptionInnermostSerializer = openInterfaceExceptionSerializer.getInnermostSerializer();
    }

    protected java.lang.Object deserializeDetail(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context,
            com.sun.xml.rpc.soap.message.SOAPFaultInfo faultInfo) throws java.lang.Exception {
        java.lang.Object member;
        QName elementName;
        QName elementType;

        jalnotia.openinterface.OpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPBuilder memberBuilder;
        boolean isComplete = true;

        member = null;
        memberBuilder = null;
        reader.nextElementContent();
        // An empty detail element is passed to the base class's two-argument deserializeDetail.
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.END) {
            return (java.lang.Object) this.deserializeDetail(reader, context);
        } else {
            // Otherwise the reader must be on a start tag, or this throws.
            XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.START);
        elementName = reader.getName();
        elementType = getType(reader);
        // The AccessDeniedException entry must match by name and have no xsi type, the
        // serializer's own XML type, or the SOAP array type when its innermost serializer handles
        // arrays. A matching name with another type fails this test. Because the next branch
        // checks only for the OpenInterfaceException name, that entry ends up in the base class.
        if (elementName.equals(ACCESS_DENIED_EXCEPTION_QNAME) &&
                (elementType == null || elementType.equals(accessDeniedExceptionSerializer.getXmlType()) ||
                        ((accessDeniedExceptionInnermostSerializer instanceof com.sun.xml.rpc.encoding.ArraySerializerBase) && elementType.equals(com.sun.xml.rpc.encoding.soap.SOAPConstants.QNAME_ENCODING_ARRAY)))) {
            member = accessDeniedExceptionSerializer.deserialize(ACCESS_DENIED_EXCEPTION_QNAME, reader, context);
            // For a pending value, a new builder is registered against faultInfo with this index,
            // so the builder later sets the fault detail; the state is returned instead of the
            // exception.
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                memberBuilder = new jalnotia.openinterface.OpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPBuilder();
                state = registerWithMemberState((java.lang.Object) faultInfo,
                                                state,
                                                member,
                                                JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX,
                                                memberBuilder);
                isComplete = false;
            }
            reader.nextElementContent();
            // Only the first recognised entry is kept; any further entries are skipped before the
            // end tag is required.
            skipRemainingDetailEntries(reader);
            XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
            if (isComplete)
                return (java.lang.Object) member;
            else
                return state;
        } else if (elementName.equals(OPEN_INTERFACE_EXCEPTION_QNAME)) {
            member = openInterfaceExceptionSerializer.deserialize(OPEN_INTERFACE_EXCEPTION_QNAME, reader, context);
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                memberBuilder = new jalnotia.openinterface.OpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPBuilder();
                state = registerWithMemberState((java.lang.Object) faultInfo,
                                                state,
                                                member,
                                                JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX,
                                                memberBuilder);
                isComplete = false;
            }
            reader.nextElementContent();
            skipRemainingDetailEntries(reader);
            XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
            if (isComplete)
                return (java.lang.Object) member;
            else
                return state;
        } else {
            // Unrecognised entries are left to the base class.
            return (java.lang.Object) this.deserializeDetail(reader, context);
        }
        }
    }

    protected void serializeDetail(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        // A null detail is rejected instead of writing an empty detail element.
        if (obj == null) {
            throw new SerializationException("soap.unexpectedNull");
        }
        writer.startElement(DETAIL_QNAME);
        boolean pushed = false;
        // Pushes this serializer's encoding style only if one is set, and pops it below only if
        // the push reported a change, so the context stays balanced.
        if (this.encodingStyle != null) {
            pushed = context.pushEncodingStyle(this.encodingStyle, writer);
        }
        // AccessDeniedException is tested first, so an object that is an instance of both types is
        // written as that entry. An object of neither type produces an empty detail element.
        if (obj instanceof jalnotia.openinterface.AccessDeniedException) {
            accessDeniedExceptionInnermostSerializer.serialize(obj, ACCESS_DENIED_EXCEPTION_QNAME, null, writer, context);
        } else if (obj instanceof jalnotia.openinterface.OpenInterfaceException) {
            openInterfaceExceptionInnermostSerializer.serialize(obj, OPEN_INTERFACE_EXCEPTION_QNAME, null, writer, context);
        }
        writer.endElement();
        if (pushed) {
            context.popEncodingStyle();
        }
    }

    /**
     * Indices shared with the fault builder's switch in initialize.
     */
    private final static int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;

    private final static int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
}
