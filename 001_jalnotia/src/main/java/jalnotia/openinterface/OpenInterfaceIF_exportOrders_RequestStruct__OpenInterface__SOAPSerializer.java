/*
 * Converts an exportOrders request struct to and from SOAP-encoded XML as a sequence of four child
 * elements. initialize must run first: it fetches from the type mapping registry a serializer for
 * each member type, and doDeserialize and doSerializeInstance delegate to those serializers.
 * Reading and writing both use the fixed order LoginInfo_1, OrderCriteria_2, Long_3, String_4.
 * When a member value cannot be produced yet, doDeserialize returns a pending deserialization
 * state tied to the request builder, which sets that member later.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.soap.SOAPConstants;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPSerializer extends ObjectSerializerBase implements Initializable {
    /**
     * Element names have an empty namespace, so only unqualified child elements match during
     * reading.
     */
    private static final QName ns1_LoginInfo_1_QNAME = new QName("", "LoginInfo_1");
    private static final QName ns2_LoginInfo_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "LoginInfo");
    private CombinedSerializer ns2_myLoginInfo__OpenInterface__SOAPSerializer;
    private static final QName ns1_OrderCriteria_2_QNAME = new QName("", "OrderCriteria_2");
    private static final QName ns2_OrderCriteria_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "OrderCriteria");
    private CombinedSerializer ns2_myOrderCriteria__OpenInterface__SOAPSerializer;
    private static final QName ns1_Long_3_QNAME = new QName("", "Long_3");
    private static final QName ns4_long_TYPE_QNAME = SOAPConstants.QNAME_TYPE_LONG;
    private CombinedSerializer ns4_myns4__long__java_lang_Long_Long_Serializer;
    private static final QName ns1_String_4_QNAME = new QName("", "String_4");
    private static final QName ns3_string_TYPE_QNAME = SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer ns3_myns3_string__java_lang_String_String_Serializer;
    /**
     * These hold the same values as the builder's index constants. doDeserialize passes the
     * literals 0 to 3 in this order, so renumbering either side makes the builder set the wrong
     * member.
     */
    private final static int myLOGININFO_1_INDEX = 0;
    private final static int myORDERCRITERIA_2_INDEX = 1;
    private final static int myLONG_3_INDEX = 2;
    private final static int mySTRING_4_INDEX = 3;

    public OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * All four lookups use the SOAP encoding style URI. Until this runs, the member serializer
     * fields are null and any serialize or deserialize call throws NullPointerException.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        this.ns2_myLoginInfo__OpenInterface__SOAPSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", LoginInfo.class, ns2_LoginInfo_TYPE_QNAME);
        this.ns2_myOrderCriteria__OpenInterface__SOAPSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OrderCriteria.class, ns2_OrderCriteria_TYPE_QNAME);
        this.ns4_myns4__long__java_lang_Long_Long_Serializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", Long.class, ns4_long_TYPE_QNAME);
        this.ns3_myns3_string__java_lang_String_String_Serializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", String.class, ns3_string_TYPE_QNAME);
    }

    /**
     * Each member is optional but must appear in the fixed order. Example: with children
     * OrderCriteria_2 then String_4, the LoginInfo_1 and Long_3 checks fail on name, those fields
     * stay null, and the other two are read. With String_4 before Long_3, Long_3 is never read and
     * the final state check fails.
     */
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        OpenInterfaceIF_exportOrders_RequestStruct instance = new OpenInterfaceIF_exportOrders_RequestStruct();
        // member starts as the incoming state and is replaced by whatever each
        // registerWithMemberState call returns, so the state from the last pending member is the
        // one returned.
        SOAPDeserializationState member = state;
        // One builder is created lazily and shared by every pending member of this instance.
        OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPBuilder memberBuilder = null;
        boolean isComplete = true;
        // Moves from the struct's start tag to its first child. Each matched member below advances
        // again past its own content.
        reader.nextElementContent();
        QName elementQName = reader.getName();
        if (reader.getState() == 1 && elementQName.equals(ns1_LoginInfo_1_QNAME)) {
            Object memberValue = this.ns2_myLoginInfo__OpenInterface__SOAPSerializer.deserialize(ns1_LoginInfo_1_QNAME, reader, context);
            // A SOAPDeserializationState means the value is not available yet. The member is
            // registered under index 0 so the builder sets it later, and the struct is marked
            // incomplete.
            if (memberValue instanceof SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPBuilder();
                }
                member = registerWithMemberState(instance, member, memberValue, 0, memberBuilder);
                isComplete = false;
            } else {
                // An already resolved value is set directly on the instance.
                instance.setLoginInfo_1((LoginInfo) memberValue);
            }
            reader.nextElementContent();
        }
        QName elementQName2 = reader.getName();
        if (reader.getState() == 1 && elementQName2.equals(ns1_OrderCriteria_2_QNAME)) {
            Object memberValue2 = this.ns2_myOrderCriteria__OpenInterface__SOAPSerializer.deserialize(ns1_OrderCriteria_2_QNAME, reader, context);
            if (memberValue2 instanceof SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPBuilder();
                }
                member = registerWithMemberState(instance, member, memberValue2, 1, memberBuilder);
                isComplete = false;
            } else {
                instance.setOrderCriteria_2((OrderCriteria) memberValue2);
            }
            reader.nextElementContent();
        }
        QName elementQName3 = reader.getName();
        if (reader.getState() == 1 && elementQName3.equals(ns1_Long_3_QNAME)) {
            Object memberValue3 = this.ns4_myns4__long__java_lang_Long_Long_Serializer.deserialize(ns1_Long_3_QNAME, reader, context);
            if (memberValue3 instanceof SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPBuilder();
                }
                member = registerWithMemberState(instance, member, memberValue3, 2, memberBuilder);
                isComplete = false;
            } else {
                instance.setLong_3((Long) memberValue3);
            }
            reader.nextElementContent();
        }
        QName elementQName4 = reader.getName();
        if (reader.getState() == 1 && elementQName4.equals(ns1_String_4_QNAME)) {
            Object memberValue4 = this.ns3_myns3_string__java_lang_String_String_Serializer.deserialize(ns1_String_4_QNAME, reader, context);
            if (memberValue4 instanceof SOAPDeserializationState) {
                if (memberBuilder == null) {
                    memberBuilder = new OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPBuilder();
                }
                member = registerWithMemberState(instance, member, memberValue4, 3, memberBuilder);
                isComplete = false;
            } else {
                instance.setString_4((String) memberValue4);
            }
            reader.nextElementContent();
        }
        // Requires the reader to be in state 2 after the last member. Any child left unread, such
        // as an unknown or out-of-order element, makes this check fail.
        XMLReaderUtil.verifyReaderState(reader, 2);
        // Returns the finished struct when every member present resolved at once. Otherwise it
        // returns the state that will complete the struct later.
        return isComplete ? instance : member;
    }

    /**
     * The struct has no XML attributes, so nothing is written. The cast only rejects objects of
     * another type.
     */
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OpenInterfaceIF_exportOrders_RequestStruct instance = (OpenInterfaceIF_exportOrders_RequestStruct) obj;
    }

    /**
     * Writes each member through its own serializer in the exact order doDeserialize reads them.
     * Changing the order here without changing it there breaks reading back what was written.
     */
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        OpenInterfaceIF_exportOrders_RequestStruct instance = (OpenInterfaceIF_exportOrders_RequestStruct) obj;
        this.ns2_myLoginInfo__OpenInterface__SOAPSerializer.serialize(instance.getLoginInfo_1(), ns1_LoginInfo_1_QNAME, null, writer, context);
        this.ns2_myOrderCriteria__OpenInterface__SOAPSerializer.serialize(instance.getOrderCriteria_2(), ns1_OrderCriteria_2_QNAME, null, writer, context);
        this.ns4_myns4__long__java_lang_Long_Long_Serializer.serialize(instance.getLong_3(), ns1_Long_3_QNAME, null, writer, context);
        this.ns3_myns3_string__java_lang_String_String_Serializer.serialize(instance.getString_4(), ns1_String_4_QNAME, null, writer, context);
    }
}
