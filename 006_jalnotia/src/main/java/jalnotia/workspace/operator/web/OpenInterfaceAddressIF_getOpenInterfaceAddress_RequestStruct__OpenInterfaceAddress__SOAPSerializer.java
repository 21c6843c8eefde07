/*
 * Converts the getOpenInterfaceAddress request struct to and from its SOAP 1.1 encoded form, which
 * holds one string member named String_1. initialize must run first, because it looks up the
 * string serializer that both doDeserialize and doSerializeInstance hand their work to; without it
 * those calls fail on a null field. When reading, a member whose value cannot be resolved yet is
 * passed to a builder through registerWithMemberState. The pending state is then returned in place
 * of the struct.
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

public class OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPSerializer extends ObjectSerializerBase implements Initializable {
  /**
   * Element name with an empty namespace, used both to recognise the member when reading and to
   * name it when writing.
   */
  private static final QName ns1_String_1_QNAME = new QName("", "String_1");
  private static final QName ns2_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
  private CombinedSerializer ns2_myns2_string__java_lang_String_String_Serializer;
  /**
   * Position of String_1 among the struct's members, passed to registerWithMemberState so the
   * builder knows which member to fill later.
   */
  private static final int mySTRING_1_INDEX = 0;
  
  public OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) { 
    super(type, encodeType, isNullable, encodingStyle);
  }
  
  public void initialize(InternalTypeMappingRegistry registry)
    throws Exception {
    ns2_myns2_string__java_lang_String_String_Serializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns2_string_TYPE_QNAME);
  }
  
  public Object doDeserialize(SOAPDeserializationState state, XMLReader reader,
                              SOAPDeserializationContext context) throws Exception  {
    OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct instance = (OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct) new OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct();
    OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPBuilder instanceBuilder = null;
    boolean memberOK = true;
    QName elementName;
    Object memberValue;
    // Moves past the struct's own start tag to its first child or to its end tag.
    reader.nextElementContent();
    elementName = reader.getName();
    // The member is optional: if the next item is not a String_1 start tag, the struct keeps its
    // default value and the check below expects the end tag.
    if (reader.getState() == XMLReader.START &&
          elementName.equals(ns1_String_1_QNAME)) {
      memberValue = ns2_myns2_string__java_lang_String_String_Serializer.deserialize(ns1_String_1_QNAME, reader, context);
      // A state object instead of a string means the value is not available yet; the builder is
      // created once, and the struct is returned only after the member is set.
      if (memberValue instanceof SOAPDeserializationState) {
        if (instanceBuilder == null) {
          instanceBuilder = (OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPBuilder) new OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPBuilder();
        }
        state = registerWithMemberState(instance, state, memberValue, mySTRING_1_INDEX, instanceBuilder);
        memberOK = false;
      } else {
        instance.setString_1((String)memberValue);
      }
      reader.nextElementContent();
    }
    // An extra or unknown child element leaves the reader off the end tag, so this check fails the
    // read.
    XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
    // Callers get either the finished struct or the state to resolve later.
    return memberOK ? instance : (Object)state;
  }
  
  /**
   * The struct has no attributes, so nothing is written here.
   */
  public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct instance = (OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct)obj;
  }
  
  public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct instance = (OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct)obj;
    // The member is written with a null callback argument; a null value is passed on to the string
    // serializer as it is.
    ns2_myns2_string__java_lang_String_String_Serializer.serialize(instance.getString_1(), ns1_String_1_QNAME, null, writer, context);
  }
}
