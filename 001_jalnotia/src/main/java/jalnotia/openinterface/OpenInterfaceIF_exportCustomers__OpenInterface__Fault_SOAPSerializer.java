/*
 * Reads and writes the SOAP fault detail for the exportCustomers operation, turning a detail entry
 * named AccessDeniedException or OpenInterfaceException into the matching exception object, and
 * back again. initialize must run first, because it fetches the SOAP-encoding serializers for both
 * types from the registry, and both deserializeDetail and serializeDetail use them. Reading goes
 * through the combined serializer, which can return a pending SOAPDeserializationState; writing
 * goes through its innermost serializer. A pending detail is registered on the fault under member
 * index 0 or 1, and that state is returned instead of the detail.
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

public class OpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPSerializer extends SOAPFaultInfoSerializer {
    private static final javax.xml.namespace.QName ns1_AccessDeniedException_QNAME = new QName("http://www.jalnotia.com/wsdl", "AccessDeniedException");
    private static final javax.xml.namespace.QName ns2_AccessDeniedException_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "AccessDeniedException");
    /**
     * Combined serializer that reads the AccessDeniedException entry; the _Serializer field below
     * holds its innermost serializer, which writes it.
     */
    private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer;
    private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer;
    private static final javax.xml.namespace.QName ns1_OpenInterfaceException_QNAME = new QName("http://www.jalnotia.com/wsdl", "OpenInterfaceException");
    private static final javax.xml.namespace.QName ns2_OpenInterfaceException_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "OpenInterfaceException");
    /**
     * Same pairing for OpenInterfaceException: the combined serializer reads the entry and its
     * innermost serializer writes it.
     */
    private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer;
    private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer;
    /**
     * These indices match the literal member indices 0 and 1 passed to registerWithMemberState in
     * deserializeDetail.
     */
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;

    public OpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPSerializer(boolean ignored0, boolean ignored1) {
        super(ignored0, ignored1);
    }

    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        // Base initialization runs before the detail serializers are looked up; the four
        // serializer fields stay null until this method has run.
        super.initialize(registry);
        this.ns2_myAccessDeniedException__OpenInterface__SOAPSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", AccessDeniedException.class, ns2_AccessDeniedException_TYPE_QNAME);
        this.ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer = this.ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getInnermostSerializer();
        this.ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceException.class, ns2_OpenInterfaceException_TYPE_QNAME);
        this.ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer = this.ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.getInnermostSerializer();
    }

    /**
     * Returns the decoded exception, or a SOAPDeserializationState when the entry is not complete
     * yet; an entry this class does not recognise goes to the base class's two-argument
     * deserializeDetail.
     */
    protected Object deserializeDetail(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context, SOAPFaultInfo fault) throws Exception {
        boolean ignoredState = true;
        Object detailObj = null;
        Object detail = null;
        // Moves from the detail start tag to its first child. Reader state 2 is an end tag, which
        // means the detail element is empty, and the base class handles that case.
        reader.nextElementContent();
        if(reader.getState() == 2) {
            return this.deserializeDetail(reader, context);
        } else {
            // Anything other than a start tag here makes the check throw.
            XMLReaderUtil.verifyReaderState(reader, 1);
            javax.xml.namespace.QName elementName = reader.getName();
            javax.xml.namespace.QName type = this.getType(reader);
            if(elementName.equals(ns1_AccessDeniedException_QNAME)) {
                // The entry counts as AccessDeniedException only if it has no xsi type, has this
                // serializer's own XML type, or has the SOAP-encoded array type while the inner
                // serializer is an array serializer; any other type falls through to the base
                // handling at the end.
                if(type == null || type.equals(this.ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getXmlType()) || this.ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer instanceof ArraySerializerBase && type.equals(SOAPConstants.QNAME_ENCODING_ARRAY)) {
                    detailObj = this.ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.deserialize(ns1_AccessDeniedException_QNAME, reader, context);
                    // A SOAPDeserializationState means the object is not finished. It is
                    // registered on the fault as member 0, and ignoredState is cleared so that the
                    // state is returned instead of the detail.
                    if(detailObj instanceof SOAPDeserializationState) {
                        state = this.registerWithMemberState(fault, state, detailObj, 0, new OpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPBuilder());
                        ignoredState = false;
                    } else {
                        detail = detailObj;
                    }

                    // Steps past the entry, discards any further detail entries, then requires the
                    // reader to be on the detail end tag.
                    reader.nextElementContent();
                    this.skipRemainingDetailEntries(reader);
                    XMLReaderUtil.verifyReaderState(reader, 2);
                    return ignoredState?detail:state;
                }
            } else if(elementName.equals(ns1_OpenInterfaceException_QNAME)) {
                // Unlike the AccessDeniedException branch, this one makes no xsi type check before
                // reading.
                detailObj = this.ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.deserialize(ns1_OpenInterfaceException_QNAME, reader, context);
                if(detailObj instanceof SOAPDeserializationState) {
                    // A pending OpenInterfaceException is registered as member 1.
                    state = this.registerWithMemberState(fault, state, detailObj, 1, new OpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPBuilder());
                    ignoredState = false;
                } else {
                    detail = detailObj;
                }

                reader.nextElementContent();
                this.skipRemainingDetailEntries(reader);
                XMLReaderUtil.verifyReaderState(reader, 2);
                return ignoredState?detail:state;
            }

            // Reached only when the element is named AccessDeniedException but its type did not
            // match, or when it matches neither name.
            return this.deserializeDetail(reader, context);
        }
    }

    /**
     * Wraps the exception in a detail element; a null object is rejected with the message key
     * soap.unexpectedNull before anything is written.
     */
    protected void serializeDetail(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        if(obj == null) {
            throw new SerializationException("soap.unexpectedNull");
        } else {
            writer.startElement(DETAIL_QNAME);
            boolean encodingStyleChanged = false;
            // The encoding style is pushed only after the detail start tag is written, and it is
            // popped only if the push reported a change, so the context stack stays balanced.
            if(this.encodingStyle != null) {
                encodingStyleChanged = context.pushEncodingStyle(this.encodingStyle, writer);
            }

            // An object of neither type still produces an empty detail element.
            if(obj instanceof AccessDeniedException) {
                this.ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer.serialize(obj, ns1_AccessDeniedException_QNAME, null, writer, context);
            } else if(obj instanceof OpenInterfaceException) {
                this.ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer.serialize(obj, ns1_OpenInterfaceException_QNAME, null, writer, context);
            }

            writer.endElement();
            if(encodingStyleChanged) {
                context.popEncodingStyle();
            }

        }
    }
}
