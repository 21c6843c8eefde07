/*
 * Reads and writes the detail element of SOAP faults for this operation, turning an
 * AccessDeniedException or an OpenInterfaceException into its detail entry and back. initialize
 * looks up the two member serializers in the registry, and it must run before either direction is
 * used, because both methods call through those fields. deserializeDetail picks a serializer by
 * the name of the first child element and returns either the finished exception or a
 * SOAPDeserializationState tied to the fault builder. serializeDetail wraps the value in a detail
 * element under the encoding style it pushes. Anything not recognised goes to the inherited
 * handling.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.SerializationException;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;

public class OpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPSerializer
    extends com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer {
    
    /**
     * Element names use the wsdl namespace and the TYPE names use the types namespace. Incoming
     * elements are matched against the element names only.
     */
    private static final javax.xml.namespace.QName ns1_AccessDeniedException_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/wsdl", "AccessDeniedException");
    private static final javax.xml.namespace.QName ns2_AccessDeniedException_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "AccessDeniedException");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer;
    /**
     * Innermost serializer of the field above. serializeDetail writes with it, and the xsi:type
     * check tests whether it is an array serializer.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer;

    private static final javax.xml.namespace.QName ns1_OpenInterfaceException_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/wsdl", "OpenInterfaceException");
    private static final javax.xml.namespace.QName ns2_OpenInterfaceException_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "OpenInterfaceException");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer;

    /**
     * Member indexes passed to registerWithMemberState, so the fault builder knows which exception
     * a deferred value belongs to.
     */
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;
    
    public OpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPSerializer(boolean ignored1, boolean ignored2) {
        super(ignored1, ignored2);
    }
    
    /**
     * Each lookup keys on the SOAP encoding namespace, the Java class and the schema type. The
     * cast throws ClassCastException if the registry returns something that is not a
     * CombinedSerializer.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws Exception {
	super.initialize(registry);
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.AccessDeniedException.class, ns2_AccessDeniedException_TYPE_QNAME);
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer = ((com.sun.xml.rpc.encoding.CombinedSerializer)ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getInnermostSerializer());

        ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.OpenInterfaceException.class, ns2_OpenInterfaceException_TYPE_QNAME);
        ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer = ((com.sun.xml.rpc.encoding.CombinedSerializer)ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.getInnermostSerializer());

    }
    
    protected Object deserializeDetail(SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, SOAPDeserializationContext context, SOAPFaultInfo faultInfo) throws Exception {
       boolean isComplete = true;
       Object mem0 = null;
       Object mem1 = null;
       Object ret = null;
       Object obj = null;

	// Moves from the detail start tag to its first child. An END here means the detail element is
	// empty, so the inherited handling takes over.
	reader.nextElementContent();

        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.END) {
            return deserializeDetail(reader, context);
        }
        
	com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.START);
        javax.xml.namespace.QName elementName = reader.getName();
	javax.xml.namespace.QName xsiType = getType(reader);
        if (elementName.equals(ns1_AccessDeniedException_QNAME)) {
            // The entry is accepted when it has no xsi:type, names the serializer's own XML type,
            // or is a SOAP-ENC Array read by an array serializer. Any other xsi:type drops control
            // to the inherited handling at the end of the method.
            if ((xsiType == null) || (xsiType.equals(ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getXmlType())) || ((ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer instanceof com.sun.xml.rpc.encoding.ArraySerializerBase) && (xsiType.equals(com.sun.xml.rpc.encoding.soap.SOAPConstants.QNAME_ENCODING_ARRAY)))) {
                Object objMemberValue = ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.deserialize(ns1_AccessDeniedException_QNAME, reader, context);
                // A SOAPDeserializationState means the value is not finished yet. It is registered
                // against faultInfo with a new fault builder and index 0, and the state is
                // returned instead of the object.
                if (objMemberValue instanceof SOAPDeserializationState) {
                    state = registerWithMemberState(faultInfo, state, objMemberValue, JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX, new OpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPBuilder());
                    isComplete = false;
                } else {
                    ret = objMemberValue;
                }

                // Steps past the entry and discards any further detail children, then requires the
                // reader to be on the detail end tag; otherwise this throws.
                reader.nextElementContent();
                skipRemainingDetailEntries(reader);
                com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
                return isComplete ? ret : state;
            } 
             
        }
        else if (elementName.equals(ns1_OpenInterfaceException_QNAME)) {
            // Unlike the branch above, this one makes no xsi:type check.
            Object objMemberValue = ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.deserialize(ns1_OpenInterfaceException_QNAME, reader, context);
            if (objMemberValue instanceof SOAPDeserializationState) {
                state = registerWithMemberState(faultInfo, state, objMemberValue, JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX, new OpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPBuilder());
                isComplete = false;
            } else {
                ret = objMemberValue;
            }

            reader.nextElementContent();
            skipRemainingDetailEntries(reader);
            com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
            return isComplete ? ret : state;
        }

	// Reached for an unknown element name, or for an AccessDeniedException entry whose xsi:type
	// failed the check.
	return deserializeDetail(reader, context);
    }
    
    protected void serializeDetail(Object detail, com.sun.xml.rpc.streaming.XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
    	if (detail == null) {
	    throw new SerializationException("soap.unexpectedNull");
    	}
	writer.startElement(DETAIL_QNAME);
        // The style is popped after the element closes only if the push returned true.
        boolean pushedEncodingStyle = false;
        if (encodingStyle != null) {
            pushedEncodingStyle = context.pushEncodingStyle(encodingStyle, writer);
        }
 
       // The AccessDeniedException test runs first, so an object of both types is written as
       // AccessDeniedException. A detail of neither type produces an empty detail element.
       if (detail instanceof jalnotia.openinterface.AccessDeniedException) {
            ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer.serialize(detail, ns1_AccessDeniedException_QNAME, null, writer, context);
        }
        else if (detail instanceof jalnotia.openinterface.OpenInterfaceException) {
            ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer.serialize(detail, ns1_OpenInterfaceException_QNAME, null, writer, context);
        }
        writer.endElement();

        if (pushedEncodingStyle) {
            context.popEncodingStyle();
        }
    }
}
