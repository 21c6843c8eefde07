/*
 * Converts the exportOrders2 request wrapper to and from SOAP-encoded XML with three children:
 * LoginInfo_1, OrderCriteria_2 and String_3. Each child is written and read by a serializer taken
 * from the type mapping registry in initialize, which must run first. Reading walks the children
 * in that fixed order, and any of them may be absent. Each member is either set on a new request
 * object at once or, when it is still a pending reference, registered with one shared builder. The
 * method returns the request object when everything was resolved, and otherwise the
 * deserialization state that completes it later.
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

public class OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {
    /**
     * Member element names are unqualified; the order of the fields here is the order in which
     * children are written and expected on reading.
     */
    private static final javax.xml.namespace.QName ns1_LoginInfo_1_QNAME = new QName("", "LoginInfo_1");
    private static final javax.xml.namespace.QName ns2_LoginInfo_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "LoginInfo");
    private CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;
    private static final javax.xml.namespace.QName ns3_OrderCriteria_2_QNAME = new QName("", "OrderCriteria_2");
    private static final javax.xml.namespace.QName ns4_OrderCriteria_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "OrderCriteria");
    private CombinedSerializer ns4_myOrderCriteria__OpenInterface__SOAPSerializer;
    private static final javax.xml.namespace.QName ns5_String_3_QNAME = new QName("", "String_3");
    /**
     * String_3 is read and written with the XML Schema string type.
     */
    private static final javax.xml.namespace.QName ns6_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer ns6_myns6_string__java_lang_String_String_Serializer;
    /**
     * Member indexes shared with the switch in the request builder's setMember.
     */
    private static final int myLOGININFO_1_INDEX = 0;
    private static final int myORDERCRITERIA_2_INDEX = 1;
    private static final int mySTRING_3_INDEX = 2;
    
    public OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        ns2_myLoginInfo__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.LoginInfo.class, ns2_LoginInfo_TYPE_QNAME);
        ns4_myOrderCriteria__OpenInterface__SOAPSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.openinterface.OrderCriteria.class, ns4_OrderCriteria_TYPE_QNAME);
        ns6_myns6_string__java_lang_String_String_Serializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", java.lang.String.class, ns6_string_TYPE_QNAME);
    }
    
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OpenInterfaceIF_exportOrders2_RequestStruct myInstance = new jalnotia.openinterface.OpenInterfaceIF_exportOrders2_RequestStruct();
        javax.xml.namespace.QName elementName;
        OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPBuilder myBuilder = null;
        boolean myTrivial = true;
        Object tmpObject = null;
        // Each block below reads a child only if the reader is on a start element with exactly
        // that name, then advances; a missing child leaves its member null, and the next block
        // checks the same element.
        reader.nextElementContent();
        elementName = reader.getName();
        // For example, a body holding only String_3 skips this block and the next, and sets just
        // the string.
        if (reader.getState() == reader.START && elementName.equals(ns1_LoginInfo_1_QNAME)) {
            LoginInfo LoginInfo_1 = null;
            tmpObject = ns2_myLoginInfo__OpenInterface__SOAPSerializer.deserialize(ns1_LoginInfo_1_QNAME, reader, context);
            if (tmpObject instanceof SOAPDeserializationState) {
                // The builder is created on first need and reused, so every pending member of this
                // object shares it.
                if (myBuilder == null) {
                    myBuilder = new OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPBuilder();
                }
                myTrivial = false;
                // The pending value is tied to index 0, and setting myTrivial to false makes the
                // method return the state instead of the instance.
                state = registerWithMemberState(myInstance, state, tmpObject, myLOGININFO_1_INDEX, (OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPBuilder)myBuilder);
            } else {
                LoginInfo_1 = (LoginInfo)tmpObject;
                myInstance.setLoginInfo_1(LoginInfo_1);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == reader.START && elementName.equals(ns3_OrderCriteria_2_QNAME)) {
            OrderCriteria OrderCriteria_2 = null;
            tmpObject = ns4_myOrderCriteria__OpenInterface__SOAPSerializer.deserialize(ns3_OrderCriteria_2_QNAME, reader, context);
            if (tmpObject instanceof SOAPDeserializationState) {
                if (myBuilder == null) {
                    myBuilder = new OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPBuilder();
                }
                myTrivial = false;
                state = registerWithMemberState(myInstance, state, tmpObject, myORDERCRITERIA_2_INDEX, (OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPBuilder)myBuilder);
            } else {
                OrderCriteria_2 = (OrderCriteria)tmpObject;
                myInstance.setOrderCriteria_2(OrderCriteria_2);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == reader.START && elementName.equals(ns5_String_3_QNAME)) {
            String String_3 = null;
            tmpObject = ns6_myns6_string__java_lang_String_String_Serializer.deserialize(ns5_String_3_QNAME, reader, context);
            if (tmpObject instanceof SOAPDeserializationState) {
                if (myBuilder == null) {
                    myBuilder = new OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPBuilder();
                }
                myTrivial = false;
                state = registerWithMemberState(myInstance, state, tmpObject, mySTRING_3_INDEX, (OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPBuilder)myBuilder);
            } else {
                String_3 = (String)tmpObject;
                myInstance.setString_3(String_3);
            }
            reader.nextElementContent();
        }
        // A child with an unknown name, or children out of order, leaves the reader on START and
        // this check throws; for example, String_3 followed by LoginInfo_1 consumes String_3 in
        // the last block and then fails here on LoginInfo_1.
        XMLReaderUtil.verifyReaderState(reader, reader.END);
        if (myTrivial) {
            return myInstance;
        }
        return state;
    }
    
    
    
    /**
     * No attributes are written; the cast only requires obj to be the request type.
     */
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_exportOrders2_RequestStruct instance = (jalnotia.openinterface.OpenInterfaceIF_exportOrders2_RequestStruct)obj;
    }
    
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        jalnotia.openinterface.OpenInterfaceIF_exportOrders2_RequestStruct instance = (jalnotia.openinterface.OpenInterfaceIF_exportOrders2_RequestStruct)obj;
        // All three members are written in fixed order, and null values are passed on unchanged to
        // each member serializer.
        ns2_myLoginInfo__OpenInterface__SOAPSerializer.serialize(instance.getLoginInfo_1(), ns1_LoginInfo_1_QNAME, null, writer, context);
        ns4_myOrderCriteria__OpenInterface__SOAPSerializer.serialize(instance.getOrderCriteria_2(), ns3_OrderCriteria_2_QNAME, null, writer, context);
        ns6_myns6_string__java_lang_String_String_Serializer.serialize(instance.getString_3(), ns5_String_3_QNAME, null, writer, context);
    }
}
