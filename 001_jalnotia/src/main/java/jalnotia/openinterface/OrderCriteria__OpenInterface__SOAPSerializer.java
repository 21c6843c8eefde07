/*
 * Converts OrderCriteria objects to and from SOAP-encoded XML through the JAX-RPC serializer
 * framework by delegating each of the thirteen members to a serializer for its own type.
 * initialize must run first: it fills the six CombinedSerializer fields from the registry, and
 * both doDeserialize and doSerializeInstance call through those fields. doSerializeInstance writes
 * the members as child elements in one fixed order, and doDeserialize reads them back in that same
 * order, treating each as optional. When a member's value cannot be produced yet, doDeserialize
 * registers it with a builder under its index constant and returns the deserialization state
 * instead of the object.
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

/**
 * The shown methods read and write only the child elements: doDeserialize stops on the closing tag
 * without consuming it, and doSerializeInstance writes no enclosing element, so the outer element
 * is handled by ObjectSerializerBase.
 */
public class OrderCriteria__OpenInterface__SOAPSerializer
    extends ObjectSerializerBase
    implements Initializable {
    /**
     * Member element names use an empty namespace, so children are unqualified, and doDeserialize
     * matches them with QName.equals, which compares both namespace and local name.
     */
    private static final QName CUSTOMER_ID_IN_QNAME
        = new QName("", "customerIdIn");
    /**
     * Type QNames such as this one are only used as lookup keys in initialize, each pairing a Java
     * class with an XML type to select one member serializer.
     */
    private static final QName STRING_ARRAY_TYPE_QNAME
        = new QName("http://www.jalnotia.com/types", "ArrayOfstring");
    /**
     * Shared by five members: customerIdIn, handlingStatusNameIn, handlingStatusNameNotIn,
     * paymentStatusNameIn and paymentStatusNameNotIn, all String arrays.
     */
    private CombinedSerializer stringArraySerializer;
    private static final QName DATE_AFTER_QNAME
        = new QName("", "dateAfter");
    private static final QName DATE_TIME_TYPE_QNAME
        = SchemaConstants.QNAME_TYPE_DATE_TIME;
    /**
     * Shared by dateAfter and dateBefore; unlike the other members, their results are cast and set
     * directly with no deferred path.
     */
    private CombinedSerializer calendarSerializer;
    private static final QName DATE_BEFORE_QNAME
        = new QName("", "dateBefore");
    private static final QName HANDLING_STATUS_NAME_IN_QNAME
        = new QName("", "handlingStatusNameIn");
    private static final QName HANDLING_STATUS_NAME_NOT_IN_QNAME
        = new QName("", "handlingStatusNameNotIn");
    private static final QName ID_GREATER_THAN_QNAME
        = new QName("", "idGreaterThan");
    private static final QName LONG_TYPE_QNAME
        = SOAPConstants.QNAME_TYPE_LONG;
    /**
     * Shared by idGreaterThan and idLessThan, both read and written as Long wrappers.
     */
    private CombinedSerializer longSerializer;
    private static final QName ID_IN_QNAME
        = new QName("", "idIn");
    private static final QName LONG_ARRAY_TYPE_QNAME
        = new QName("http://www.jalnotia.com/types", "ArrayOfLong");
    /**
     * Used only for idIn, a Long array.
     */
    private CombinedSerializer longArraySerializer;
    private static final QName ID_LESS_THAN_QNAME
        = new QName("", "idLessThan");
    private static final QName PAYMENT_STATUS_NAME_IN_QNAME
        = new QName("", "paymentStatusNameIn");
    private static final QName PAYMENT_STATUS_NAME_NOT_IN_QNAME
        = new QName("", "paymentStatusNameNotIn");
    private static final QName SORT_RULES_QNAME
        = new QName("", "sortRules");
    private static final QName SORT_RULE_ARRAY_TYPE_QNAME
        = new QName("http://www.jalnotia.com/types", "ArrayOfOrderCriteriaSortRule");
    /**
     * Used only for sortRules, an array of OrderCriteriaSortRule.
     */
    private CombinedSerializer sortRuleArraySerializer;
    private static final QName SUM_GREATER_THAN_QNAME
        = new QName("", "sumGreaterThan");
    private static final QName DOUBLE_TYPE_QNAME
        = SOAPConstants.QNAME_TYPE_DOUBLE;
    /**
     * Shared by sumGreaterThan and sumLessThan, both Double wrappers.
     */
    private CombinedSerializer doubleSerializer;
    private static final QName SUM_LESS_THAN_QNAME
        = new QName("", "sumLessThan");
    /**
     * Indexes 0 to 12 number the members in element order; registerWithMemberState receives the
     * index with the builder, so it records which member a deferred value belongs to.
     */
    private static final int CUSTOMER_ID_IN_INDEX = 0;
    private static final int DATE_AFTER_INDEX = 1;
    private static final int DATE_BEFORE_INDEX = 2;
    private static final int HANDLING_STATUS_NAME_IN_INDEX = 3;
    private static final int HANDLING_STATUS_NAME_NOT_IN_INDEX = 4;
    private static final int ID_GREATER_THAN_INDEX = 5;
    private static final int ID_IN_INDEX = 6;
    private static final int ID_LESS_THAN_INDEX = 7;
    private static final int PAYMENT_STATUS_NAME_IN_INDEX = 8;
    private static final int PAYMENT_STATUS_NAME_NOT_IN_INDEX = 9;
    private static final int SORT_RULES_INDEX = 10;
    private static final int SUM_GREATER_THAN_INDEX = 11;
    private static final int SUM_LESS_THAN_INDEX = 12;

    public OrderCriteria__OpenInterface__SOAPSerializer(
        QName type,
        boolean encodeType,
        boolean isNullable,
        String encodingStyle) {
        // All four arguments go unchanged to ObjectSerializerBase; this class adds no state beyond
        // the member serializers.
        super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * Each lookup asks for the SOAP encoding style, the member's Java class and its XML type; the
     * cast throws ClassCastException if the registry returns a serializer that is not a
     * CombinedSerializer.
     */
    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        stringArraySerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            java.lang.String[].class,
            STRING_ARRAY_TYPE_QNAME);
        calendarSerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            java.util.Calendar.class,
            DATE_TIME_TYPE_QNAME);
        longSerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            java.lang.Long.class,
            LONG_TYPE_QNAME);
        longArraySerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            java.lang.Long[].class,
            LONG_ARRAY_TYPE_QNAME);
        sortRuleArraySerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            jalnotia.openinterface.OrderCriteriaSortRule[].class,
            SORT_RULE_ARRAY_TYPE_QNAME);
        doubleSerializer = (CombinedSerializer)registry.getSerializer(
            "http://schemas.xmlsoap.org/soap/encoding/",
            java.lang.Double.class,
            DOUBLE_TYPE_QNAME);
    }

    /**
     * Reads the members as a fixed sequence of optional blocks, each consuming its element only
     * when the reader sits on a START tag with that exact name. Order matters: if dateBefore
     * arrives before dateAfter, the dateAfter block skips and dateBefore is read. The reader then
     * moves to dateAfter, no later block matches it, and the final state check throws.
     */
    public Object doDeserialize(
        SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context)
        throws Exception {
        // One instance is created up front so that directly set members and deferred registrations
        // all refer to the same object.
        OrderCriteria instance = new OrderCriteria();
        // Created only when the first member comes back unresolved, and then reused for every
        // later deferred member, so a message with no deferred values never allocates it.
        OrderCriteria__OpenInterface__SOAPBuilder builder = null;
        // Cleared as soon as any member is deferred; at the end it selects between returning the
        // object and returning state.
        boolean returnInstance = true;
        Object member;
        QName elementName;
        // Moves from the enclosing start tag to the first child element, or straight to the end
        // tag when the element has no children.
        reader.nextElementContent();
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(CUSTOMER_ID_IN_QNAME)) {
            // The result is either the finished String array or a SOAPDeserializationState when
            // the value cannot be completed yet, for example when it refers to another element in
            // the message.
            member
                = stringArraySerializer.deserialize(
                    CUSTOMER_ID_IN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                // registerWithMemberState returns the state to carry forward; assigning it back to
                // state matters because later registrations and the final return use this value,
                // not the original parameter.
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        CUSTOMER_ID_IN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setCustomerIdIn((java.lang.String[])member);
            }
            // Advances past this member to the next sibling or the closing tag, so the next block
            // tests the right element name.
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(DATE_AFTER_QNAME)) {
            // The Calendar is cast and stored immediately; if the element is absent, setDateAfter
            // is not called at all.
            instance.setDateAfter(
                (java.util.Calendar)calendarSerializer.deserialize(
                    DATE_AFTER_QNAME,
                    reader,
                    context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(DATE_BEFORE_QNAME)) {
            instance.setDateBefore(
                (java.util.Calendar)calendarSerializer.deserialize(
                    DATE_BEFORE_QNAME,
                    reader,
                    context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        // The four status-name filters follow the same pattern as customerIdIn, each with its own
        // index so a deferred array lands in the correct member.
        if (reader.getState() == XMLReader.START
            && elementName.equals(HANDLING_STATUS_NAME_IN_QNAME)) {
            member
                = stringArraySerializer.deserialize(
                    HANDLING_STATUS_NAME_IN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        HANDLING_STATUS_NAME_IN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setHandlingStatusNameIn((java.lang.String[])member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(HANDLING_STATUS_NAME_NOT_IN_QNAME)) {
            member
                = stringArraySerializer.deserialize(
                    HANDLING_STATUS_NAME_NOT_IN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        HANDLING_STATUS_NAME_NOT_IN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setHandlingStatusNameNotIn((java.lang.String[])member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(ID_GREATER_THAN_QNAME)) {
            // The Long may also arrive deferred, so this scalar member takes the same builder path
            // as the arrays.
            member
                = longSerializer.deserialize(
                    ID_GREATER_THAN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        ID_GREATER_THAN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setIdGreaterThan((java.lang.Long)member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(ID_IN_QNAME)) {
            // idIn uses the Long array serializer, not the scalar one; swapping them would leave
            // idIn unread and make the end check fail.
            member
                = longArraySerializer.deserialize(
                    ID_IN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        ID_IN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setIdIn((java.lang.Long[])member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(ID_LESS_THAN_QNAME)) {
            member
                = longSerializer.deserialize(
                    ID_LESS_THAN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        ID_LESS_THAN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setIdLessThan((java.lang.Long)member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(PAYMENT_STATUS_NAME_IN_QNAME)) {
            member
                = stringArraySerializer.deserialize(
                    PAYMENT_STATUS_NAME_IN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        PAYMENT_STATUS_NAME_IN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setPaymentStatusNameIn((java.lang.String[])member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(PAYMENT_STATUS_NAME_NOT_IN_QNAME)) {
            member
                = stringArraySerializer.deserialize(
                    PAYMENT_STATUS_NAME_NOT_IN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        PAYMENT_STATUS_NAME_NOT_IN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setPaymentStatusNameNotIn((java.lang.String[])member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(SORT_RULES_QNAME)) {
            // The sort rules array may likewise be deferred and is registered under
            // SORT_RULES_INDEX.
            member
                = sortRuleArraySerializer.deserialize(
                    SORT_RULES_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        SORT_RULES_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setSortRules((jalnotia.openinterface.OrderCriteriaSortRule[])member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(SUM_GREATER_THAN_QNAME)) {
            // sumGreaterThan and sumLessThan share doubleSerializer but are told apart by element
            // name and index.
            member
                = doubleSerializer.deserialize(
                    SUM_GREATER_THAN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        SUM_GREATER_THAN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setSumGreaterThan((java.lang.Double)member);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        if (reader.getState() == XMLReader.START
            && elementName.equals(SUM_LESS_THAN_QNAME)) {
            member
                = doubleSerializer.deserialize(
                    SUM_LESS_THAN_QNAME,
                    reader,
                    context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder = new OrderCriteria__OpenInterface__SOAPBuilder();
                }
                state
                    = registerWithMemberState(
                        instance,
                        state,
                        member,
                        SUM_LESS_THAN_INDEX,
                        builder);
                returnInstance = false;
            } else {
                instance.setSumLessThan((java.lang.Double)member);
            }
            reader.nextElementContent();
        }
        // After the last optional block the reader must be on the closing tag. An unknown,
        // duplicated or out-of-order child leaves it on a START tag and this check throws; for
        // example, a second idIn fails every later name test.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);
        // Returns the finished instance only when nothing was deferred; otherwise the accumulated
        // state holding the instance and its pending members is returned.
        if (returnInstance) {
            return instance;
        } else {
            return state;
        }
    }

    /**
     * No attributes are written; the cast only rejects objects that are not OrderCriteria with a
     * ClassCastException.
     */
    public void doSerializeAttributes(
        Object obj,
        XMLWriter writer,
        SOAPSerializationContext context)
        throws Exception {
        OrderCriteria instance = (OrderCriteria)obj;
    }

    /**
     * Writes every member, including unset ones, in the exact order doDeserialize checks them;
     * reordering either method without the other makes round trips fail at the end-state check.
     */
    public void doSerializeInstance(
        Object obj,
        XMLWriter writer,
        SOAPSerializationContext context)
        throws Exception {
        OrderCriteria instance = (OrderCriteria)obj;
        // The null third argument is passed the same way for every member, and each call names its
        // element with the matching QName constant used when reading.
        stringArraySerializer.serialize(
            instance.getCustomerIdIn(),
            CUSTOMER_ID_IN_QNAME,
            null,
            writer,
            context);
        calendarSerializer.serialize(
            instance.getDateAfter(),
            DATE_AFTER_QNAME,
            null,
            writer,
            context);
        calendarSerializer.serialize(
            instance.getDateBefore(),
            DATE_BEFORE_QNAME,
            null,
            writer,
            context);
        stringArraySerializer.serialize(
            instance.getHandlingStatusNameIn(),
            HANDLING_STATUS_NAME_IN_QNAME,
            null,
            writer,
            context);
        stringArraySerializer.serialize(
            instance.getHandlingStatusNameNotIn(),
            HANDLING_STATUS_NAME_NOT_IN_QNAME,
            null,
            writer,
            context);
        // Scalars go through the same serialize call as arrays; how a null Long is written is left
        // to longSerializer.
        longSerializer.serialize(
            instance.getIdGreaterThan(),
            ID_GREATER_THAN_QNAME,
            null,
            writer,
            context);
        longArraySerializer.serialize(
            instance.getIdIn(),
            ID_IN_QNAME,
            null,
            writer,
            context);
        longSerializer.serialize(
            instance.getIdLessThan(),
            ID_LESS_THAN_QNAME,
            null,
            writer,
            context);
        stringArraySerializer.serialize(
            instance.getPaymentStatusNameIn(),
            PAYMENT_STATUS_NAME_IN_QNAME,
            null,
            writer,
            context);
        stringArraySerializer.serialize(
            instance.getPaymentStatusNameNotIn(),
            PAYMENT_STATUS_NAME_NOT_IN_QNAME,
            null,
            writer,
            context);
        // Sort rules are written as one array element with the array serializer from initialize.
        sortRuleArraySerializer.serialize(
            instance.getSortRules(),
            SORT_RULES_QNAME,
            null,
            writer,
            context);
        doubleSerializer.serialize(
            instance.getSumGreaterThan(),
            SUM_GREATER_THAN_QNAME,
            null,
            writer,
            context);
        // Last member written, matching the last block doDeserialize reads before checking for the
        // end tag.
        doubleSerializer.serialize(
            instance.getSumLessThan(),
            SUM_LESS_THAN_QNAME,
            null,
            writer,
            context);
    }
}
