/*
 * Reads and writes the detail part of a SOAP fault for the importPricelist operation, where the
 * detail carries either an AccessDeniedException or an OpenInterfaceException. initialize must run
 * first: it fetches the SOAP-encoding serializers for both exception types from the registry. When
 * reading, one of them is chosen by the detail entry's element name; when writing, by the object's
 * class. A detail value that is not yet available while reading is registered with a fault
 * builder, and the pending state is returned instead of the value. Empty or unrecognised details
 * are passed to the base class.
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

/**
 * OpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPSerializer is serializer for jalnotia.openinterface.OpenInterfaceIF#importPricelist fault.
 */
public class OpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPSerializer 
    extends SOAPFaultInfoSerializer {

        public OpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPSerializer(boolean encodeType, boolean isNullable) {
            super(encodeType, isNullable);
        }

        /**
         * Keeps two serializers per exception type. The one returned by the registry reads the
         * detail. Its innermost serializer writes the detail and is also used to test whether the
         * AccessDeniedException serializer handles arrays. Every lookup uses the SOAP encoding
         * namespace, the Java class and a type QName in the jalnotia types namespace.
         */
        public void initialize(InternalTypeMappingRegistry registry) throws Exception {
            super.initialize(registry);
            ns2_myAccessDeniedException__OpenInterface__SOAPSerializer =  (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",jalnotia.openinterface.AccessDeniedException.class, ns2_AccessDeniedException_TYPE_QNAME);
            ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer =  ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getInnermostSerializer();
            ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer =  (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",jalnotia.openinterface.OpenInterfaceException.class, ns2_OpenInterfaceException_TYPE_QNAME);
            ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer =  ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.getInnermostSerializer();
        }

        protected Object deserializeDetail(
            SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context,
            SOAPFaultInfo info)
            throws Exception {

            Object detail = null;
            QName elemName;
            QName elemType;
            boolean returned = true;

            // Steps into the detail element, so the reader sits either on its first child entry or
            // on the detail's closing tag.
            reader.nextElementContent();

            // no detail present
            if (reader.getState() == XMLReader.END) {
                return deserializeDetail(reader, context);
            }

            XMLReaderUtil.verifyReaderState(reader, XMLReader.START);

            elemName = reader.getName();
            // elemType is the declared type of the entry; null here counts as a match in the
            // AccessDeniedException test below.
            elemType = getType(reader);

            // match the detail element by name (and, for AccessDeniedException, by type)
            if (elemName.equals(ns1_AccessDeniedException_QNAME) && (elemType == null || elemType.equals(ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getXmlType()) || ((ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer instanceof ArraySerializerBase) && elemType.equals(SOAPConstants.QNAME_ENCODING_ARRAY)))) {
                // Reached when the name matches and the declared type is absent, equals the
                // registered serializer's XML type, or is the SOAP-encoding array type while the
                // innermost serializer is an array serializer. A matching name with any other type
                // falls through to the base class.
                detail = ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.deserialize(ns1_AccessDeniedException_QNAME, reader, context);
                // A SOAPDeserializationState means the value is not complete yet. The fault info
                // is registered under index 0 together with a new fault builder, and the pending
                // state is returned instead of the exception.
                if (detail instanceof SOAPDeserializationState) {
                    state = registerWithMemberState(
                                info, state, detail, JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX,
                                new OpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPBuilder());
                    returned = false;
                }

                // no more details should follow
                reader.nextElementContent();
                // Only the first matching entry becomes the detail; any further entries are
                // skipped so that the closing-tag check below can pass.
                skipRemainingDetailEntries(reader);

                // Throws unless the reader is now on the detail's closing tag.
                XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
                // returned is false only after registration, so the caller gets the pending state
                // in that case and the deserialized exception otherwise.
                return returned ? detail : state;
            } else if (elemName.equals(ns1_OpenInterfaceException_QNAME)) {
                // OpenInterfaceException is matched by element name alone; its declared type is
                // never checked.
                detail = ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.deserialize(ns1_OpenInterfaceException_QNAME, reader, context);
                if (detail instanceof SOAPDeserializationState) {
                    state = registerWithMemberState(
                                info, state, detail, JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX,
                                new OpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPBuilder());
                    returned = false;
                }

                // no more details should follow
                reader.nextElementContent();
                skipRemainingDetailEntries(reader);

                XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
                return returned ? detail : state;
            }

            // Did not match any known detail element

            detail = deserializeDetail(reader, context);
            // This is whatever the base class produced for an entry that matched neither name,
            // read from the reader position left on that entry.
            return detail;
        }

        protected void serializeDetail(
            Object obj, XMLWriter writer, SOAPSerializationContext context)
            throws Exception {

            // A null detail is rejected before anything is written.
            if (obj == null) {
                throw new SerializationException(
                    "soap.unexpectedNull");
            }

            writer.startElement(DETAIL_QNAME);

            // nsAttached records whether pushing the encoding style changed the context, so the
            // style is popped at the end only in that case and pushes and pops stay balanced.
            boolean nsAttached = false;
            if (encodingStyle != null) {
                nsAttached = context.pushEncodingStyle(
                    encodingStyle, writer);
            }

            // The classes are checked in this order, so an object that is an instance of both is
            // written as AccessDeniedException. An object of neither class yields an empty detail
            // element.
            if (obj instanceof jalnotia.openinterface.AccessDeniedException) {
                // Uses the innermost serializer and writes the entry under the wsdl-namespace
                // element name.
                ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer.serialize(obj, ns1_AccessDeniedException_QNAME, null, writer, context);
            } else if (obj instanceof jalnotia.openinterface.OpenInterfaceException) {
                ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer.serialize(obj, ns1_OpenInterfaceException_QNAME, null, writer, context);
            }

            writer.endElement();

            if( nsAttached )
                context.popEncodingStyle();
        }

        /**
         * The detail entries' element names are in the wsdl namespace, while the type names used
         * for the registry lookups are in the types namespace.
         */
        private static final QName ns1_AccessDeniedException_QNAME = new QName("http://www.jalnotia.com/wsdl","AccessDeniedException");
        private static final QName ns2_AccessDeniedException_TYPE_QNAME = new QName("http://www.jalnotia.com/types","AccessDeniedException");
        private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer;
        private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer_Serializer;
        private static final QName ns1_OpenInterfaceException_QNAME = new QName("http://www.jalnotia.com/wsdl","OpenInterfaceException");
        private static final QName ns2_OpenInterfaceException_TYPE_QNAME = new QName("http://www.jalnotia.com/types","OpenInterfaceException");
        private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer;
        private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer;

    // member index constants

    /** Member id of AccessDeniedException */
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 0;

    /** Member id of OpenInterfaceException */
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 1;

}
