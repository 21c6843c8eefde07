/*
 * Writes an importOrders request struct as SOAP-encoded XML and reads it back. initialize must run
 * first, because it fetches the member serializers for LoginInfo, String, int and boolean from the
 * type mapping registry and the other methods use them. doSerializeInstance emits the six members
 * as unqualified elements in a fixed order. doDeserialize expects that same order and reads each
 * element only when it is the next one. It returns either the finished struct or, when a
 * LoginInfo_1 or String_2 value is a pending reference, a deserialization state that completes the
 * struct later through the builder.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.streaming.XMLReaderUtil;

public class OpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPSerializer
    extends
    com.sun.xml.rpc.encoding.ObjectSerializerBase
    implements
    com.sun.xml.rpc.encoding.Initializable {
    
    /**
     * Element names carry no namespace, so the members appear as unqualified child elements; the
     * type QNames are the keys for finding the member serializers in the registry.
     */
    private static final javax.xml.namespace.QName ns1_LoginInfo_1_QNAME =
        new javax.xml.namespace.QName("", "LoginInfo_1");
    private static final javax.xml.namespace.QName ns2_LoginInfo_TYPE_QNAME =
        new javax.xml.namespace.QName(
            "http://www.jalnotia.com/types",
            "LoginInfo");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;
    
    private static final javax.xml.namespace.QName ns1_String_2_QNAME =
        new javax.xml.namespace.QName("", "String_2");
    private static final javax.xml.namespace.QName ns3_string_TYPE_QNAME =
        com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Each serializer field stays null until initialize runs, so serializing or deserializing
     * before that fails with a NullPointerException at the first member.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
    
    private static final javax.xml.namespace.QName ns1_int_3_QNAME =
        new javax.xml.namespace.QName("", "int_3");
    private static final javax.xml.namespace.QName ns3_int_TYPE_QNAME =
        com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_INT;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3__int__int_Int_Serializer;
    
    private static final javax.xml.namespace.QName ns1_boolean_4_QNAME =
        new javax.xml.namespace.QName("", "boolean_4");
    private static final javax.xml.namespace.QName ns3_boolean_TYPE_QNAME =
        com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_BOOLEAN;
    /**
     * One boolean serializer is shared by all three boolean members, so boolean_5 and boolean_6
     * below need only element names.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3__boolean__boolean_Boolean_Serializer;
    
    private static final javax.xml.namespace.QName ns1_boolean_5_QNAME =
        new javax.xml.namespace.QName("", "boolean_5");
    
    private static final javax.xml.namespace.QName ns1_boolean_6_QNAME =
        new javax.xml.namespace.QName("", "boolean_6");
    
    /**
     * Member indices used when a pending value is registered with the builder; they must equal the
     * builder's constants so that setMember writes the right field.
     */
    private static final int myLOGININFO_1_INDEX = 0;
    private static final int mySTRING_2_INDEX = 1;
    private static final int myINT_3_INDEX = 2;
    private static final int myBOOLEAN_4_INDEX = 3;
    private static final int myBOOLEAN_5_INDEX = 4;
    private static final int myBOOLEAN_6_INDEX = 5;
    
    public OpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPSerializer(
        javax.xml.namespace.QName type,
        boolean encodeType,
        boolean isNullable,
        java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * Each lookup is keyed by the SOAP encoding style URI, the Java class and the XML type QName,
     * and the result is cast to CombinedSerializer, so a registry entry of another kind fails here
     * with a ClassCastException.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry)
        throws Exception {
        ns2_myLoginInfo__OpenInterface__SOAPSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.LoginInfo.class,
                ns2_LoginInfo_TYPE_QNAME);
        ns3_myns3_string__java_lang_String_String_Serializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.String.class,
                ns3_string_TYPE_QNAME);
        ns3_myns3__int__int_Int_Serializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                int.class,
                ns3_int_TYPE_QNAME);
        ns3_myns3__boolean__boolean_Boolean_Serializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                boolean.class,
                ns3_boolean_TYPE_QNAME);
    }
    
    public java.lang.Object doDeserialize(
        com.sun.xml.rpc.encoding.SOAPDeserializationState state,
        com.sun.xml.rpc.streaming.XMLReader reader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext context)
        throws Exception {
        
        // Starts from a blank struct, so any element not found in the stream leaves its member at
        // null, 0 or false.
        jalnotia.openinterface.OpenInterfaceIF_importOrders_RequestStruct instance =
            new jalnotia.openinterface.OpenInterfaceIF_importOrders_RequestStruct();
        java.lang.Object member = null;
        javax.xml.namespace.QName elementName;
        // The builder is created lazily and only once, and both object members share it, so the
        // member index is what tells it which field a resolved value belongs in.
        jalnotia.openinterface.OpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPBuilder memberState =
            null;
        // Stays true while every object member has been set directly; a single pending reference
        // turns it false, and the state is then returned instead of the struct.
        boolean isComplete = true;
        
        // Moves from the struct's start tag to its first child; each later step reads the current
        // element's name and state before deciding.
        reader.nextElementContent();
        elementName = reader.getName();
        // The match needs both a start tag and the exact unqualified name, so a missing
        // LoginInfo_1 skips this block without consuming anything, and the same element is then
        // tested against String_2.
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START
            && elementName.equals(ns1_LoginInfo_1_QNAME)) {
            
            member =
                ns2_myLoginInfo__OpenInterface__SOAPSerializer.deserialize(
                    ns1_LoginInfo_1_QNAME,
                    reader,
                    context);
            
            // a pending reference is resolved later through the builder
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null)
                    memberState =
                        new jalnotia.openinterface.OpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPBuilder();
                // registerWithMemberState is inherited from ObjectSerializerBase; the state it
                // returns replaces the incoming one, and that replaced state is what the method
                // returns at the end.
                state =
                    registerWithMemberState(
                        instance,
                        state,
                        member,
                        myLOGININFO_1_INDEX,
                        memberState);
                isComplete = false;
                
            } else {
                instance.setLoginInfo_1(
                    (jalnotia.openinterface.LoginInfo)member);
            }
            // Advances only after the member was consumed, which leaves the reader on the next
            // sibling for the following check.
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START
            && elementName.equals(ns1_String_2_QNAME)) {
            
            member =
                ns3_myns3_string__java_lang_String_String_Serializer.deserialize(
                    ns1_String_2_QNAME,
                    reader,
                    context);
            
            // Same deferred handling as for LoginInfo_1, reusing the same builder with the
            // String_2 index.
            if (member instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null)
                    memberState =
                        new jalnotia.openinterface.OpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPBuilder();
                state =
                    registerWithMemberState(
                        instance,
                        state,
                        member,
                        mySTRING_2_INDEX,
                        memberState);
                isComplete = false;
                
            } else {
                instance.setString_2((java.lang.String)member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START
            && elementName.equals(ns1_int_3_QNAME)) {
            
            // The result is cast straight to Integer and unboxed, with no pending-reference
            // branch; this matches the builder, which rejects indices 2 to 5.
            instance.setInt_3(
                ((java
                    .lang
                    .Integer)ns3_myns3__int__int_Int_Serializer
                    .deserialize(
                        ns1_int_3_QNAME,
                    reader,
                    context))
                    .intValue());
            
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START
            && elementName.equals(ns1_boolean_4_QNAME)) {
            
            // The three boolean members follow the same pattern with the shared boolean
            // serializer, and each value is unboxed at once.
            instance.setBoolean_4(
                ((java
                    .lang
                    .Boolean)ns3_myns3__boolean__boolean_Boolean_Serializer
                    .deserialize(
                        ns1_boolean_4_QNAME,
                    reader,
                    context))
                    .booleanValue());
            
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START
            && elementName.equals(ns1_boolean_5_QNAME)) {
            
            instance.setBoolean_5(
                ((java
                    .lang
                    .Boolean)ns3_myns3__boolean__boolean_Boolean_Serializer
                    .deserialize(
                        ns1_boolean_5_QNAME,
                    reader,
                    context))
                    .booleanValue());
            
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START
            && elementName.equals(ns1_boolean_6_QNAME)) {
            
            instance.setBoolean_6(
                ((java
                    .lang
                    .Boolean)ns3_myns3__boolean__boolean_Boolean_Serializer
                    .deserialize(
                        ns1_boolean_6_QNAME,
                    reader,
                    context))
                    .booleanValue());
            
            reader.nextElementContent();
        }
        // Each element is tested only once and in a fixed order, so an element out of place stops
        // the walk. For example, boolean_4 before int_3 skips int_3 and reads boolean_4; the
        // reader then rests on int_3's start tag, which neither boolean_5 nor boolean_6 matches,
        // and this check fails instead of reaching the END tag.
        XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        // A complete struct is returned as is; otherwise the state is returned in its place, and
        // that state was handed the struct and the builder when the members were registered above.
        if (isComplete)
            return instance;
        return state;
    }
    
    /**
     * Writes no attributes; the cast only makes a non-struct argument fail with a
     * ClassCastException.
     */
    public void doSerializeAttributes(
        java.lang.Object obj,
        com.sun.xml.rpc.streaming.XMLWriter writer,
        com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importOrders_RequestStruct instance =
            (jalnotia.openinterface.OpenInterfaceIF_importOrders_RequestStruct)obj;
        
    }
    
    /**
     * Emits all six members every time, in the order doDeserialize expects, so a null LoginInfo_1
     * or String_2 is still passed to its serializer rather than skipped.
     */
    public void doSerializeInstance(
        java.lang.Object obj,
        com.sun.xml.rpc.streaming.XMLWriter writer,
        com.sun.xml.rpc.encoding.SOAPSerializationContext context)
        throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importOrders_RequestStruct instance =
            (jalnotia.openinterface.OpenInterfaceIF_importOrders_RequestStruct)obj;
        
        ns2_myLoginInfo__OpenInterface__SOAPSerializer.serialize(
            instance.getLoginInfo_1(),
            ns1_LoginInfo_1_QNAME,
            null,
            writer,
            context);
        
        ns3_myns3_string__java_lang_String_String_Serializer.serialize(
            instance.getString_2(),
            ns1_String_2_QNAME,
            null,
            writer,
            context);
        
        // The int and the booleans are boxed because the serializers take an Object value.
        ns3_myns3__int__int_Int_Serializer.serialize(
            new Integer(instance.getInt_3()),
            ns1_int_3_QNAME,
            null,
            writer,
            context);
        
        ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(
            new Boolean(instance.isBoolean_4()),
            ns1_boolean_4_QNAME,
            null,
            writer,
            context);
        
        ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(
            new Boolean(instance.isBoolean_5()),
            ns1_boolean_5_QNAME,
            null,
            writer,
            context);
        
        ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(
            new Boolean(instance.isBoolean_6()),
            ns1_boolean_6_QNAME,
            null,
            writer,
            context);
        
    }
    
}
