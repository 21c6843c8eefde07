/*
 * Reads and writes the detail part of a SOAP fault for the mail-sending operation, which carries
 * an OpenInterfaceException. initialize has to call the base initialize and then look up the
 * exception serializer. On reading, an OpenInterfaceException detail entry is deserialized with
 * that serializer and any other detail goes to the base class. When the detail is pending, a fault
 * builder is registered with the state. On writing, a detail element is produced and only
 * OpenInterfaceException objects are written inside it.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.SerializationException;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_mailSending__OpenInterface__Fault_SOAPSerializer
   extends SOAPFaultInfoSerializer
{

  private static final QName ns1_OpenInterfaceException_QNAME = new QName("http://www.jalnotia.com/wsdl", "OpenInterfaceException");

  private static final QName ns2_OpenInterfaceException_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "OpenInterfaceException");

  /**
   * The registry's serializer, which is used for reading.
   */
  private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer;

  /**
   * The innermost serializer taken from the one above, which is used for writing.
   */
  private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer;

  private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 0;

  public OpenInterfaceIF_mailSending__OpenInterface__Fault_SOAPSerializer (boolean encodeOpType, boolean isNullable) {
    super(encodeOpType, isNullable);
  }

  /**
   * The base class is initialized before the exception serializer is looked up.
   */
  public void initialize (InternalTypeMappingRegistry registry) throws Exception {
    super.initialize(registry);

    ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceException.class, ns2_OpenInterfaceException_TYPE_QNAME);
    ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer = ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.getInnermostSerializer();
  }


  /**
   * Looks only at the first detail entry. An empty detail, or a first entry with another name, is
   * handled by the base deserializeDetail(reader, context). A matching entry is deserialized and
   * every remaining entry is skipped. The result is the exception object when it is complete, or
   * the state that will finish it later.
   */
  protected Object deserializeDetail (SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context, SOAPFaultInfo instance) throws Exception {
         OpenInterfaceIF_mailSending__OpenInterface__Fault_SOAPBuilder memberBuilder = null;
         Object memberValue = null;
         boolean isComplete = true;
    reader.nextElementContent();
    if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.END)
      return deserializeDetail(reader, context);
    XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.START);
    QName detailEntryName = reader.getName();
    getType(reader);
    // The entry name has to match exactly, namespace included.
    if (detailEntryName.equals(ns1_OpenInterfaceException_QNAME)) {
        memberValue = ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer.deserialize(ns1_OpenInterfaceException_QNAME, reader, context);
      if (memberValue instanceof SOAPDeserializationState) {
        isComplete = false;
        if (memberBuilder == null)
           memberBuilder = new OpenInterfaceIF_mailSending__OpenInterface__Fault_SOAPBuilder();
        // Index 0 is the only one the fault builder's initialize acts on.
        state = registerWithMemberState(instance, state, memberValue, JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX, memberBuilder);
      }
    reader.nextElementContent();
    // Any detail entries after the first are skipped and have no effect on the result.
    skipRemainingDetailEntries(reader);
    XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
    return isComplete ? memberValue : state;
    } else
      return deserializeDetail(reader, context);
  }

  protected void serializeDetail (Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    // A null detail fails before anything is written, so no detail element is left half-written.
    if (obj == null)
      throw new SerializationException("soap.unexpectedNull");
    writer.startElement(DETAIL_QNAME);
      boolean pushedEncodingStyle = false;
      // The encoding style is pushed only when one is configured, and the flag makes sure it is
      // popped only if this method pushed it.
      if (encodingStyle != null) {
        pushedEncodingStyle = context.pushEncodingStyle(encodingStyle, writer);
      }
    // For any object that is not an OpenInterfaceException, an empty detail element is written.
    if (obj instanceof OpenInterfaceException)
      ns2_myOpenInterfaceException__OpenInterface__InterfaceSOAPSerializer_Serializer.serialize(obj, ns1_OpenInterfaceException_QNAME, null, writer, context);
    writer.endElement();
    // The pop comes after the detail element is closed, so the pushed style covers that whole
    // element.
    if (pushedEncodingStyle)
      context.popEncodingStyle();
  }

}
