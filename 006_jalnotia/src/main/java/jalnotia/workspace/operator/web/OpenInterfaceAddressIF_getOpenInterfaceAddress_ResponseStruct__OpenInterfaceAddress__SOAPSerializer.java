/*
 * Converts the getOpenInterfaceAddress response struct to and from its SOAP 1.1 encoded form, with
 * one string member, result. It works like the request serializer but reads more loosely: the
 * outer element name is not checked, and the first child element is taken as result whatever its
 * name. initialize must run before reading or writing, because it supplies the string serializer
 * that both directions depend on. A result that cannot be resolved at once is registered with a
 * builder, and the pending state is returned instead of the struct.
 */
package jalnotia.workspace.operator.web;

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

public class OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPSerializer extends ObjectSerializerBase implements Initializable {
  /**
   * Name written for the member; reading does not compare elements against it.
   */
  private static final QName ns1_result_QNAME = new QName("", "result");
  private static final QName ns2_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
  private CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
  private static final int myRESULT_INDEX = 0;
  
  /**
   * Left empty so that the struct's wrapper element is accepted under any name.
   */
  protected void verifyName(XMLReader reader, QName name) throws Exception { 
  }
  
  public OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) { 
    super(type, encodeType, isNullable, encodingStyle);
  }
  
  public void initialize(InternalTypeMappingRegistry registry)
    throws Exception {
    ns2_myns2_string__java_lang_String_String_Serializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns2_string_TYPE_QNAME);
  }
  
  public Object doDeserialize(SOAPDeserializationState state, XMLReader reader,
                              SOAPDeserializationContext context) throws Exception  {
    OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct instance = (OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct) new OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct();
    OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPBuilder instanceBuilder = null;
    boolean memberOK = true;
    QName elementName;
    Object memberValue;
    reader.nextElementContent();
    // Any start tag here counts as the result, so a member with a different name is still read as
    // the result; with no child the result stays unset.
    if (reader.getState() == XMLReader.START) {
      // A null name lets the string serializer take the element without matching its name.
      memberValue = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(null, reader, context);
      // Same deferral as in the request serializer: the builder gets index 0 and fills result once
      // the referenced value is decoded.
      if (memberValue instanceof SOAPDeserializationState) {
        if (instanceBuilder == null) {
          instanceBuilder = (OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPBuilder) new OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPBuilder();
        }
        state = registerWithMemberState(instance, state, memberValue, myRESULT_INDEX, instanceBuilder);
        memberOK = false;
      } else {
        instance.setResult((String)memberValue);
      }
      reader.nextElementContent();
    }
    elementName = reader.getName();
    // A second child element makes this check fail, so the struct holds at most one member.
    XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
    return memberOK ? instance : (Object)state;
  }
  
  public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct instance = (OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct)obj;
  }
  
  public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct instance = (OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct)obj;
    // Always writes the member under the name result, even though reading accepts any name.
    ns2_myns2_string__java_lang_String_String_Serializer.serialize(instance.getResult(), ns1_result_QNAME, null, writer, context);
  }
}
