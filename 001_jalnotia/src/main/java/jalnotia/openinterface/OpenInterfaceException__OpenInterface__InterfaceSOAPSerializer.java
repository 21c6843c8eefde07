/*
 * Dispatches SOAP reading and writing of the OpenInterfaceException family to one struct
 * serializer per type. initialize must run before any other call, because the three delegates stay
 * null until then. The two subclass serializers are fetched from the registry under SOAP encoding,
 * while the base one is built directly with this serializer's own settings. Reading compares the
 * element's type with each delegate's XML type, and writing tests the object's class.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InterfaceSerializerBase;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.encoding.SerializerCallback;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLWriter;

import javax.xml.namespace.QName;

/**
 * Reads and writes OpenInterfaceException and its subclasses. Writing picks the serializer by the
 * object's class, subclasses first; reading picks it by the element's xsi:type, and an element
 * without one is read as the base OpenInterfaceException.
 */
public class OpenInterfaceException__OpenInterface__InterfaceSOAPSerializer extends InterfaceSerializerBase implements Initializable {
    /**
     * XML types of the subclasses; they key the registry lookups in initialize.
     */
    private static final QName ns2_AccessDeniedException_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "AccessDeniedException");
    private CombinedSerializer ns2_myAccessDeniedException__OpenInterface__SOAPSerializer;
    private static final QName ns2_IteratorClosedException_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "IteratorClosedException");
    private CombinedSerializer ns2_myIteratorClosedException__OpenInterface__SOAPSerializer;
    private CombinedSerializer ns2_myOpenInterfaceException__OpenInterface__SOAPSerializer;

    public OpenInterfaceException__OpenInterface__InterfaceSOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * The subclass serializers come from the registry. The base type is registered under this
     * serializer, so its own struct serializer is built here with the same settings.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
        ns2_myAccessDeniedException__OpenInterface__SOAPSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", AccessDeniedException.class, ns2_AccessDeniedException_TYPE_QNAME);
        ns2_myIteratorClosedException__OpenInterface__SOAPSerializer = (CombinedSerializer) registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", IteratorClosedException.class, ns2_IteratorClosedException_TYPE_QNAME);
        // The base serializer is built rather than fetched because the registry would hand back
        // this interface serializer for the base type, and delegating to it would loop.
        OpenInterfaceException__OpenInterface__SOAPSerializer baseSerializer = new OpenInterfaceException__OpenInterface__SOAPSerializer(type, encodeType, isNullable, encodingStyle);
        // It is initialized here because it does not come from the registry.
        baseSerializer.initialize(registry);
        ns2_myOpenInterfaceException__OpenInterface__SOAPSerializer = baseSerializer;
    }

    protected Object doDeserialize(QName name, XMLReader reader, SOAPDeserializationContext context) throws Exception {
        // getType gives the element's xsi:type, or null when the element has none.
        QName elementType = getType(reader);
        // The null test comes first so an untyped element never reaches the equals calls below,
        // which would fail on null.
        if (elementType == null || elementType.equals(ns2_myOpenInterfaceException__OpenInterface__SOAPSerializer.getXmlType())) {
            return ns2_myOpenInterfaceException__OpenInterface__SOAPSerializer.deserialize(name, reader, context);
        } else if (elementType.equals(ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.getXmlType())) {
            return ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.deserialize(name, reader, context);
        } else if (elementType.equals(ns2_myIteratorClosedException__OpenInterface__SOAPSerializer.getXmlType())) {
            return ns2_myIteratorClosedException__OpenInterface__SOAPSerializer.deserialize(name, reader, context);
        }
        // An unknown type is reported with the localizable key soap.unexpectedElementType and the
        // type's text as an argument.
        throw new DeserializationException("soap.unexpectedElementType", new Object[] {"", elementType.toString()});
    }

    protected void doSerializeInstance(Object obj, QName name, SerializerCallback callback, XMLWriter writer, SOAPSerializationContext context) throws Exception {
        // Subclasses are tested before the base case; if the base case were tested first, every
        // subclass would be written as a plain OpenInterfaceException and lose its type.
        if (obj instanceof AccessDeniedException) {
            ns2_myAccessDeniedException__OpenInterface__SOAPSerializer.serialize(obj, name, callback, writer, context);
        } else if (obj instanceof IteratorClosedException) {
            ns2_myIteratorClosedException__OpenInterface__SOAPSerializer.serialize(obj, name, callback, writer, context);
        } else {
            // Anything that is neither of the two listed subclasses, including other subclasses,
            // is written by the base serializer.
            ns2_myOpenInterfaceException__OpenInterface__SOAPSerializer.serialize(obj, name, callback, writer, context);
        }
    }
}
