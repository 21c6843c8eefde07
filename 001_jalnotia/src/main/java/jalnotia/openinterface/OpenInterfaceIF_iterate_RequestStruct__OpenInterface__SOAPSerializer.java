/*
 * Converts the iterate request wrapper (a LoginInfo, a String and an int) to and from SOAP-encoded
 * XML. initialize must run first, because it fetches from the type-mapping registry the three
 * member serializers that doDeserialize and doSerializeInstance delegate to. Reading walks the
 * child elements in the fixed order LoginInfo_1, String_2, int_3, each optional, and fails unless
 * the wrapper's end tag follows. Members that cannot be resolved yet are handed to a builder, so
 * the finished object is filled in later. Writing emits all three members in the same order.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPSerializer
    extends ObjectSerializerBase
    implements Initializable
{
    /**
     * Member element names use the empty namespace, so each must appear unqualified; the type
     * QNames name the schema types used to look up the member serializers.
     */
    private static final QName loginInfo1QName =
        new QName("", "LoginInfo_1");
    private static final QName loginInfoTypeQName =
        new QName("http://www.jalnotia.com/types", "LoginInfo");
    /**
     * The three serializer fields stay null until initialize runs, so serializing or deserializing
     * before then fails when they are dereferenced.
     */
    private CombinedSerializer loginInfoSerializer;
    private static final QName string2QName =
        new QName("", "String_2");
    private static final QName stringTypeQName =
        SchemaConstants.QNAME_TYPE_STRING;
    private CombinedSerializer stringSerializer;
    private static final QName int3QName =
        new QName("", "int_3");
    private static final QName intTypeQName =
        SchemaConstants.QNAME_TYPE_INT;
    private CombinedSerializer intSerializer;

    public OpenInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPSerializer(
        QName type,
        boolean encodeType,
        boolean isNullable,
        String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * Each lookup passes the SOAP encoding URI with the Java class and the XML type, so the
     * registry must hold a serializer for every pair; the result is cast to CombinedSerializer.
     */
    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception
    {
        loginInfoSerializer =
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.LoginInfo.class,
                loginInfoTypeQName);
        stringSerializer =
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                java.lang.String.class,
                stringTypeQName);
        intSerializer =
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                int.class,
                intTypeQName);
    }

    /**
     * Positions of the members as passed to registerWithMemberState; they follow the element
     * order.
     */
    private static final int LOGIN_INFO_1_INDEX = 0;
    private static final int STRING_2_INDEX = 1;
    private static final int INT_3_INDEX = 2;

    public Object doDeserialize(
        SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context)
        throws java.lang.Exception
    {
        OpenInterfaceIF_iterate_RequestStruct instance =
            new OpenInterfaceIF_iterate_RequestStruct();
        Object member;
        // The builder is created on first need and shared by every member whose value is still
        // pending; ignoring records that at least one was, and that decides the return value.
        SOAPInstanceBuilder builder = null;
        boolean ignoring = false;

        // position the reader on the first member
        reader.nextElementContent();

        QName elementName = reader.getName();

        // A member is matched only if the reader is on a start tag with exactly this name;
        // otherwise the step is skipped and the field keeps its default (null for objects, 0 for
        // int_3). Because the checks run in one order, out-of-order input fails: with String_2
        // before LoginInfo_1, the first check fails, String_2 is read, then LoginInfo_1 matches
        // nothing and the END check below throws.
        if (reader.getState() == XMLReader.START &&
            elementName.equals(loginInfo1QName))
        {
            member =
                loginInfoSerializer.deserialize(
                    loginInfo1QName, reader, context);
            // A SOAPDeserializationState result means the value is not available yet, as with a
            // reference to an element later in the message; registerWithMemberState ties it to
            // this member's index so the builder sets it once it is resolved.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder =
                        new OpenInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPBuilder();
                    ignoring = true;
                }
                state =
                    registerWithMemberState(
                        instance, state, member, LOGIN_INFO_1_INDEX, builder);
            } else {
                instance.setLoginInfo_1(
                    (jalnotia.openinterface.LoginInfo)member);
            }

            // move to the next element
            reader.nextElementContent();
        }

        elementName = reader.getName();

        if (reader.getState() == XMLReader.START &&
            elementName.equals(string2QName))
        {
            member =
                stringSerializer.deserialize(
                    string2QName, reader, context);
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder =
                        new OpenInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPBuilder();
                    ignoring = true;
                }
                state =
                    registerWithMemberState(
                        instance, state, member, STRING_2_INDEX, builder);
            } else {
                instance.setString_2((java.lang.String)member);
            }

            // move to the next element
            reader.nextElementContent();
        }

        elementName = reader.getName();

        if (reader.getState() == XMLReader.START &&
            elementName.equals(int3QName))
        {
            member =
                intSerializer.deserialize(
                    int3QName, reader, context);

            // The int serializer's result is cast to Integer and unboxed straight into the field,
            // with no pending-state branch like the other two members have.
            instance.setInt_3(((Integer)member).intValue());

            // move to the next element
            reader.nextElementContent();
        }

        // the struct must end here
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

        // When any member was pending, the caller gets the deserialization state rather than the
        // partly filled instance, and the finished object is produced through the builder.
        return ignoring ? state : instance;
    }

    public void doSerializeAttributes(
                            Object obj,
                            XMLWriter writer,
                            SOAPSerializationContext context)
        throws java.lang.Exception
    {
        // No attributes are written for this struct; the cast only enforces the argument's type.
        OpenInterfaceIF_iterate_RequestStruct instance =
            (OpenInterfaceIF_iterate_RequestStruct)obj;
    }

    public void doSerializeInstance(
                            Object obj,
                            XMLWriter writer,
                            SOAPSerializationContext context)
        throws java.lang.Exception
    {
        OpenInterfaceIF_iterate_RequestStruct instance =
            (OpenInterfaceIF_iterate_RequestStruct)obj;

        // All three members are always written, in the order the reader expects, each as an
        // unqualified element.
        loginInfoSerializer.serialize(
            instance.getLoginInfo_1(),
            loginInfo1QName,
            null,
            writer,
            context);
        stringSerializer.serialize(
            instance.getString_2(),
            string2QName,
            null,
            writer,
            context);
        // The int field is boxed because the serializer takes an Object.
        intSerializer.serialize(
            new Integer(instance.getInt_3()),
            int3QName,
            null,
            writer,
            context);
    }
}
