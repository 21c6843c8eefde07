/*
 * Reads and writes the detail part of an exportOrders SOAP fault, where the detail holds either an
 * AccessDeniedException element or an OpenInterfaceException element. initialize runs the base
 * setup first, then looks up an encoded serializer for each exception type along with its
 * innermost serializer. On reading, the name of the detail's first child selects the serializer,
 * and a pending value is registered with a fault builder that later copies it into the
 * SOAPFaultInfo. Anything not recognised goes to the base class's generic detail handling. On
 * writing, the runtime type of the detail object decides which innermost serializer emits it
 * inside a detail element.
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

public class OpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPSerializer
    extends SOAPFaultInfoSerializer {
    /**
     * Element names use the wsdl namespace, while the matching TYPE_QNAME values use the types
     * namespace and serve only as registry lookup keys.
     */
    private static final javax.xml.namespace.QName ns1_AccessDeniedException_QNAME =
        new QName(
            "http://www.jalnotia.com/wsdl",
            "AccessDeniedException");
    private static final javax.xml.namespace.QName ns2_AccessDeniedException_TYPE_QNAME =
        new QName(
            "http://www.jalnotia.com/types",
            "AccessDeniedException");
    private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer;
    /**
     * Innermost serializer unwrapped from the one above. serializeDetail writes with it, and
     * deserializeDetail checks whether it is an array serializer.
     */
    private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer;

    private final static javax.xml.namespace.QName ns1_OpenInterfaceException_QNAME =
        new QName(
            "http://www.jalnotia.com/wsdl",
            "OpenInterfaceException");
    private final static javax.xml.namespace.QName ns2_OpenInterfaceException_TYPE_QNAME =
        new QName(
            "http://www.jalnotia.com/types",
            "OpenInterfaceException");
    private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer;
    /**
     * Same pairing for OpenInterfaceException; only this _Serializer field is used when writing.
     */
    private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer;

    /**
     * Member indexes shared with the fault builder, which applies the detail for index 0 or 1.
     */
    private final static int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    private final static int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;

    public OpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPSerializer(
            boolean encodeType,
            boolean isNullable) {
        super(encodeType, isNullable);
        
    }

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        super.initialize(registry);
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.AccessDeniedException.class,
                ns2_AccessDeniedException_TYPE_QNAME);
        
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer =
            ns2_myAccessDeniedException__OpenInterface__SOAPSerializer. 
            getInnermostSerializer();
            
        ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)
            registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.OpenInterfaceException.class,
                ns2_OpenInterfaceException_TYPE_QNAME);
        
        ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer =
            ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer. 
            getInnermostSerializer();
            
        
    }

    protected java.lang.Object deserializeDetail(
            SOAPDeserializationState state,
            XMLReader xmlReader,
            SOAPDeserializationContext context,
            SOAPFaultInfo instance)
        throws java.lang.Exception {
        QName elementName;
        boolean isComplete = true;
        java.lang.Object member;
        java.lang.Object result = null;
        // Moves into the detail element. An end tag here means an empty detail, which is left to
        // the base class's generic handling.
        xmlReader.nextElementContent();
        if (xmlReader.getState() == XMLReader.END) {
            return deserializeDetail(xmlReader, context);
        }
        // Otherwise the first detail entry must be a start tag, or reading fails.
        XMLReaderUtil.verifyReaderState(xmlReader, XMLReader.START);
        
        elementName = xmlReader.getName();
        // Declared type of the entry, null when none is given; only the AccessDeniedException
        // branch checks it.
        QName type = getType(xmlReader);
        	
        if (elementName.equals(ns1_AccessDeniedException_QNAME)) {
            // The entry is accepted when no type is given, when the type equals the registered
            // type, or when the inner serializer handles arrays and the type is SOAP-ENC Array.
            // Any other declared type skips this branch, and the entry falls through to the
            // generic handling at the end.
            if (type == null ||
                type.equals(ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getXmlType()) ||
                (ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer instanceof ArraySerializerBase &&
                    type.equals(SOAPConstants.QNAME_ENCODING_ARRAY))) {
              	
                member =
                    ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.deserialize(
                        ns1_AccessDeniedException_QNAME, xmlReader, context);
                // A still-pending exception value registers the fault with a new builder at index
                // 0. The returned state replaces the caller's state and is what this branch
                // returns.
                if (member instanceof SOAPDeserializationState) {
                    state =
                        registerWithMemberState(
                            instance,
                            state,
                            member,
                            JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX,
                            new OpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPBuilder());
                    isComplete = false;
                    
                } else {
                    result = member;	
                }
                
                // After the recognised entry, any further detail entries are skipped, and the
                // reader must end on the detail's end tag.
                xmlReader.nextElementContent();
                skipRemainingDetailEntries(xmlReader);
                XMLReaderUtil.verifyReaderState(xmlReader, XMLReader.END);
                
                // Returns the exception object when it was read in full, otherwise the
                // registration state.
                return isComplete ? result : state;
            }
        } else if (elementName.equals(ns1_OpenInterfaceException_QNAME)) {
          	
            // Unlike the first branch, no declared type check is made for OpenInterfaceException.
            member =
                ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.deserialize(
                    ns1_OpenInterfaceException_QNAME, xmlReader, context);
            if (member instanceof SOAPDeserializationState) {
                state =
                    registerWithMemberState(
                        instance,
                        state,
                        member,
                        JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX,
                        new OpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPBuilder());
                isComplete = false;
                
            } else {
                result = member;	
            }
            
            xmlReader.nextElementContent();
            skipRemainingDetailEntries(xmlReader);
            XMLReaderUtil.verifyReaderState(xmlReader, XMLReader.END);
            
            return isComplete ? result : state;
        }
        
        // Reached for an unknown element name or for a rejected AccessDeniedException type.
        return deserializeDetail(xmlReader, context);
    }

    protected void serializeDetail(
            java.lang.Object detailObject,
            XMLWriter xmlWriter,
            SOAPSerializationContext context)
        throws java.lang.Exception {
        boolean encodingStyleSet = false;
        
        // A null detail is refused with a SerializationException before any XML is written.
        if (detailObject == null) {
            throw new SerializationException("soap.unexpectedNull");
        }

        xmlWriter.startElement(DETAIL_QNAME);
        	
        // The encoding style is pushed only when one is set; the flag records whether a pop is
        // owed after the detail element closes.
        if (encodingStyle != null) {
            encodingStyleSet = context.pushEncodingStyle(encodingStyle, xmlWriter);
        }
        
        // AccessDeniedException is tested first, so an object that is an instance of both types is
        // written as AccessDeniedException. An object of neither type leaves an empty detail
        // element.
        if (detailObject instanceof jalnotia.openinterface.AccessDeniedException) {
            ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer.serialize(
                detailObject, 
                ns1_AccessDeniedException_QNAME,
                null, 
                xmlWriter,
                context);
            
        } else if (detailObject instanceof jalnotia.openinterface.OpenInterfaceException) {
            ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer.serialize(
                detailObject, 
                ns1_OpenInterfaceException_QNAME,
                null, 
                xmlWriter,
                context);
            
        }
        
        xmlWriter.endElement();
        
        // Popped after endElement, so the encoding style covers the whole detail element.
        if (encodingStyleSet) {
            context.popEncodingStyle();
        }
        	
    }
}
