/*
 * Converts CustomerCriteria objects to and from SOAP-encoded XML, with one child element per
 * property in a single fixed order that both directions share. initialize must run first, because
 * it looks up the calendar, string and string-array serializers that every read and write
 * delegates to. Reading walks the expected elements in that order and skips any that are absent.
 * String and array values that come back as pending deserialization states are handed, by index,
 * to a CustomerCriteria__OpenInterface__SOAPBuilder, so the index constants must stay in step with
 * that builder. Writing emits every property in the same order.
 */
package jalnotia.openinterface;

public class CustomerCriteria__OpenInterface__SOAPSerializer extends com.sun.xml.rpc.encoding.ObjectSerializerBase implements com.sun.xml.rpc.encoding.Initializable {
    /**
     * Element names use an empty namespace, so the child elements are unqualified. doDeserialize
     * matches them with QName.equals, which compares both the namespace and the local part, so
     * "AdminModifiedAfter" or a namespaced element would not match.
     */
    private static final javax.xml.namespace.QName adminModifiedAfterQName = new javax.xml.namespace.QName("", "adminModifiedAfter");
    /**
     * Type names like this one are lookup keys, not element names. initialize pairs each with a
     * Java class to fetch the matching delegate serializer from the registry.
     */
    private static final javax.xml.namespace.QName dateTimeTypeQName = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_DATE_TIME;
    /**
     * Stays null until initialize runs. It handles all eight date bounds: the admin, customer,
     * first-visit and last-visit pairs.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer calendarSerializer;
    private static final javax.xml.namespace.QName adminModifiedBeforeQName = new javax.xml.namespace.QName("", "adminModifiedBefore");
    private static final javax.xml.namespace.QName customerGroupQName = new javax.xml.namespace.QName("", "customerGroup");
    private static final javax.xml.namespace.QName stringTypeQName = com.sun.xml.rpc.wsdl.document.schema.SchemaConstants.QNAME_TYPE_STRING;
    /**
     * Handles the six single-string members: customerGroup, customerId, idGreaterThan, idLessThan,
     * modifyOperation and primaryCustomerGroup.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer stringSerializer;
    private static final javax.xml.namespace.QName customerIdQName = new javax.xml.namespace.QName("", "customerId");
    private static final javax.xml.namespace.QName customerModifiedAfterQName = new javax.xml.namespace.QName("", "customerModifiedAfter");
    private static final javax.xml.namespace.QName customerModifiedBeforeQName = new javax.xml.namespace.QName("", "customerModifiedBefore");
    private static final javax.xml.namespace.QName firstVisitDateAfterQName = new javax.xml.namespace.QName("", "firstVisitDateAfter");
    private static final javax.xml.namespace.QName firstVisitDateBeforeQName = new javax.xml.namespace.QName("", "firstVisitDateBefore");
    private static final javax.xml.namespace.QName idGreaterThanQName = new javax.xml.namespace.QName("", "idGreaterThan");
    private static final javax.xml.namespace.QName idInQName = new javax.xml.namespace.QName("", "idIn");
    /**
     * This is the only type name here in a non-empty namespace. It is the project's own array type
     * and is used as the registry key for String[].
     */
    private static final javax.xml.namespace.QName arrayOfStringTypeQName = new javax.xml.namespace.QName("http://www.jalnotia.com/types", "ArrayOfstring");
    /**
     * Used only for the idIn member.
     */
    private com.sun.xml.rpc.encoding.CombinedSerializer stringArraySerializer;
    private static final javax.xml.namespace.QName idLessThanQName = new javax.xml.namespace.QName("", "idLessThan");
    private static final javax.xml.namespace.QName lastVisitDateAfterQName = new javax.xml.namespace.QName("", "lastVisitDateAfter");
    private static final javax.xml.namespace.QName lastVisitDateBeforeQName = new javax.xml.namespace.QName("", "lastVisitDateBefore");
    private static final javax.xml.namespace.QName modifyOperationQName = new javax.xml.namespace.QName("", "modifyOperation");
    private static final javax.xml.namespace.QName primaryCustomerGroupQName = new javax.xml.namespace.QName("", "primaryCustomerGroup");
    
    /**
     * All four settings are passed unchanged to ObjectSerializerBase, which uses them when writing
     * and reading the enclosing element.
     */
    public CustomerCriteria__OpenInterface__SOAPSerializer(javax.xml.namespace.QName type, boolean encodeType,
        boolean isNullable, java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }
    
    /**
     * Fetches each delegate by SOAP encoding style, Java class and XML type, and casts it to
     * CombinedSerializer because the methods below call its QName-taking serialize and deserialize
     * forms. This must complete before any serialization; otherwise the delegate fields are null
     * and the first delegated call throws NullPointerException. Lookup failures propagate as the
     * declared Exception.
     */
    public void initialize(com.sun.xml.rpc.encoding.InternalTypeMappingRegistry registry) throws Exception {
        calendarSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.util.Calendar.class,
                dateTimeTypeQName);
        stringSerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.String.class,
                stringTypeQName);
        stringArraySerializer =
            (com.sun.xml.rpc.encoding.CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.String[].class,
                arrayOfStringTypeQName);
    }
    
    /**
     * Indices 0 to 14 follow the element order. The deferred paths in doDeserialize pass them to
     * registerWithMemberState so that the builder knows which member to fill later.
     */
    private static final int ADMIN_MODIFIED_AFTER_INDEX = 0;
    
    
    private static final int ADMIN_MODIFIED_BEFORE_INDEX = 1;
    
    
    private static final int CUSTOMER_GROUP_INDEX = 2;
    
    
    private static final int CUSTOMER_ID_INDEX = 3;
    
    
    private static final int CUSTOMER_MODIFIED_AFTER_INDEX = 4;
    
    
    private static final int CUSTOMER_MODIFIED_BEFORE_INDEX = 5;
    
    
    private static final int FIRST_VISIT_DATE_AFTER_INDEX = 6;
    
    
    private static final int FIRST_VISIT_DATE_BEFORE_INDEX = 7;
    
    
    private static final int ID_GREATER_THAN_INDEX = 8;
    
    
    private static final int ID_IN_INDEX = 9;
    
    
    private static final int ID_LESS_THAN_INDEX = 10;
    
    
    private static final int LAST_VISIT_DATE_AFTER_INDEX = 11;
    
    
    private static final int LAST_VISIT_DATE_BEFORE_INDEX = 12;
    
    
    private static final int MODIFY_OPERATION_INDEX = 13;
    
    
    private static final int PRIMARY_CUSTOMER_GROUP_INDEX = 14;
    
    
    /**
     * Expects the reader on the CustomerCriteria start tag. Each block checks whether the current
     * event is a START for one expected name; if so, it reads that element and advances, and if
     * not, it leaves the reader in place for the next check. Because the checks run once, in
     * order, a misordered child is rejected. For example, if customerId precedes customerGroup,
     * the customerId block consumes customerId, no later block matches customerGroup, and
     * verifyReaderState then fails because the reader is not at END.
     */
    public java.lang.Object doDeserialize(com.sun.xml.rpc.encoding.SOAPDeserializationState state,
        com.sun.xml.rpc.streaming.XMLReader reader,
        com.sun.xml.rpc.encoding.SOAPDeserializationContext context) throws java.lang.Exception {
        // Created up front so that directly read values and values filled later through the
        // builder land on the same object.
        CustomerCriteria instance = new CustomerCriteria();
        // Created lazily, at most once. The flag decides whether the caller receives the finished
        // instance or the pending state.
        CustomerCriteria__OpenInterface__SOAPBuilder memberState = null;
        boolean memberStatePresent = false;
        
        // Moves to the first child, or to the wrapper's END for an empty element. In the empty
        // case no block matches, and an instance with every property unset is returned.
        reader.nextElementContent();
        javax.xml.namespace.QName elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(adminModifiedAfterQName)) {
            // Calendar members are cast and set directly, with no pending-state branch.
            instance.setAdminModifiedAfter((java.util.Calendar)calendarSerializer.deserialize(adminModifiedAfterQName, reader, context));
            // Advancing past the consumed element is needed so that the next block examines the
            // following sibling and not the one just read.
            reader.nextElementContent();
        }
        // Re-read after every block, because a block that matched has moved the reader.
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(adminModifiedBeforeQName)) {
            instance.setAdminModifiedBefore((java.util.Calendar)calendarSerializer.deserialize(adminModifiedBeforeQName, reader, context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(customerGroupQName)) {
            // The delegate returns either the finished String or a SOAPDeserializationState when
            // the value cannot be completed yet.
            java.lang.Object value = stringSerializer.deserialize(customerGroupQName, reader, context);
            // For a pending value, registerWithMemberState links it to the builder under
            // CUSTOMER_GROUP_INDEX so the member can be set on the instance later. Its returned
            // state replaces the local one and is what this method returns at the end.
            if (value instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null) {
                    // Only the first pending member creates the builder; later pending members
                    // reuse it.
                    memberState = new jalnotia.openinterface.CustomerCriteria__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, value, CUSTOMER_GROUP_INDEX, memberState);
                memberStatePresent = true;
            } else {
                instance.setCustomerGroup((java.lang.String)value);
            }
            // Runs on both branches, so the reader moves on whether the value was set now or
            // deferred.
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(customerIdQName)) {
            // Follows the same set-or-defer pattern as customerGroup, keyed by CUSTOMER_ID_INDEX.
            java.lang.Object value = stringSerializer.deserialize(customerIdQName, reader, context);
            if (value instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null) {
                    memberState = new jalnotia.openinterface.CustomerCriteria__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, value, CUSTOMER_ID_INDEX, memberState);
                memberStatePresent = true;
            } else {
                instance.setCustomerId((java.lang.String)value);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(customerModifiedAfterQName)) {
            instance.setCustomerModifiedAfter((java.util.Calendar)calendarSerializer.deserialize(customerModifiedAfterQName, reader, context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(customerModifiedBeforeQName)) {
            instance.setCustomerModifiedBefore((java.util.Calendar)calendarSerializer.deserialize(customerModifiedBeforeQName, reader, context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(firstVisitDateAfterQName)) {
            instance.setFirstVisitDateAfter((java.util.Calendar)calendarSerializer.deserialize(firstVisitDateAfterQName, reader, context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(firstVisitDateBeforeQName)) {
            instance.setFirstVisitDateBefore((java.util.Calendar)calendarSerializer.deserialize(firstVisitDateBeforeQName, reader, context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(idGreaterThanQName)) {
            // Follows the same set-or-defer pattern, keyed by ID_GREATER_THAN_INDEX.
            java.lang.Object value = stringSerializer.deserialize(idGreaterThanQName, reader, context);
            if (value instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null) {
                    memberState = new jalnotia.openinterface.CustomerCriteria__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, value, ID_GREATER_THAN_INDEX, memberState);
                memberStatePresent = true;
            } else {
                instance.setIdGreaterThan((java.lang.String)value);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(idInQName)) {
            // Reads the whole idIn array through the array delegate. A pending result is deferred
            // under ID_IN_INDEX like the string members.
            java.lang.Object value = stringArraySerializer.deserialize(idInQName, reader, context);
            if (value instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null) {
                    memberState = new jalnotia.openinterface.CustomerCriteria__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, value, ID_IN_INDEX, memberState);
                memberStatePresent = true;
            } else {
                instance.setIdIn((java.lang.String[])value);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(idLessThanQName)) {
            // Follows the same set-or-defer pattern, keyed by ID_LESS_THAN_INDEX.
            java.lang.Object value = stringSerializer.deserialize(idLessThanQName, reader, context);
            if (value instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null) {
                    memberState = new jalnotia.openinterface.CustomerCriteria__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, value, ID_LESS_THAN_INDEX, memberState);
                memberStatePresent = true;
            } else {
                instance.setIdLessThan((java.lang.String)value);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(lastVisitDateAfterQName)) {
            instance.setLastVisitDateAfter((java.util.Calendar)calendarSerializer.deserialize(lastVisitDateAfterQName, reader, context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(lastVisitDateBeforeQName)) {
            instance.setLastVisitDateBefore((java.util.Calendar)calendarSerializer.deserialize(lastVisitDateBeforeQName, reader, context));
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(modifyOperationQName)) {
            // Follows the same set-or-defer pattern, keyed by MODIFY_OPERATION_INDEX.
            java.lang.Object value = stringSerializer.deserialize(modifyOperationQName, reader, context);
            if (value instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null) {
                    memberState = new jalnotia.openinterface.CustomerCriteria__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, value, MODIFY_OPERATION_INDEX, memberState);
                memberStatePresent = true;
            } else {
                instance.setModifyOperation((java.lang.String)value);
            }
            reader.nextElementContent();
        }
        elementName = reader.getName();
        
        if (reader.getState() == com.sun.xml.rpc.streaming.XMLReader.START &&
            elementName.equals(primaryCustomerGroupQName)) {
            // This is the last expected child. After it, only the wrapper's END is accepted.
            java.lang.Object value = stringSerializer.deserialize(primaryCustomerGroupQName, reader, context);
            if (value instanceof com.sun.xml.rpc.encoding.SOAPDeserializationState) {
                if (memberState == null) {
                    memberState = new jalnotia.openinterface.CustomerCriteria__OpenInterface__SOAPBuilder();
                }
                state = registerWithMemberState(
                    instance, state, value, PRIMARY_CUSTOMER_GROUP_INDEX, memberState);
                memberStatePresent = true;
            } else {
                instance.setPrimaryCustomerGroup((java.lang.String)value);
            }
            reader.nextElementContent();
        }
        
        // Throws unless the reader sits on the wrapper's END. That happens whenever an unknown,
        // repeated or misordered child remains unconsumed.
        com.sun.xml.rpc.streaming.XMLReaderUtil.verifyReaderState(reader, com.sun.xml.rpc.streaming.XMLReader.END);
        // If any member is still pending, the state is returned so the caller can finish the
        // instance through the builder. Otherwise the completed CustomerCriteria is returned.
        return memberStatePresent ? (java.lang.Object)state : (java.lang.Object)instance;
    }
    
    /**
     * Writes no attributes. The cast throws ClassCastException if obj is not a CustomerCriteria.
     */
    public void doSerializeAttributes(java.lang.Object obj, 
        com.sun.xml.rpc.streaming.XMLWriter writer, 
        com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        CustomerCriteria instance = (CustomerCriteria)obj;
        
    }
    
    /**
     * Writes all fifteen properties in exactly the order doDeserialize reads them. Reordering
     * these calls would produce XML that doDeserialize rejects at its END check. Null property
     * values are passed straight to the delegates, which decide how they are written.
     */
    public void doSerializeInstance(java.lang.Object obj, 
        com.sun.xml.rpc.streaming.XMLWriter writer, 
        com.sun.xml.rpc.encoding.SOAPSerializationContext context) throws java.lang.Exception {
        CustomerCriteria instance = (CustomerCriteria)obj;
        
        calendarSerializer.serialize(instance.getAdminModifiedAfter(), adminModifiedAfterQName, null, writer, context);
        calendarSerializer.serialize(instance.getAdminModifiedBefore(), adminModifiedBeforeQName, null, writer, context);
        stringSerializer.serialize(instance.getCustomerGroup(), customerGroupQName, null, writer, context);
        stringSerializer.serialize(instance.getCustomerId(), customerIdQName, null, writer, context);
        calendarSerializer.serialize(instance.getCustomerModifiedAfter(), customerModifiedAfterQName, null, writer, context);
        calendarSerializer.serialize(instance.getCustomerModifiedBefore(), customerModifiedBeforeQName, null, writer, context);
        calendarSerializer.serialize(instance.getFirstVisitDateAfter(), firstVisitDateAfterQName, null, writer, context);
        calendarSerializer.serialize(instance.getFirstVisitDateBefore(), firstVisitDateBeforeQName, null, writer, context);
        stringSerializer.serialize(instance.getIdGreaterThan(), idGreaterThanQName, null, writer, context);
        // idIn is written as a single element through the array delegate, matching the
        // ArrayOfstring type used on the read side.
        stringArraySerializer.serialize(instance.getIdIn(), idInQName, null, writer, context);
        stringSerializer.serialize(instance.getIdLessThan(), idLessThanQName, null, writer, context);
        calendarSerializer.serialize(instance.getLastVisitDateAfter(), lastVisitDateAfterQName, null, writer, context);
        calendarSerializer.serialize(instance.getLastVisitDateBefore(), lastVisitDateBeforeQName, null, writer, context);
        stringSerializer.serialize(instance.getModifyOperation(), modifyOperationQName, null, writer, context);
        stringSerializer.serialize(instance.getPrimaryCustomerGroup(), primaryCustomerGroupQName, null, writer, context);
    }
}
