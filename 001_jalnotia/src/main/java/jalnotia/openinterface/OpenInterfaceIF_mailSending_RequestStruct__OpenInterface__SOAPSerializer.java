/*
 * Converts a mail-sending request between SOAP-encoded XML and its Java struct, covering one
 * login-info member and four string members. initialize has to run first, because it looks up the
 * login-info and string serializers in the type-mapping registry. doDeserialize reads the members
 * in a fixed order and sets each one directly when its value is ready. When a value is still
 * pending, it registers the matching builder with the deserialization state and returns that state
 * in place of the object. doSerializeInstance writes the same five elements in the same order.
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

public class OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPSerializer
   extends ObjectSerializerBase
   implements Initializable
{

  /**
   * The member element names have an empty namespace, so they only match unqualified child
   * elements.
   */
  private static final javax.xml.namespace.QName ns1_LoginInfo_1_QNAME = new javax.xml.namespace.QName("", "LoginInfo_1");

  private static final javax.xml.namespace.QName ns2_LoginInfo_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "LoginInfo");

  /**
   * Stays null until initialize runs; until then both serialize and deserialize would fail on it.
   */
  private CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;

  private static final javax.xml.namespace.QName ns1_String_2_QNAME = new javax.xml.namespace.QName("", "String_2");

  private static final javax.xml.namespace.QName ns3_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;

  /**
   * One string serializer is shared by all four string members.
   */
  private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;

  private static final javax.xml.namespace.QName ns1_String_3_QNAME = new javax.xml.namespace.QName("", "String_3");

  private static final javax.xml.namespace.QName ns1_String_4_QNAME = new javax.xml.namespace.QName("", "String_4");

  private static final javax.xml.namespace.QName ns1_String_5_QNAME = new javax.xml.namespace.QName("", "String_5");

  /**
   * These indices name the members to the request builder's setMember and have to stay in step
   * with its constants.
   */
  private static final int myLOGININFO_1_INDEX = 0;
  private static final int mySTRING_2_INDEX = 1;
  private static final int mySTRING_3_INDEX = 2;
  private static final int mySTRING_4_INDEX = 3;
  private static final int mySTRING_5_INDEX = 4;

  public OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPSerializer (javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
    super(type, encodeType, isNullable, encodingStyle);
  }

  /**
   * Both lookups use the SOAP encoding style plus the Java class and XML type of the member.
   */
  public void initialize (InternalTypeMappingRegistry registry) throws Exception {
    ns2_myLoginInfo__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", LoginInfo.class, ns2_LoginInfo_TYPE_QNAME);
    ns3_myns3_string__java_lang_String_String_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, ns3_string_TYPE_QNAME);
  }

  /**
   * Each member element is optional, but the members have to appear in the fixed order
   * LoginInfo_1, String_2, String_3, String_4, String_5. A member that is missing is left at its
   * default. For an out-of-order body such as String_3 followed by String_2, String_3 is read,
   * String_2 is still current when the last checks run, and verifyReaderState throws.
   */
  public Object doDeserialize (SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
         OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPBuilder memberBuilder = null;
         Object memberValue = null;
         // Becomes false once any member is pending, which switches the return value from the
         // instance to the state.
         boolean isComplete = true;
    OpenInterfaceIF_mailSending_RequestStruct instance = new OpenInterfaceIF_mailSending_RequestStruct();
    QName elementName;
    // Moves from the struct's start tag to its first child element, or to the struct's end tag if
    // it has no children.
    reader.nextElementContent();
    elementName = reader.getName();

    // When the name does not match, the reader is not moved, so the same element is tested against
    // the next member.
    if (reader.getState() == XMLReader.START && elementName.equals(ns1_LoginInfo_1_QNAME)) {
      memberValue = ns2_myLoginInfo__OpenInterface__SOAPSerializer.deserialize(ns1_LoginInfo_1_QNAME, reader, context);
      // A SOAPDeserializationState means the member's value is not available yet, so it cannot be
      // set now.
      if (memberValue instanceof SOAPDeserializationState) {
        isComplete = false;
        // One builder is created lazily and shared by every pending member of this instance.
        if (memberBuilder == null)
           memberBuilder = new OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPBuilder();
        // The state returned here replaces the incoming one, so later members and the final return
        // use the updated state.
        state = registerWithMemberState(instance, state, memberValue, myLOGININFO_1_INDEX, memberBuilder);
      } else {
        instance.setLoginInfo_1((LoginInfo)memberValue);
      }
      // Moves past the member just read so that the next check sees the following sibling or the
      // end tag.
      reader.nextElementContent();
    }
    elementName = reader.getName();

    if (reader.getState() == XMLReader.START && elementName.equals(ns1_String_2_QNAME)) {
      memberValue = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_2_QNAME, reader, context);
      if (memberValue instanceof SOAPDeserializationState) {
        isComplete = false;
        if (memberBuilder == null)
           memberBuilder = new OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPBuilder();
        state = registerWithMemberState(instance, state, memberValue, mySTRING_2_INDEX, memberBuilder);
      } else {
        instance.setString_2((String)memberValue);
      }
      reader.nextElementContent();
    }
    elementName = reader.getName();

    if (reader.getState() == XMLReader.START && elementName.equals(ns1_String_3_QNAME)) {
      memberValue = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_3_QNAME, reader, context);
      if (memberValue instanceof SOAPDeserializationState) {
        isComplete = false;
        if (memberBuilder == null)
           memberBuilder = new OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPBuilder();
        state = registerWithMemberState(instance, state, memberValue, mySTRING_3_INDEX, memberBuilder);
      } else {
        instance.setString_3((String)memberValue);
      }
      reader.nextElementContent();
    }
    elementName = reader.getName();

    if (reader.getState() == XMLReader.START && elementName.equals(ns1_String_4_QNAME)) {
      memberValue = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_4_QNAME, reader, context);
      if (memberValue instanceof SOAPDeserializationState) {
        isComplete = false;
        if (memberBuilder == null)
           memberBuilder = new OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPBuilder();
        state = registerWithMemberState(instance, state, memberValue, mySTRING_4_INDEX, memberBuilder);
      } else {
        instance.setString_4((String)memberValue);
      }
      reader.nextElementContent();
    }
    elementName = reader.getName();

    if (reader.getState() == XMLReader.START && elementName.equals(ns1_String_5_QNAME)) {
      memberValue = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_5_QNAME, reader, context);
      if (memberValue instanceof SOAPDeserializationState) {
        isComplete = false;
        if (memberBuilder == null)
           memberBuilder = new OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPBuilder();
        state = registerWithMemberState(instance, state, memberValue, mySTRING_5_INDEX, memberBuilder);
      } else {
        instance.setString_5((String)memberValue);
      }
      reader.nextElementContent();
    }
    // Fails on any element left over, whether it is unknown, repeated or out of order.
    XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

    // The caller gets either the finished struct or the state that will complete it later.
    return isComplete ? (Object)instance : state;
  }

  /**
   * Writes no attributes; all members go out as child elements.
   */
  public void doSerializeAttributes (Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    OpenInterfaceIF_mailSending_RequestStruct instance = (OpenInterfaceIF_mailSending_RequestStruct)obj;

  }

  /**
   * Writes the members in the same order that doDeserialize expects to read them.
   */
  public void doSerializeInstance (Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
    OpenInterfaceIF_mailSending_RequestStruct instance = (OpenInterfaceIF_mailSending_RequestStruct)obj;

    ns2_myLoginInfo__OpenInterface__SOAPSerializer.serialize(instance.getLoginInfo_1(), ns1_LoginInfo_1_QNAME, null, writer, context);

    ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_2(), ns1_String_2_QNAME, null, writer, context);

    ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_3(), ns1_String_3_QNAME, null, writer, context);

    ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_4(), ns1_String_4_QNAME, null, writer, context);

    ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_5(), ns1_String_5_QNAME, null, writer, context);
  }

}
