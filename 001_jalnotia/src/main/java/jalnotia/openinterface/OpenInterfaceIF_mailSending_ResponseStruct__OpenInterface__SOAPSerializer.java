/*
 * Converts a mail-sending response between SOAP-encoded XML and a struct that holds one string
 * result. initialize looks up the string serializer, which both directions need afterwards.
 * doDeserialize takes the first child element as the result whatever its name, or registers a
 * builder with the deserialization state if that value is still pending. doSerializeInstance
 * writes the result as an element named result, and verifyName is overridden with an empty body.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPSerializer
   extends ObjectSerializerBase
   implements Initializable
{

  /**
   * The element name used for writing; reading does not compare against it.
   */
  private static final javax.xml.namespace.QName ns1_result_QNAME = new javax.xml.namespace.QName("", "result");

  private static final javax.xml.namespace.QName ns3_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;

  private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;

  private static final int myRESULT_INDEX = 0;

  public OpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPSerializer (javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
    super(type, encodeType, isNullable, encodingStyle);
  }

  public void initialize (InternalTypeMappingRegistry registry) throws Exception {
    ns3_myns3_string__java_lang_String_String_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, ns3_string_TYPE_QNAME);
  }

  /**
   * An empty response body leaves the result unset and returns the struct with nothing in it.
   */
  public Object doDeserialize (SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
         OpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPBuilder memberBuilder = null;
         Object memberValue = null;
         boolean isComplete = true;
    OpenInterfaceIF_mailSending_ResponseStruct instance = new OpenInterfaceIF_mailSending_ResponseStruct();
    QName elementName;
    reader.nextElementContent();

    // Unlike the request serializer, this does not compare names: any first child element is read
    // as the result.
    if (reader.getState() == XMLReader.START) {
      // Passing a null name means the string serializer receives no expected element name to
      // check.
      memberValue = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(null, reader, context);
      if (memberValue instanceof SOAPDeserializationState) {
        isComplete = false;
        if (memberBuilder == null)
           memberBuilder = new OpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPBuilder();
        state = registerWithMemberState(instance, state, memberValue, myRESULT_INDEX, memberBuilder);
      } else {
        instance.setResult((String)memberValue);
      }
      reader.nextElementContent();
    }
    elementName = reader.getName();

    // Any second child element makes this check fail.
    XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

    return isComplete ? (Object)instance : state;
  }

  public void doSerializeAttributes (Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    OpenInterfaceIF_mailSending_ResponseStruct instance = (OpenInterfaceIF_mailSending_ResponseStruct)obj;

  }

  public void doSerializeInstance (Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    OpenInterfaceIF_mailSending_ResponseStruct instance = (OpenInterfaceIF_mailSending_ResponseStruct)obj;

    ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getResult(), ns1_result_QNAME, null, writer, context);
  }

  /**
   * Empty, so no name check is made here on the element being read.
   */
  protected void verifyName (XMLReader reader, QName name) throws Exception {
  }
}
