/*
 * Builds the type mapping registry for the open interface address service by starting from the
 * standard registry and adding serializers for the request and response structs. Both are
 * registered under the SOAP 1.1 encoding URI with QNames in the types namespace. Each call to
 * getRegistry creates a fresh registry and fresh serializer objects. The same object serves as
 * both serializer and deserializer for its type.
 */
package jalnotia.workspace.operator.web;

import com.sun.xml.rpc.client.BasicService;
import com.sun.xml.rpc.encoding.ReferenceableSerializerImpl;
import com.sun.xml.rpc.encoding.SerializerConstants;
import com.sun.xml.rpc.encoding.SingletonDeserializerFactory;
import com.sun.xml.rpc.encoding.SingletonSerializerFactory;
import com.sun.xml.rpc.soap.SOAPVersion;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

public class OpenInterfaceAddress_SerializerRegistry implements SerializerConstants {
  
  public TypeMappingRegistry getRegistry() {
    TypeMappingRegistry registry = BasicService.createStandardTypeMappingRegistry();
    TypeMapping mapping_0 = registry.getTypeMapping("http://www.w3.org/2002/06/soap-encoding");
    TypeMapping mapping_1 = registry.getTypeMapping("http://schemas.xmlsoap.org/soap/encoding/");
    TypeMapping mapping_2 = registry.getTypeMapping("");
    QName _qname_0 = new QName("http://www.jalnotia.com/types", "getOpenInterfaceAddressResponse");
    // Arguments are the XML type, encodeType false, isNullable true and the SOAP 1.1 encoding
    // style.
    OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPSerializer serializer_0 = new OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPSerializer(_qname_0, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
    // The SOAP 1.1 wrapper is what gets registered, so lookups return it rather than the bare
    // serializer.
    ReferenceableSerializerImpl ref_serializer_0 = new ReferenceableSerializerImpl(false, serializer_0, SOAPVersion.SOAP_11);
    // The Java class, the XML type and the serializer together make up one mapping entry for the
    // response struct.
    registerSerializer(mapping_1, jalnotia.workspace.operator.web.OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct.class, _qname_0, ref_serializer_0);
    QName _qname_1 = new QName("http://www.jalnotia.com/types", "getOpenInterfaceAddress");
    OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPSerializer serializer_1 = new OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPSerializer(_qname_1, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
    ReferenceableSerializerImpl ref_serializer_1 = new ReferenceableSerializerImpl(false, serializer_1, SOAPVersion.SOAP_11);
    // Same pattern as above for the request struct, in the same SOAP 1.1 mapping.
    registerSerializer(mapping_1, jalnotia.workspace.operator.web.OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct.class, _qname_1, ref_serializer_1);
    return registry;
  }
  
  /**
   * Each singleton factory hands out the one instance it was given, so every lookup shares it; the
   * cast requires the object passed in to also implement Deserializer, or a ClassCastException is
   * thrown.
   */
  private static void registerSerializer(TypeMapping mapping, Class clazz, QName type, Serializer serializer) {
    mapping.register(clazz, type, new SingletonSerializerFactory(serializer), new SingletonDeserializerFactory((Deserializer)serializer));
  }
}
