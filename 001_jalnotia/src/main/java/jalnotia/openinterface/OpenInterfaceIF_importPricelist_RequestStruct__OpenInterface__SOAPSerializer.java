/*
 * Converts the importPricelist request struct to and from SOAP-encoded XML as the elements
 * LoginInfo_1, String_2 and int_3, in that order. initialize looks up one serializer per member
 * from the registry. doDeserialize reads the members in order and defers unresolved references to
 * the request builder. doSerializeInstance writes the three members with the same serializers.
 */
package jalnotia.openinterface;

public class OpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPSerializer
    extends com.sun.xml.rpc.encoding.ObjectSerializerBase
    implements com.sun.xml.rpc.encoding.Initializable {
    
    final private static javax.xml.namespace.QName ns1_LoginInfo_1_QNAME = new javax.xml.namespace.QName("", "LoginInfo_1");
    final private static javax.xml.namespace.QName ns2_LoginInfo_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "LoginInfo");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;
    final private static javax.xml.namespace.QName ns1_String_2_QNAME = new javax.xml.namespace.QName("", "String_2");
    final private static javax.xml.namespace.QName ns3_string_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
    final private static javax.xml.namespace.QName ns1_int_3_QNAME = new javax.xml.namespace.QName("", "int_3");
    final private static javax.xml.namespace.QName ns3_int_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_INT;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3__int__int_Int_Serializer;
    final private static int myLOGININFO_1_INDEX = 0;
    final private static int mySTRING_2_INDEX = 1;
    final private static int myINT_3_INDEX = 2;
    
    public OpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * Must run before either direction is used, since all three member serializer fields start out
     * null.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws Exception {
        ns2_myLoginInfo__OpenInterface__SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer(
        "http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.LoginInfo.class,
        ns2_LoginInfo_TYPE_QNAME);
        ns3_myns3_string__java_lang_String_String_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer(
        "http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class,
        ns3_string_TYPE_QNAME);
        ns3_myns3__int__int_Int_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer) registry.getSerializer(
        "http://schemas.xmlsoap.org/soap/encoding/", int.class,
        ns3_int_TYPE_QNAME);
    }
    
    /**
     * Reads the struct's children in a fixed order, and each element is optional. If the next
     * element does not match the expected name, that member keeps its default and reading moves on
     * to the next member.
     */
    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state,com.sun.xml.rpc.streaming.XMLReader reader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext context) throws Exception {
        OpenInterfaceIF_importPricelist_RequestStruct instance = new OpenInterfaceIF_importPricelist_RequestStruct();
        Object member = null;
        OpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPBuilder memberBuilder = null;
        boolean deserialized = true;
        
        
        
        reader.nextElementContent();
        javax.xml.namespace.QName elementName = reader.getName();
        // An END state here means the struct has no children, and every later check is skipped
        // down to the END verification.
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) {
            if (elementName.equals(ns1_LoginInfo_1_QNAME)) {
                
                member = ns2_myLoginInfo__OpenInterface__SOAPSerializer.deserialize(ns1_LoginInfo_1_QNAME, reader, context);
                // A state result means the LoginInfo refers to an element not yet read. The struct
                // is registered with one shared builder under index 0 and will be returned as
                // state rather than as the finished instance.
                if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                    if (memberBuilder == null)
                    memberBuilder = new OpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPBuilder();
                    state = registerWithMemberState(instance, state, member, myLOGININFO_1_INDEX, memberBuilder);
                    deserialized = false;
                }else{
                    instance.setLoginInfo_1((jalnotia.openinterface.LoginInfo)member);
                }
                reader.nextElementContent();
            }
        }
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) {
            if (elementName.equals(ns1_String_2_QNAME)) {
                
                member = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_2_QNAME, reader, context);
                if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                    if (memberBuilder == null)
                    memberBuilder = new OpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPBuilder();
                    state = registerWithMemberState(instance, state, member, mySTRING_2_INDEX, memberBuilder);
                    deserialized = false;
                }else{
                    instance.setString_2((java.lang.String)member);
                }
                // Moves past the String element so the next check sees the following sibling.
                reader.nextElementContent();
            }
        }
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) {
            if (elementName.equals(ns1_int_3_QNAME)) {
                
                // The int member is read directly with no deferred path; if the element is absent,
                // int_3 stays 0.
                instance.setInt_3(((Integer)ns3_myns3__int__int_Int_Serializer.deserialize(ns1_int_3_QNAME, reader, context)).intValue()
                );
                reader.nextElementContent();
            }
        }
        // Any unexpected or out-of-order element leaves the reader at START, and verifyReaderState
        // then throws.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader,com.sun.xml.rpc.streaming.XMLReader.END);
        // Returns the deserialization state if at least one member was deferred, so the caller
        // gets the instance once the references resolve.
        return deserialized? (java.lang.Object)instance: (java.lang.Object) state;
    }
    
    /**
     * The struct has no XML attributes, so nothing is written here.
     */
    public void doSerializeAttributes(java.lang.Object obj,com.sun.xml.rpc.streaming.XMLWriter writer,
        com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws Exception {
        OpenInterfaceIF_importPricelist_RequestStruct instance = (OpenInterfaceIF_importPricelist_RequestStruct)obj;
        
    }
    
    /**
     * Writes the members in the same order doDeserialize expects, and null LoginInfo or String
     * values are handed to their serializers unchanged.
     */
    public void doSerializeInstance(java.lang.Object obj,com.sun.xml.rpc.streaming.XMLWriter writer,
        com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws Exception {
        OpenInterfaceIF_importPricelist_RequestStruct instance = (OpenInterfaceIF_importPricelist_RequestStruct)obj;
        
        ns2_myLoginInfo__OpenInterface__SOAPSerializer.serialize(instance.getLoginInfo_1(),
        ns1_LoginInfo_1_QNAME, null,
        writer, context);
        ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_2(),
        ns1_String_2_QNAME, null,
        writer, context);
        // The primitive int is boxed because the registry serializer works on objects.
        ns3_myns3__int__int_Int_Serializer.serialize(new Integer(instance.getInt_3()),
        ns1_int_3_QNAME, null,
        writer, context);
    }
    
}
