/*
 * Converts the iterate response wrapper, whose sole member is an ExportResult, to and from
 * SOAP-encoded XML. initialize looks up the ExportResult serializer that both directions delegate
 * to, so it must run before either. On reading, the first child element inside the wrapper is
 * taken as the result, whatever its name, and the wrapper must close right after it. A result that
 * cannot be resolved yet is routed through the response builder. On writing, the result is always
 * emitted as an unqualified element named result.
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

import javax.xml.namespace.QName;

public class OpenInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPSerializer
    extends ObjectSerializerBase
    implements Initializable
{
    private static final QName resultQName =
        new QName("", "result");
    private static final QName exportResultTypeQName =
        new QName("http://www.jalnotia.com/types", "ExportResult");
    private CombinedSerializer exportResultSerializer;

    public OpenInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPSerializer(
        QName type,
        boolean encodeType,
        boolean isNullable,
        String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception
    {
        exportResultSerializer =
            (CombinedSerializer)registry.getSerializer(
                "http://schemas.xmlsoap.org/soap/encoding/",
                jalnotia.openinterface.ExportResult.class,
                exportResultTypeQName);
    }

    private static final int RESULT_INDEX = 0;

    public Object doDeserialize(
        SOAPDeserializationState state,
        XMLReader reader,
        SOAPDeserializationContext context)
        throws java.lang.Exception
    {
        OpenInterfaceIF_iterate_ResponseStruct instance =
            new OpenInterfaceIF_iterate_ResponseStruct();
        Object member;
        SOAPInstanceBuilder builder = null;
        boolean ignoring = false;

        // position the reader on the first member
        reader.nextElementContent();

        // Only the reader state is tested here, not the element name, and null is passed as the
        // expected name, so a child with any name is read as the result; with no child the result
        // stays null.
        if (reader.getState() == XMLReader.START) {
            member =
                exportResultSerializer.deserialize(null, 
                    reader,
                    context);
            // A pending result is registered at index 0 with a new builder, which later sets it on
            // this same instance.
            if (member instanceof SOAPDeserializationState) {
                if (builder == null) {
                    builder =
                        new OpenInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPBuilder();
                    ignoring = true;
                }
                state =
                    registerWithMemberState(
                        instance, state, member, RESULT_INDEX, builder);
            } else {
                instance.setResult(
                    (jalnotia.openinterface.ExportResult)member);
            }

            // move to the next element
            reader.nextElementContent();
        }

        // The name read here is discarded, and only the END check below matters: if a second child
        // element follows, the reader sits on its start tag and the check throws.
        reader.getName();

        // the struct must end here
        XMLReaderUtil.verifyReaderState(reader, XMLReader.END);

        // Returns the deserialization state when the result was pending, and the filled struct
        // otherwise.
        return ignoring ? state : instance;
    }

    /**
     * Overridden with an empty body, so no name is verified through this hook.
     */
    protected void verifyName(XMLReader reader, QName expectedName)
        throws Exception
    {
    }

    public void doSerializeAttributes(
                            Object obj,
                            XMLWriter writer,
                            SOAPSerializationContext context)
        throws java.lang.Exception
    {
        OpenInterfaceIF_iterate_ResponseStruct instance =
            (OpenInterfaceIF_iterate_ResponseStruct)obj;
    }

    public void doSerializeInstance(
                            Object obj,
                            XMLWriter writer,
                            SOAPSerializationContext context)
        throws java.lang.Exception
    {
        OpenInterfaceIF_iterate_ResponseStruct instance =
            (OpenInterfaceIF_iterate_ResponseStruct)obj;

        // The result is handed as it is, null included, to the ExportResult serializer under the
        // name result.
        exportResultSerializer.serialize(
            instance.getResult(),
            resultQName,
            null,
            writer,
            context);
    }
}
