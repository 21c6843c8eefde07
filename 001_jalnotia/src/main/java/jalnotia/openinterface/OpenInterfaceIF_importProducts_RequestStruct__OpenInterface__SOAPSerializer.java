/*
 * Converts an import products request struct to and from SOAP-encoded XML as six child elements in
 * a fixed order: LoginInfo_1, String_2, int_3, arrayOfString_4, boolean_5, boolean_6. initialize
 * fetches a serializer for each member type from the registry, and both directions depend on it
 * having run. doDeserialize reads each element only when it is next in that order and sets it on a
 * new struct. Members that are not finished go to a shared builder. doSerializeInstance writes all
 * six elements every time.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;

public class OpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPSerializer
    extends com.sun.xml.rpc.encoding.ObjectSerializerBase
    implements com.sun.xml.rpc.encoding.Initializable {
    
    /**
     * Member element names are unqualified, with an empty namespace. Type names come from the
     * types namespace or from the XML Schema constants.
     */
    private static final javax.xml.namespace.QName ns1_LoginInfo_1_QNAME = new javax.xml.namespace.QName("", "LoginInfo_1");
    private static final javax.xml.namespace.QName ns2_LoginInfo_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "LoginInfo");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;
    private static final javax.xml.namespace.QName ns1_String_2_QNAME = new javax.xml.namespace.QName("", "String_2");
    private static final javax.xml.namespace.QName ns3_string_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
    private static final javax.xml.namespace.QName ns1_int_3_QNAME = new javax.xml.namespace.QName("", "int_3");
    private static final javax.xml.namespace.QName ns3_int_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_INT;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3__int__int_Int_Serializer;
    private static final javax.xml.namespace.QName ns1_arrayOfString_4_QNAME = new javax.xml.namespace.QName("", "arrayOfString_4");
    private static final javax.xml.namespace.QName ns2_ArrayOfstring_TYPE_QNAME = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "ArrayOfstring");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myns2_ArrayOfstring__String__OpenInterface_Array_SOAPSerializer1;
    private static final javax.xml.namespace.QName ns1_boolean_5_QNAME = new javax.xml.namespace.QName("", "boolean_5");
    private static final javax.xml.namespace.QName ns3_boolean_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_BOOLEAN;
    private com.sun.xml.rpc.encoding.CombinedSerializer ns3_myns3__boolean__boolean_Boolean_Serializer;
    /**
     * boolean_6 has only an element name. It reuses the boolean type and serializer of boolean_5.
     */
    private static final javax.xml.namespace.QName ns1_boolean_6_QNAME = new javax.xml.namespace.QName("", "boolean_6");
    
    /**
     * Indexes passed to registerWithMemberState. They must match the cases in the builder's
     * setMember, which accepts 0, 1 and 3.
     */
    private static final int myLOGININFO_1_INDEX = 0;
    private static final int mySTRING_2_INDEX = 1;
    private static final int myINT_3_INDEX = 2;
    private static final int myARRAYOFSTRING_4_INDEX = 3;
    private static final int myBOOLEAN_5_INDEX = 4;
    private static final int myBOOLEAN_6_INDEX = 5;
    
    public OpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * int and boolean are looked up by their primitive classes, and String[] by the ArrayOfstring
     * type.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry)
        throws Exception {
        ns2_myLoginInfo__OpenInterface__SOAPSerializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.LoginInfo.class, ns2_LoginInfo_TYPE_QNAME);
        ns3_myns3_string__java_lang_String_String_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns3_string_TYPE_QNAME);
        ns3_myns3__int__int_Int_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", int.class, ns3_int_TYPE_QNAME);
        ns2_myns2_ArrayOfstring__String__OpenInterface_Array_SOAPSerializer1 = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String[].class, ns2_ArrayOfstring_TYPE_QNAME);
        ns3_myns3__boolean__boolean_Boolean_Serializer = (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", boolean.class, ns3_boolean_TYPE_QNAME);
    }
    
    /**
     * Returns the filled struct when every member finished, or the deserialization state when at
     * least one member was deferred. Each element is optional but the order is fixed. For example,
     * with String_2 followed by LoginInfo_1: step 1 skips, step 2 reads String_2 and leaves the
     * reader on LoginInfo_1, steps 3 to 6 skip, and the END check then throws.
     */
    public java.lang.Object doDeserialize(SOAPDeserializationState state, com.sun.xml.rpc.streaming.XMLReader reader, SOAPDeserializationContext context)
        throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct instance = new jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct();
        // Created only when the first deferred member appears, then shared by later deferred
        // members so that one builder completes the struct.
        jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPBuilder builder = null;
        boolean isComplete = true;
        
        // Moves from the struct start tag to the first child. If the struct is empty it moves to
        // the end tag, every step below is skipped, and all fields keep their defaults.
        reader.nextElementContent();
        // Sequence 1
        javax.xml.namespace.QName elementName = reader.getName();
        if ((reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) && (elementName.equals(ns1_LoginInfo_1_QNAME))) {
            java.lang.Object objMemberValue = ns2_myLoginInfo__OpenInterface__SOAPSerializer.deserialize(ns1_LoginInfo_1_QNAME, reader, context);
            // A SOAPDeserializationState means LoginInfo is not finished yet. It is registered
            // under index 0 so the builder can set it later, and isComplete becomes false.
            if (objMemberValue instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, objMemberValue, myLOGININFO_1_INDEX, builder);
                isComplete = false;
            } else {
                instance.setLoginInfo_1((jalnotia.openinterface.LoginInfo) objMemberValue);
            }
            // Advancing after each member that is read leaves the reader on the next sibling,
            // ready for the following step's name check.
            reader.nextElementContent();
        }
        // Sequence 2
        javax.xml.namespace.QName elementName0 = reader.getName();
        if ((reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) && (elementName0.equals(ns1_String_2_QNAME))) {
            java.lang.Object objMemberValue = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_2_QNAME, reader, context);
            if (objMemberValue instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, objMemberValue, mySTRING_2_INDEX, builder);
                isComplete = false;
            } else {
                instance.setString_2((java.lang.String) objMemberValue);
            }
            reader.nextElementContent();
        }
        // Sequence 3
        javax.xml.namespace.QName elementName1 = reader.getName();
        if ((reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) && (elementName1.equals(ns1_int_3_QNAME))) {
            // The result is cast straight to Integer and unboxed. Unlike the object members above,
            // it has no deferred path.
            instance.setInt_3(((java.lang.Integer)ns3_myns3__int__int_Int_Serializer.deserialize(ns1_int_3_QNAME, reader, context)).intValue());
            reader.nextElementContent();
        }
        // Sequence 4
        javax.xml.namespace.QName elementName2 = reader.getName();
        if ((reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) && (elementName2.equals(ns1_arrayOfString_4_QNAME))) {
            java.lang.Object objMemberValue = ns2_myns2_ArrayOfstring__String__OpenInterface_Array_SOAPSerializer1.deserialize(ns1_arrayOfString_4_QNAME, reader, context);
            if (objMemberValue instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, objMemberValue, myARRAYOFSTRING_4_INDEX, builder);
                isComplete = false;
            } else {
                instance.setArrayOfString_4((java.lang.String[]) (java.lang.String[]) objMemberValue);
            }
            reader.nextElementContent();
        }
        // Sequence 5
        javax.xml.namespace.QName elementName3 = reader.getName();
        if ((reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) && (elementName3.equals(ns1_boolean_5_QNAME))) {
            instance.setBoolean_5(((java.lang.Boolean)ns3_myns3__boolean__boolean_Boolean_Serializer.deserialize(ns1_boolean_5_QNAME, reader, context)).booleanValue());
            reader.nextElementContent();
        }
        // Sequence 6
        javax.xml.namespace.QName elementName4 = reader.getName();
        if ((reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START) && (elementName4.equals(ns1_boolean_6_QNAME))) {
            instance.setBoolean_6(((java.lang.Boolean)ns3_myns3__boolean__boolean_Boolean_Serializer.deserialize(ns1_boolean_6_QNAME, reader, context)).booleanValue());
            reader.nextElementContent();
        }
        
        // Throws unless the reader is at the struct end tag. Unknown, repeated or out-of-order
        // elements left after the six steps end up here.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        // Returning the state lets the runtime finish the struct later through the builder.
        return isComplete ? instance : state;
    }
    
    /**
     * Casts obj but writes no attributes. The cast throws ClassCastException for any other object
     * type.
     */
    public void doSerializeAttributes(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct instance = (jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct)obj;
        
    }
    
    /**
     * Writes all six elements in the order doDeserialize expects, whatever their values. The
     * primitives are boxed first because the serializers take objects.
     */
    public void doSerializeInstance(java.lang.Object obj, com.sun.xml.rpc.streaming.XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct instance = (jalnotia.openinterface.OpenInterfaceIF_importProducts_RequestStruct)obj;
        
        ns2_myLoginInfo__OpenInterface__SOAPSerializer.serialize(instance.getLoginInfo_1(), ns1_LoginInfo_1_QNAME, null, writer, context);
        ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_2(), ns1_String_2_QNAME, null, writer, context);
        ns3_myns3__int__int_Int_Serializer.serialize(new java.lang.Integer(instance.getInt_3()), ns1_int_3_QNAME, null, writer, context);
        ns2_myns2_ArrayOfstring__String__OpenInterface_Array_SOAPSerializer1.serialize(instance.getArrayOfString_4(), ns1_arrayOfString_4_QNAME, null, writer, context);
        ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(new java.lang.Boolean(instance.isBoolean_5()), ns1_boolean_5_QNAME, null, writer, context);
        ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(new java.lang.Boolean(instance.isBoolean_6()), ns1_boolean_6_QNAME, null, writer, context);
    }
}
