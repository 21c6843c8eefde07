/*
 * Serializes a getVersion request struct that has no members, so nothing is written inside its
 * element, and reading expects that element to be empty. Because the struct holds no data, a
 * freshly created instance is always the result of reading.
 */
package jalnotia.openinterface;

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

public class OpenInterfaceIF_getVersion_RequestStruct__OpenInterface__SOAPSerializer
    extends ObjectSerializerBase implements Initializable {
    public OpenInterfaceIF_getVersion_RequestStruct__OpenInterface__SOAPSerializer(
            javax.xml.namespace.QName type,
            boolean encodeType,
            boolean isNullable,
            java.lang.String encodingStyle) {
        super(type, encodeType, isNullable, encodingStyle);
        
    }

    /**
     * There are no member serializers to look up, so the registry goes unused.
     */
    public void initialize(InternalTypeMappingRegistry registry)
        throws Exception {
        
        
    }

    public java.lang.Object doDeserialize(
            SOAPDeserializationState state,
            XMLReader xmlReader,
            SOAPDeserializationContext context)
        throws Exception {
        	OpenInterfaceIF_getVersion_RequestStruct instance =
            new OpenInterfaceIF_getVersion_RequestStruct();
        java.lang.Object member = null;
        javax.xml.namespace.QName elementName;
        java.lang.Object instance_onStack = 
            instance;
        java.lang.Object result = instance;
        boolean isComplete = true;
        
        // After this single step the reader must already be at the end tag; any child element
        // makes verifyReaderState fail.
        xmlReader.nextElementContent();
        
        
        
        
        XMLReaderUtil.verifyReaderState(xmlReader, XMLReader.END);
        
        // isComplete is never cleared, so a new empty struct is always returned.
        return isComplete ?
            instance : result;
    }

    /**
     * Only casts the argument; a non-struct argument throws ClassCastException, and no attributes
     * are written.
     */
    public void doSerializeAttributes(
            java.lang.Object obj,
            XMLWriter xmlWriter,
            SOAPSerializationContext context)
        throws Exception {
        OpenInterfaceIF_getVersion_RequestStruct instance =
            (OpenInterfaceIF_getVersion_RequestStruct) obj;
        
        
    }

    /**
     * Writes no child elements, so the serialized struct is an empty element.
     */
    public void doSerializeInstance(
            java.lang.Object obj,
            XMLWriter xmlWriter,
            SOAPSerializationContext context)
        throws Exception {
        OpenInterfaceIF_getVersion_RequestStruct instance =
            (OpenInterfaceIF_getVersion_RequestStruct) obj;
        
    }
}
