/*
 * Writes and reads the SOAP fault detail for the importOrders operation, which carries either an
 * AccessDeniedException or an OpenInterfaceException. The registry passed to initialize supplies
 * one serializer per exception type. deserializeDetail then picks a serializer by the name of the
 * first detail element, and serializeDetail picks one by the runtime class of the instance. If a
 * member is only partly resolved during reading, the fault is finished later by the importOrders
 * fault builder, using the member index of that exception.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer;

public class OpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPSerializer extends SOAPFaultInfoSerializer {
    /**
     * Element names are in the wsdl namespace and XML type names are in the types namespace, so
     * each exception has two separate QNames.
     */
    final private static javax.xml.namespace.QName ns1_AccessDeniedException_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/wsdl", "AccessDeniedException");
    final private static javax.xml.namespace.QName ns2_AccessDeniedException_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "AccessDeniedException");
    /**
     * The registry serializer is kept for reading and for its XML type; the field below holds its
     * innermost serializer, which is used for writing and for the array check.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer;
    final private static javax.xml.namespace.QName ns1_OpenInterfaceException_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/wsdl", "OpenInterfaceException");
    final private static javax.xml.namespace.QName ns2_OpenInterfaceException_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "OpenInterfaceException");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer;
    /**
     * These indices must match the member ids passed to registerWithMemberState and the index
     * constants in the fault builder.
     */
    final private static int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    final private static int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
    
    
    public OpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPSerializer(boolean encodeType, boolean isNullable) {
        super(encodeType, isNullable);
    }
    
    /**
     * Must run before any serialize or deserialize call, because it fills all four serializer
     * fields, and both methods dereference them without a null check.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws Exception {
        super.initialize(registry);
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer(
        "http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.AccessDeniedException.class,
        ns2_AccessDeniedException_TYPE_QNAME);
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer = ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getInnermostSerializer();
        ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer(
        "http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.OpenInterfaceException.class,
        ns2_OpenInterfaceException_TYPE_QNAME);
        ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer = ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.getInnermostSerializer();
    }
    
    /**
     * Returns the decoded exception, or the deserialization state when a member is still
     * unresolved. Any element other than the two known exceptions, or an AccessDeniedException
     * with a mismatched type, goes to the superclass's two-argument deserializeDetail.
     */
    protected java.lang.Object deserializeDetail(
        com.sun.xml.rpc.encoding.SOAPDeserializationState state,
        com.sun.xml.rpc.streaming.XMLReader reader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext context,
        com.sun.xml.rpc.soap.message.SOAPFaultInfo faultInfo)
        throws Exception {
        boolean registered = false;
        Object value = null;
        Object member = null;
        // Moves to the first child of the detail element; an END state here means the detail is
        // empty.
        reader.nextElementContent();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.END) {
            return deserializeDetail(reader, context);
        }
        
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader,com.sun.xml.rpc.streaming.XMLReader.START);
        
        javax.xml.namespace.QName elementName = reader.getName();
        // The type is null when the element carries no explicit type, and a null type is accepted
        // below as a match.
        javax.xml.namespace.QName elementType = getType(reader);
        
        if (elementName.equals(ns1_AccessDeniedException_QNAME)) {
            // Accepts a missing type, the serializer's own XML type, or a SOAP-encoded array type
            // when the innermost serializer is an array serializer; other types skip this block.
            if ((elementType == null) ||
            elementType.equals(ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getXmlType()) ||
            (ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer instanceof com.sun.xml.rpc.encoding.ArraySerializerBase) &&
            elementType.equals(
            com.sun.xml.rpc.encoding.soap.SOAPConstants.QNAME_ENCODING_ARRAY)) {
                member = ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.deserialize(ns1_AccessDeniedException_QNAME,reader, context);
                // A state result means the value depends on a reference not yet read, so the fault
                // is registered to be completed later with member index 0.
                if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                    state = registerWithMemberState(faultInfo, state, member, 0, new OpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPBuilder());
                    registered = true;
                }else{
                    value = member;
                }
                
                
                // Steps past the element just read; any further detail entries are skipped, and
                // the reader must then be at the closing detail tag or verifyReaderState throws.
                reader.nextElementContent();
                
                skipRemainingDetailEntries(reader);
                com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader,com.sun.xml.rpc.streaming.XMLReader.END);
                return registered? state: value;
            }
        } else if(elementName.equals(ns1_OpenInterfaceException_QNAME)){
            member = ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.deserialize(ns1_OpenInterfaceException_QNAME,reader, context);
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                state = registerWithMemberState(faultInfo, state, member, 1, new OpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPBuilder());
                registered = true;
            }else{
                value = member;
            }
            
            
            reader.nextElementContent();
            
            skipRemainingDetailEntries(reader);
            com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader,com.sun.xml.rpc.streaming.XMLReader.END);
            return registered? state: value;
        }
        
        // Unrecognized detail entries fall back to the generic handling.
        return deserializeDetail(reader, context);
    }
    
    
    protected void serializeDetail(
        Object instance,
        com.sun.xml.rpc.streaming.XMLWriter writer,
        com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws Exception  {
        
        // A null fault detail cannot be written and raises a SerializationException.
        if (instance == null) {
            throw new com.sun.xml.rpc.encoding.SerializationException("soap.unexpectedNull");
        }
        
        writer.startElement(DETAIL_QNAME);
        boolean pushedEncodingStyle = false;
        // The encoding style is pushed only when one is set, and the flag records whether the push
        // took effect so the pop below stays balanced.
        if (encodingStyle != null){
            pushedEncodingStyle = context.pushEncodingStyle(encodingStyle, writer);
        }
        
        
        // AccessDeniedException is tested first. An instance of neither class still produces an
        // empty detail element.
        if (instance instanceof jalnotia.openinterface.AccessDeniedException) {
            ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer.serialize(instance, ns1_AccessDeniedException_QNAME, null, writer, context);
        }else if (instance instanceof jalnotia.openinterface.OpenInterfaceException) {
            ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer.serialize(instance, ns1_OpenInterfaceException_QNAME, null, writer, context);
        }
        
        writer.endElement();
        
        // Pops only what was pushed above, after the detail element has been closed.
        if (pushedEncodingStyle) {
            context.popEncodingStyle();
        }
        
    }
}
