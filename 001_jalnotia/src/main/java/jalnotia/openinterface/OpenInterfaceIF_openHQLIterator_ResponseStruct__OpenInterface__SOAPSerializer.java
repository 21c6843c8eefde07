/*
 * Converts the openHQLIterator response struct, which carries one string result, to and from
 * SOAP-encoded XML. initialize fetches the string serializer from the registry and must run first.
 * doDeserialize reads at most one child element as the result and hands it to the companion
 * builder when its value is still pending. doSerializeInstance writes the value back as an element
 * named result.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {

    /**
     * Name used when writing; reading does not require it.
     */
    private final static javax.xml.namespace.QName RESULT_QNAME = new javax.xml.namespace.QName("", "result");
    private final static QName STRING_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;

    private com.sun.xml.rpc.encoding.CombinedSerializer stringSerializer;

    private final static int RESULT_INDEX = 0;

    public OpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws java.lang.Exception {
        stringSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, STRING_TYPE_QNAME);
    }

    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context)
            throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct instance = new jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct();
        java.lang.Object member;
        QName elementName;
        jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPBuilder memberBuilder;
        // Cleared only when the result is pending, which switches the return value from the struct
        // to the state.
        boolean isComplete = true;
        memberBuilder = null;

        java.lang.Object owner = instance;
        reader.nextElementContent();
        // Any start element is taken as the result, whatever its name; an empty struct leaves
        // result null and returns the struct.
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) {
            // A null name together with the empty verifyName override below lets the first child
            // have any element name.
            member = stringSerializer.deserialize(null, reader, context);
            // For a pending value, a new builder is registered at RESULT_INDEX and the state is
            // returned instead of the struct.
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(owner, state, member, RESULT_INDEX, memberBuilder);
                isComplete = false;
            } else {
                ((jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct) owner).setResult(
                    (java.lang.String) member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        // Only one child is read, so a second child element fails this end-tag check.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        if (isComplete) {
            return (java.lang.Object) instance;
        } else {
            return state;
        }
    }

    public void doSerializeAttributes(java.lang.Object instance, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct instanceValue = (jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct) instance;
    }

    public void doSerializeInstance(java.lang.Object instance, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct instanceValue = (jalnotia.openinterface.OpenInterfaceIF_openHQLIterator_ResponseStruct) instance;
        // Writes result as an element named result in the empty namespace.
        stringSerializer.serialize(instanceValue.getResult(), RESULT_QNAME, null, writer, context);
    }

    // Element names are not checked when reading this struct.
    protected void verifyName(com.sun.xml.rpc.streaming.XMLReader reader, QName expectedName) throws java.lang.Exception {
    }
}
