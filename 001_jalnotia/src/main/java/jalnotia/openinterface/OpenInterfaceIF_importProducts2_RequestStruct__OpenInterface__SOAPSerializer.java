/*
 * Converts an importProducts2 request struct to and from SOAP-encoded XML as an element holding up
 * to seven child entries. initialize must run before any other method: it looks up a serializer
 * for each member type from the registry. Both directions then delegate each member to the
 * serializer for its type. Reading walks the children in a fixed member order and lets any of them
 * be absent. Object-typed members that are not yet available are left to the request builder, and
 * the caller then receives the pending state instead of the struct. Writing always emits all seven
 * entries in the same order.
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

/**
 * OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer is serializer for jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct class.
 */
public class OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer extends
    ObjectSerializerBase implements Initializable {

    /**
     * type is the XML type of the struct; all four arguments go unchanged to the base class.
     */
    public OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer(
        QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * Every lookup uses the SOAP encoding namespace; the single boolean serializer found here is
     * shared by boolean_4, boolean_5 and boolean_7.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        ns2_myLoginInfo__OpenInterface__SOAPSerializer =  (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",jalnotia.openinterface.LoginInfo.class, ns2_LoginInfo_TYPE_QNAME);
        ns3_myns3_string__java_lang_String_String_Serializer =  (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",java.lang.String.class, ns3_string_TYPE_QNAME);
        ns3_myns3__int__int_Int_Serializer =  (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",int.class, ns3_int_TYPE_QNAME);
        ns3_myns3__boolean__boolean_Boolean_Serializer =  (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",boolean.class, ns3_boolean_TYPE_QNAME);
        ns2_myns2_ArrayOfstring__String__OpenInterface_Array_SOAPSerializer1 =  (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/",java.lang.String[].class, ns2_ArrayOfstring_TYPE_QNAME);
    }

    /**
     * A member is read only if the reader is on a start tag with exactly that member's name,
     * checked in member order. Example: the children are LoginInfo_1, then int_3. LoginInfo_1
     * matches and the reader advances to int_3. The String_2 test then fails, so String_2 stays
     * null, and int_3 matches next. A child that is out of order or has an unknown name is never
     * consumed, so the final END check throws.
     */
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context
    ) throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct instance = new jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct();
        // Created on the first pending member and shared by every later one, so at most one
        // builder is made per struct.
        OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPBuilder memberBuilder = null;
        Object memberValue = null;
        // Turns false once any member is registered as pending.
        boolean isComplete = true;

        // Moves from the struct's start tag to its first child, or to its end tag if the struct
        // has no children.
        reader.nextElementContent();

        QName elementName = reader.getName();

        if (reader.getState() == XMLReader.START && elementName.equals(ns1_LoginInfo_1_QNAME)) {
            memberValue = ns2_myLoginInfo__OpenInterface__SOAPSerializer.deserialize(ns1_LoginInfo_1_QNAME, reader, context);
            // The value is not ready yet. The struct is registered under this member's index,
            // reading goes on, and the builder's setMember stores the value on the struct later.
            if (memberValue instanceof SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, memberValue, myLOGININFO_1_INDEX, memberBuilder);
                isComplete = false;
            } else instance.setLoginInfo_1((jalnotia.openinterface.LoginInfo)memberValue);
            // Advances past this member so the next test sees the following sibling.
            reader.nextElementContent();
        }

        elementName = reader.getName();

        if (reader.getState() == XMLReader.START && elementName.equals(ns1_String_2_QNAME)) {
            memberValue = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_2_QNAME, reader, context);
            if (memberValue instanceof SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, memberValue, mySTRING_2_INDEX, memberBuilder);
                isComplete = false;
            } else instance.setString_2((java.lang.String)memberValue);
            reader.nextElementContent();
        }

        elementName = reader.getName();

        if (reader.getState() == XMLReader.START && elementName.equals(ns1_int_3_QNAME)) {
            memberValue = ns3_myns3__int__int_Int_Serializer.deserialize(ns1_int_3_QNAME, reader, context);
            // Primitive members are never registered as pending; the result is cast straight to
            // Integer and unboxed.
            instance.setInt_3(((java.lang.Integer)memberValue).intValue());
            reader.nextElementContent();
        }

        elementName = reader.getName();

        if (reader.getState() == XMLReader.START && elementName.equals(ns1_boolean_4_QNAME)) {
            memberValue = ns3_myns3__boolean__boolean_Boolean_Serializer.deserialize(ns1_boolean_4_QNAME, reader, context);
            // Same direct unboxing as for int_3, here through Boolean; boolean_5 and boolean_7
            // follow the same path.
            instance.setBoolean_4(((java.lang.Boolean)memberValue).booleanValue());
            reader.nextElementContent();
        }

        elementName = reader.getName();

        if (reader.getState() == XMLReader.START && elementName.equals(ns1_boolean_5_QNAME)) {
            memberValue = ns3_myns3__boolean__boolean_Boolean_Serializer.deserialize(ns1_boolean_5_QNAME, reader, context);
            instance.setBoolean_5(((java.lang.Boolean)memberValue).booleanValue());
            reader.nextElementContent();
        }

        elementName = reader.getName();

        if (reader.getState() == XMLReader.START && elementName.equals(ns1_arrayOfString_6_QNAME)) {
            memberValue = ns2_myns2_ArrayOfstring__String__OpenInterface_Array_SOAPSerializer1.deserialize(ns1_arrayOfString_6_QNAME, reader, context);
            if (memberValue instanceof SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(instance, state, memberValue, myARRAYOFSTRING_6_INDEX, memberBuilder);
                isComplete = false;
            } else instance.setArrayOfString_6((java.lang.String[])memberValue);
            reader.nextElementContent();
        }

        elementName = reader.getName();

        if (reader.getState() == XMLReader.START && elementName.equals(ns1_boolean_7_QNAME)) {
            memberValue = ns3_myns3__boolean__boolean_Boolean_Serializer.deserialize(ns1_boolean_7_QNAME, reader, context);
            instance.setBoolean_7(((java.lang.Boolean)memberValue).booleanValue());
            reader.nextElementContent();
        }

        // Throws unless the reader is now on the struct's end tag, which also rejects any unread
        // extra child.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

        // Returns the struct itself when every member was set in place, otherwise the pending
        // state.
        return (isComplete) ? instance : state;
    }

    /**
     * Adds no attributes. Only the cast runs, and it rejects an object of any other class.
     */
    public void doSerializeAttributes(Object instance, XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct instanceObj = (jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct)instance;
    }

    /**
     * Writes the seven members in the same order that doDeserialize expects. Primitives are boxed
     * first; reference members are passed to their serializers as they are, including null.
     */
    public void doSerializeInstance(Object instance, XMLWriter writer, SOAPSerializationContext context)
        throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct instanceObj = (jalnotia.openinterface.OpenInterfaceIF_importProducts2_RequestStruct)instance;
        ns2_myLoginInfo__OpenInterface__SOAPSerializer.serialize(instanceObj.getLoginInfo_1(), ns1_LoginInfo_1_QNAME, null, writer, context);
        ns3_myns3_string__java_lang_String_String_Serializer.serialize(instanceObj.getString_2(), ns1_String_2_QNAME, null, writer, context);
        ns3_myns3__int__int_Int_Serializer.serialize(new java.lang.Integer(instanceObj.getInt_3()), ns1_int_3_QNAME, null, writer, context);
        ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(new java.lang.Boolean(instanceObj.isBoolean_4()), ns1_boolean_4_QNAME, null, writer, context);
        ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(new java.lang.Boolean(instanceObj.isBoolean_5()), ns1_boolean_5_QNAME, null, writer, context);
        ns2_myns2_ArrayOfstring__String__OpenInterface_Array_SOAPSerializer1.serialize(instanceObj.getArrayOfString_6(), ns1_arrayOfString_6_QNAME, null, writer, context);
        ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(new java.lang.Boolean(instanceObj.isBoolean_7()), ns1_boolean_7_QNAME, null, writer, context);
    }
    /**
     * Member element names are unqualified, with an empty namespace. Type names are in the
     * jalnotia types namespace or the XML Schema namespace.
     */
    private static final QName ns1_LoginInfo_1_QNAME = new QName("","LoginInfo_1");
    private static final QName ns2_LoginInfo_TYPE_QNAME = new QName("http://www.jalnotia.com/types","LoginInfo");
    private CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;
    private static final QName ns1_String_2_QNAME = new QName("","String_2");
    private static final QName ns3_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
    private static final QName ns1_int_3_QNAME = new QName("","int_3");
    private static final QName ns3_int_TYPE_QNAME = SchemaConstants.QNAME_TYPE_INT;
    private CombinedSerializer ns3_myns3__int__int_Int_Serializer;
    private static final QName ns1_boolean_4_QNAME = new QName("","boolean_4");
    private static final QName ns3_boolean_TYPE_QNAME = SchemaConstants.QNAME_TYPE_BOOLEAN;
    private CombinedSerializer ns3_myns3__boolean__boolean_Boolean_Serializer;
    private static final QName ns1_boolean_5_QNAME = new QName("","boolean_5");
    private static final QName ns1_arrayOfString_6_QNAME = new QName("","arrayOfString_6");
    private static final QName ns2_ArrayOfstring_TYPE_QNAME = new QName("http://www.jalnotia.com/types","ArrayOfstring");
    private CombinedSerializer ns2_myns2_ArrayOfstring__String__OpenInterface_Array_SOAPSerializer1;
    private static final QName ns1_boolean_7_QNAME = new QName("","boolean_7");

    /**
     * Must match the builder's constants; only indices 0, 1 and 5 are ever passed to
     * registerWithMemberState.
     */
    private static final int myLOGININFO_1_INDEX  = 0;
    private static final int mySTRING_2_INDEX  = 1;
    private static final int myINT_3_INDEX  = 2;
    private static final int myBOOLEAN_4_INDEX  = 3;
    private static final int myBOOLEAN_5_INDEX  = 4;
    private static final int myARRAYOFSTRING_6_INDEX  = 5;
    private static final int myBOOLEAN_7_INDEX  = 6;
}
