/*
 * Reads and writes the detail part of a SOAP fault raised by the iterate operation, mapping it to
 * one of three exception types: IteratorClosedException, AccessDeniedException or
 * OpenInterfaceException. initialize runs the base initialization, then fetches each type's
 * serializer and that serializer's innermost serializer. deserializeDetail picks a type by the
 * detail entry's element name (and, for two of the types, its declared type), reads that one
 * entry, skips the rest, and hands anything empty or unrecognised to the base class.
 * serializeDetail picks an innermost serializer by the runtime class of the detail object.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.ArraySerializerBase;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.SerializationException;
import com.sun.xml.rpc.encoding.soap.SOAPConstants;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

public class OpenInterfaceIF_iterate__OpenInterface__Fault_SOAPSerializer
    extends SOAPFaultInfoSerializer
{
    /**
     * Each exception has an element name in the wsdl namespace, used for the detail entry, and a
     * type name in the types namespace, used to look up its serializer.
     */
    private static final QName iteratorClosedExceptionQName =
        new QName("http://www.jalnotia.com/wsdl", "IteratorClosedException");
    private static final QName iteratorClosedExceptionTypeQName =
        new QName("http://www.jalnotia.com/types", "IteratorClosedException");
    private CombinedSerializer iteratorClosedExceptionSerializer;
    /**
     * The innermost serializers are used directly for writing, and reading checks whether they are
     * array serializers.
     */
    private CombinedSerializer iteratorClosedExceptionInnermostSerializer;
    private static final QName accessDeniedExceptionQName =
        new QName("http://www.jalnotia.com/wsdl", "AccessDeniedException");
    private static final QName accessDeniedExceptionTypeQName =
        new QName("http://www.jalnotia.com/types", "AccessDeniedException");
    private CombinedSerializer accessDeniedExceptionSerializer;
    private CombinedSerializer accessDeniedExceptionInnermostSerializer;
    private static final QName openInterfaceExceptionQName =
        new QName("http://www.jalnotia.com/wsdl", "OpenInterfaceException");
    private static final QName openInterfaceExceptionTypeQName =
        new QName("http://www.jalnotia.com/types", "OpenInterfaceException");
    private CombinedSerializer openInterfaceExceptionSerializer;
    private CombinedSerializer openInterfaceExceptionInnermostSerializer;

    public OpenInterfaceIF_iterate__OpenInterface__Fault_SOAPSerializer(
        boolean encodeType,
        boolean isNullable) {
        super(encodeType, isNullable);
    }

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception
    {
        // Base initialization comes first; each innermost serializer can only be taken after its
        // outer serializer has been fetched.
        super.initialize(registry);
        iteratorClosedExceptionSerializer =
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.IteratorClosedException.class,
                iteratorClosedExceptionTypeQName);
        iteratorClosedExceptionInnermostSerializer = 
            iteratorClosedExceptionSerializer.getInnermostSerializer();
        accessDeniedExceptionSerializer =
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.AccessDeniedException.class,
                accessDeniedExceptionTypeQName);
        accessDeniedExceptionInnermostSerializer = 
            accessDeniedExceptionSerializer.getInnermostSerializer();
        openInterfaceExceptionSerializer =
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.OpenInterfaceException.class,
                openInterfaceExceptionTypeQName);
        openInterfaceExceptionInnermostSerializer = 
            openInterfaceExceptionSerializer.getInnermostSerializer();
    }

    /**
     * Member indexes passed with the builder to registerWithMemberState, one per exception type.
     */
    private static final int JALNOTIA_OPENINTERFACE_ITERATORCLOSEDEXCEPTION_INDEX = 0;
    private static final int JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX = 1;
    private static final int JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX = 2;


    protected Object deserializeDetail(SOAPDeserializationState state,
                                       XMLReader reader,
                                       SOAPDeserializationContext context,
                                       SOAPFaultInfo parent)
        throws Exception
    {
        Object instance = null;
        Object member;
        boolean ignoring = false;

        // An empty detail element, where the reader lands straight on its end tag, is delegated to
        // the base two-argument deserializeDetail.
        reader.nextElementContent();
        if (reader.getState() == XMLReader.END) {
            return deserializeDetail(reader, context);
        }

        // Otherwise the reader must be on a start tag; the entry's declared type may be null when
        // none is given.
        XMLReaderUtil.verifyReaderState(reader, XMLReader.START);
        QName elementName = reader.getName();
        QName elementType = getType(reader);

        // The access-denied branch accepts the entry when its name matches and its declared type
        // is absent, equals the serializer's XML type, or is the SOAP-encoding array type while
        // the innermost serializer is an array serializer. For example, an AccessDeniedException
        // element declared with the IteratorClosedException type fails this test and, since its
        // name matches no later branch, falls through to the base method.
        if (elementName.equals(accessDeniedExceptionQName) &&
            (elementType == null ||
            elementType.equals(accessDeniedExceptionSerializer.getXmlType()) ||
            (accessDeniedExceptionInnermostSerializer instanceof ArraySerializerBase &&
            elementType.equals(SOAPConstants.QNAME_ENCODING_ARRAY))))
        {
            member = accessDeniedExceptionSerializer.deserialize(
                accessDeniedExceptionQName,
                reader,
                context);
            // A pending member is registered against the parent fault info at this exception's
            // index with a fresh builder, and the state is returned instead of an instance.
            if (member instanceof SOAPDeserializationState) {
                state = registerWithMemberState(parent,
                    state,
                    member,
                    JALNOTIA_OPENINTERFACE_ACCESSDENIEDEXCEPTION_INDEX,
                    new OpenInterfaceIF_iterate__OpenInterface__Fault_SOAPBuilder());
                ignoring = true;
            } else {
                instance = member;
            }
            // After the one entry is read, any further detail entries are skipped so that the
            // reader reaches the end of the detail element, which is then required.
            reader.nextElementContent();

            skipRemainingDetailEntries(reader);

            XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

            return ignoring ? state : instance;
        }
        else if (elementName.equals(iteratorClosedExceptionQName) &&
            (elementType == null ||
            elementType.equals(iteratorClosedExceptionSerializer.getXmlType()) ||
            (iteratorClosedExceptionInnermostSerializer instanceof ArraySerializerBase &&
            elementType.equals(SOAPConstants.QNAME_ENCODING_ARRAY))))
        {
            // Same steps as the access-denied branch, using the iterator-closed serializer and
            // index.
            member = iteratorClosedExceptionSerializer.deserialize(
                iteratorClosedExceptionQName,
                reader,
                context);
            if (member instanceof SOAPDeserializationState) {
                state = registerWithMemberState(parent,
                    state,
                    member,
                    JALNOTIA_OPENINTERFACE_ITERATORCLOSEDEXCEPTION_INDEX,
                    new OpenInterfaceIF_iterate__OpenInterface__Fault_SOAPBuilder());
                ignoring = true;
            } else {
                instance = member;
            }
            reader.nextElementContent();

            skipRemainingDetailEntries(reader);

            XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

            return ignoring ? state : instance;
        }
        else if (elementName.equals(openInterfaceExceptionQName))
        {
            member = openInterfaceExceptionSerializer.deserialize(
                openInterfaceExceptionQName,
                reader,
                context);
            if (member instanceof SOAPDeserializationState) {
                state = registerWithMemberState(parent,
                    state,
                    member,
                    JALNOTIA_OPENINTERFACE_OPENINTERFACEEXCEPTION_INDEX,
                    new OpenInterfaceIF_iterate__OpenInterface__Fault_SOAPBuilder());
                ignoring = true;
            } else {
                instance = member;
            }
            reader.nextElementContent();

            skipRemainingDetailEntries(reader);

            XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

            return ignoring ? state : instance;
        }

        // An entry whose name matches none of the three, or whose declared type fails its check,
        // is left to the base class's two-argument deserializeDetail.
        return deserializeDetail(reader, context);
    }

    protected void serializeDetail(Object detail,
                                   XMLWriter writer,
                                   SOAPSerializationContext context)
        throws Exception
    {
        // A null detail is rejected with a SerializationException carrying the key
        // soap.unexpectedNull before anything is written.
        if (detail == null) {
            throw new SerializationException("soap.unexpectedNull");
        }
        writer.startElement(DETAIL_QNAME);
        boolean popRequired = false;
        // An encoding style is pushed only when one is set, and popRequired records whether the
        // push took effect, so the pop below matches it.
        if (encodingStyle != null) {
            popRequired = context.pushEncodingStyle(encodingStyle, writer);
        }
        // The first instanceof test that succeeds picks the serializer, in the order access
        // denied, iterator closed, open interface; a detail of none of these types leaves the
        // detail element empty.
        if (detail instanceof jalnotia.openinterface.AccessDeniedException) {
            accessDeniedExceptionInnermostSerializer.serialize(
                detail,
                accessDeniedExceptionQName,
                null,
                writer,
                context);
        }
        else if (detail instanceof jalnotia.openinterface.IteratorClosedException) {
            iteratorClosedExceptionInnermostSerializer.serialize(
                detail,
                iteratorClosedExceptionQName,
                null,
                writer,
                context);
        }
        else if (detail instanceof jalnotia.openinterface.OpenInterfaceException) {
            openInterfaceExceptionInnermostSerializer.serialize(
                detail,
                openInterfaceExceptionQName,
                null,
                writer,
                context);
        }
        // The detail element is closed before the encoding style is popped, so the pushed style
        // covers the whole entry.
        writer.endElement();
        if (popRequired) {
            context.popEncodingStyle();
        }
    }
}
