/*
 * Converts the importCustomers request struct to and from SOAP-encoded XML as four child elements:
 * LoginInfo_1, String_2, int_3 and boolean_4. initialize must run first, because it looks up the
 * per-member serializers that every other method uses. Deserialization reads the members in that
 * fixed order. It returns a finished struct, or a pending state when LoginInfo_1 or String_2 is a
 * reference not yet resolved; the paired SOAPBuilder completes that state later. Serialization
 * writes all four members in the same order.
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

import javax.xml.namespace.QName;

public class OpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {
    
    /**
     * Element names use the empty namespace, so the member elements are unqualified. They must
     * match the names the peer writes, since doDeserialize compares them with equals.
     */
    private static final QName ns1_LoginInfo_1_QNAME = new QName("", "LoginInfo_1");
    private static final QName ns2_LoginInfo_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "LoginInfo");
    private CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;
    private static final QName ns1_String_2_QNAME = new QName("", "String_2");
    private static final QName ns3_string_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
    private static final QName ns1_int_3_QNAME = new QName("", "int_3");
    private static final QName ns3_int_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_INT;
    private CombinedSerializer ns3_myns3__int__int_Int_Serializer;
    private static final QName ns1_boolean_4_QNAME = new QName("", "boolean_4");
    private static final QName ns3_boolean_TYPE_QNAME = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_BOOLEAN;
    private CombinedSerializer ns3_myns3__boolean__boolean_Boolean_Serializer;
    /**
     * These indices are passed to registerWithMemberState and must agree with the case labels in
     * the builder's setMember: 0 for LoginInfo_1 and 1 for String_2.
     */
    private final static int myLOGININFO_1_INDEX = 0;
    private final static int mySTRING_2_INDEX = 1;
    private final static int myINT_3_INDEX = 2;
    private final static int myBOOLEAN_4_INDEX = 3;
    
    public OpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * Looks up each member serializer under the SOAP encoding style. Until this runs, the four
     * serializer fields are null and both reading and writing fail with NullPointerException.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        ns2_myLoginInfo__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.LoginInfo.class, ns2_LoginInfo_TYPE_QNAME);
        ns3_myns3_string__java_lang_String_String_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns3_string_TYPE_QNAME);
        ns3_myns3__int__int_Int_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", Integer.TYPE, ns3_int_TYPE_QNAME);
        ns3_myns3__boolean__boolean_Boolean_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", Boolean.TYPE, ns3_boolean_TYPE_QNAME);
    }
    
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OpenInterfaceIF_importCustomers_RequestStruct myStruct = new OpenInterfaceIF_importCustomers_RequestStruct();
        OpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPBuilder builder = null;
        Object member = null;
        boolean isComplete = true;
        // Moves from the struct's start tag to its first child. Each block below tests the current
        // element and advances only if it consumed it. A missing member therefore keeps its
        // default (null, 0 or false), and the next test sees the same element.
        reader.nextElementContent();
        QName name = reader.getName();
        if (reader.getState() == XMLReader.START && name.equals(ns1_LoginInfo_1_QNAME)) {
            member = ns2_myLoginInfo__OpenInterface__SOAPSerializer.deserialize(ns1_LoginInfo_1_QNAME, reader, context);
            // A SOAPDeserializationState means the member is a reference not yet resolved. The
            // struct is registered so the runtime can set the member through the builder later,
            // and isComplete is cleared so the caller gets the state instead of the struct.
            if (member instanceof SOAPDeserializationState) {
                // Both deferrable members share one builder, so it is created only on the first
                // deferral.
                if (builder == null) {
                    builder = new OpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(myStruct, state, member, myLOGININFO_1_INDEX, builder);
                isComplete = false;
            } else {
                myStruct.setLoginInfo_1(((jalnotia.openinterface.LoginInfo)member));
            }
            reader.nextElementContent();
        }
        name = reader.getName();
        if (reader.getState() == XMLReader.START && name.equals(ns1_String_2_QNAME)) {
            member = ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_2_QNAME, reader, context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(myStruct, state, member, mySTRING_2_INDEX, builder);
                isComplete = false;
            } else {
                myStruct.setString_2(((java.lang.String)member));
            }
            reader.nextElementContent();
        }
        name = reader.getName();
        // int_3 and boolean_4 are cast straight to Integer and Boolean and unboxed, so these
        // members are never deferred.
        if (reader.getState() == XMLReader.START && name.equals(ns1_int_3_QNAME)) {
            myStruct.setInt_3(((java.lang.Integer)ns3_myns3__int__int_Int_Serializer.deserialize(ns1_int_3_QNAME, reader, context)).intValue());
            reader.nextElementContent();
        }
        name = reader.getName();
        if (reader.getState() == XMLReader.START && name.equals(ns1_boolean_4_QNAME)) {
            myStruct.setBoolean_4(((java.lang.Boolean)ns3_myns3__boolean__boolean_Boolean_Serializer.deserialize(ns1_boolean_4_QNAME, reader, context)).booleanValue());
            reader.nextElementContent();
        }
        // Any leftover element leaves the reader off END and fails here. Examples are boolean_4
        // arriving before int_3, or an unknown element name.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        return isComplete ? (Object)myStruct : state;
    }
    
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importCustomers_RequestStruct myStruct = (jalnotia.openinterface.OpenInterfaceIF_importCustomers_RequestStruct)obj;
    }
    
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_importCustomers_RequestStruct myStruct = (jalnotia.openinterface.OpenInterfaceIF_importCustomers_RequestStruct)obj;
        ns2_myLoginInfo__OpenInterface__SOAPSerializer.serialize(myStruct.getLoginInfo_1(), ns1_LoginInfo_1_QNAME, null, writer, context);
        ns3_myns3_string__java_lang_String_String_Serializer.serialize(myStruct.getString_2(), ns1_String_2_QNAME, null, writer, context);
        // The int and boolean are boxed because the serializers take objects. All four members are
        // written every time, and a null LoginInfo_1 or String_2 is handed to its serializer as
        // is.
        ns3_myns3__int__int_Int_Serializer.serialize(new java.lang.Integer(myStruct.getInt_3()), ns1_int_3_QNAME, null, writer, context);
        ns3_myns3__boolean__boolean_Boolean_Serializer.serialize(new java.lang.Boolean(myStruct.isBoolean_4()), ns1_boolean_4_QNAME, null, writer, context);
    }
}
