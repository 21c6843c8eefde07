/*
 * Reads and writes the empty closeIterator response as a SOAP element with no children. initialize
 * fetches no serializers, and serialization writes no child content. doDeserialize always returns
 * a new instance, because nothing ever clears isComplete.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_closeIterator_ResponseStruct__OpenInterface__SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase implements com.sun.xml.rpc.encoding.Initializable {

    public OpenInterfaceIF_closeIterator_ResponseStruct__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry)
        throws java.lang.Exception {
    }

    /**
     * After stepping into the element, the next event must be its end tag; any child element makes
     * verifyReaderState throw.
     */
    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, com.sun.xml.rpc.encoding.SOAPDeserializationContext context)
        throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_closeIterator_ResponseStruct instance = new jalnotia.openinterface.OpenInterfaceIF_closeIterator_ResponseStruct();
        boolean isComplete = true;
        reader.nextElementContent();
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        if (isComplete) {
            return instance;
        } else {
            return state;
        }
    }

    public void doSerializeAttributes(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_closeIterator_ResponseStruct instance = (jalnotia.openinterface.OpenInterfaceIF_closeIterator_ResponseStruct) obj;
    }

    public void doSerializeInstance(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws java.lang.Exception {
        jalnotia.openinterface.OpenInterfaceIF_closeIterator_ResponseStruct instance = (jalnotia.openinterface.OpenInterfaceIF_closeIterator_ResponseStruct) obj;
    }

    /**
     * Overrides the base name check with an empty body, so the response element is accepted under
     * any name.
     */
    protected void verifyName(com.sun.xml.rpc.streaming.XMLReader reader, javax.xml.namespace.QName name)
        throws java.lang.Exception {
    }
}
