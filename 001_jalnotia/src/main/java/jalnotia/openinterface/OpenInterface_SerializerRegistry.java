/*
 * Builds a JAX-RPC type-mapping registry that maps this package's Java types to SOAP 1.1 encoded
 * XML types and back. getRegistry takes a standard registry from BasicService and fetches its
 * mapping for the SOAP 1.1 encoding style. It then works block by block, pairing one Java class
 * with one QName in the jalnotia types namespace. Each block builds a type-specific serializer, or
 * an ObjectArraySerializer for the three array types, and wraps it in a
 * ReferenceableSerializerImpl for SOAP 1.1. registerSerializer then installs that one object as
 * both serializer and deserializer. The class keeps no fields, so every call builds and registers
 * a fresh set of serializer objects.
 */
package jalnotia.openinterface;

import com.sun.xml.rpc.client.BasicService;
import com.sun.xml.rpc.encoding.ObjectArraySerializer;
import com.sun.xml.rpc.encoding.ReferenceableSerializerImpl;
import com.sun.xml.rpc.encoding.SerializerConstants;
import com.sun.xml.rpc.encoding.SingletonDeserializerFactory;
import com.sun.xml.rpc.encoding.SingletonSerializerFactory;
import com.sun.xml.rpc.encoding.soap.SOAPConstants;
import com.sun.xml.rpc.soap.SOAPVersion;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

/**
 * Has no fields and declares no constructor. getRegistry is its only public entry point, and it
 * alone calls the static helper registerSerializer.
 */
public class OpenInterface_SerializerRegistry implements SerializerConstants {

    /**
     * Fills the SOAP 1.1 encoding mapping and returns the registry that holds it. Every QName sits
     * in the same types namespace and follows one of three patterns: an operation's request struct
     * takes the bare operation name, its response struct takes the operation name plus Response,
     * and data, exception and array types take their own type name. The mapping is keyed by these
     * class and QName pairs, so renaming either side of a pair changes which serializer is found
     * for it.
     */
    public TypeMappingRegistry getRegistry() {
        // Starts from the standard registry rather than an empty one. This file registers no
        // serializer for the long and string element types that the array blocks further down
        // refer to, so those must already be handled by the registry this call returns.
        TypeMappingRegistry registry = BasicService.createStandardTypeMappingRegistry();
        registry.getTypeMapping("http://www.w3.org/2002/06/soap-encoding");
        // Every registration below goes into this single mapping, the one for the SOAP 1.1
        // encoding style URI. The same URI is passed as the encoding style to every serializer,
        // and every wrapper is built for SOAP_11, so these three settings must change together or
        // the mapping and its serializers would disagree.
        TypeMapping mapping = registry.getTypeMapping("http://schemas.xmlsoap.org/soap/encoding/");
        registry.getTypeMapping("");
        // The first of the data types. Unlike the operation structs, it is registered with true
        // for both the encode-type flag of its serializer and the reference flag of its wrapper.
        QName name =
            new QName("http://www.jalnotia.com/types", "LoginInfo");
        // The four arguments are the XML type, the encode-type flag, the nullable flag and the
        // encoding style. The nullable flag is true in every block. The encode-type flag is true
        // here and for the other named data, exception and array types, but false for every
        // operation request and response struct.
        LoginInfo__OpenInterface__SOAPSerializer loginInfoSerializer =
            new LoginInfo__OpenInterface__SOAPSerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        // Wraps the type-specific serializer so the same object can serve as a Deserializer when
        // it is registered. The first argument, the serialize-as-reference flag, is true for the
        // plain data and array types. It is false for the operation structs and the three
        // exception types.
        ReferenceableSerializerImpl loginInfoReferenceableSerializer =
            new ReferenceableSerializerImpl(
                true,
                loginInfoSerializer,
                SOAPVersion.SOAP_11);
        // After this, a LoginInfo value looks up this serializer by its class, and an element
        // typed LoginInfo in the types namespace looks up the same object by its QName.
        registerSerializer(
            mapping,
            LoginInfo.class,
            name,
            loginInfoReferenceableSerializer);
        // The name variable is reused from block to block. QName is immutable, so assigning a new
        // QName here leaves the one already handed to the LoginInfo serializer and its
        // registration unchanged.
        name =
            new QName("http://www.jalnotia.com/types", "getVersion");
        // A request struct wraps the parameters of one call, so its QName is the bare operation
        // name, here getVersion. Its response counterpart, registered as getVersionResponse, is
        // the last block of the method.
        OpenInterfaceIF_getVersion_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_getVersion_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_getVersion_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        // The struct wrappers take false for the reference flag, matching the false encode-type
        // flag given to the struct serializer on the line above.
        ReferenceableSerializerImpl openInterfaceIF_getVersion_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_getVersion_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_getVersion_RequestStruct.class,
            name,
            openInterfaceIF_getVersion_RequestStruct_ReferenceableSerializer);
        // The exportOrders request is registered here. Its response, exportOrdersResponse, is
        // registered further down with OpenInterfaceIF_exportOrders_ResponseStruct. The blocks
        // share nothing but the mapping and the reused name variable.
        name =
            new QName("http://www.jalnotia.com/types", "exportOrders");
        OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_exportOrders_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_exportOrders_RequestStruct.class,
            name,
            openInterfaceIF_exportOrders_RequestStruct_ReferenceableSerializer);
        // A response struct's QName is the operation name with Response appended. The request
        // side, openHQLIterator, is registered much later in the method with its own request
        // class.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "openHQLIteratorResponse");
        OpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_openHQLIterator_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_openHQLIterator_ResponseStruct.class,
            name,
            openInterfaceIF_openHQLIterator_ResponseStruct_ReferenceableSerializer);
        // Registers the response half of mailSending. The request half, under the QName
        // mailSending, appears near the end of the method.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "mailSendingResponse");
        OpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_mailSending_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_mailSending_ResponseStruct.class,
            name,
            openInterfaceIF_mailSending_ResponseStruct_ReferenceableSerializer);
        // closeIterator and closeIteratorResponse are registered in two adjacent blocks, each with
        // its own struct class and QName.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "closeIterator");
        OpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_closeIterator_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_closeIterator_RequestStruct.class,
            name,
            openInterfaceIF_closeIterator_RequestStruct_ReferenceableSerializer);
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "closeIteratorResponse");
        OpenInterfaceIF_closeIterator_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_closeIterator_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_closeIterator_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_closeIterator_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_closeIterator_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_closeIterator_ResponseStruct.class,
            name,
            openInterfaceIF_closeIterator_ResponseStruct_ReferenceableSerializer);
        // importProducts and importProducts2 are separate operations with separate request classes
        // and QNames. Their responses are also separate, importProductsResponse and
        // importProducts2Response.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importProducts");
        OpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importProducts_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importProducts_RequestStruct.class,
            name,
            openInterfaceIF_importProducts_RequestStruct_ReferenceableSerializer);
        // A named data type like LoginInfo, so it gets true for both the encode-type flag and the
        // reference flag.
        name =
            new QName("http://www.jalnotia.com/types", "ExportResult");
        ExportResult__OpenInterface__SOAPSerializer exportResultSerializer =
            new ExportResult__OpenInterface__SOAPSerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl exportResultReferenceableSerializer =
            new ReferenceableSerializerImpl(
                true,
                exportResultSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            ExportResult.class,
            name,
            exportResultReferenceableSerializer);
        // Pairs exportOrdersResponse with the plain OpenInterfaceIF_exportOrders_ResponseStruct.
        // The similarly named class with a trailing 1 belongs to exportOrders2Response, registered
        // a few blocks below.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "exportOrdersResponse");
        OpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_exportOrders_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_exportOrders_ResponseStruct.class,
            name,
            openInterfaceIF_exportOrders_ResponseStruct_ReferenceableSerializer);
        // importProducts2 has its own request struct class. Its response, however, reuses the
        // importProducts naming with a trailing 1, as the importProducts2Response block shows.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importProducts2");
        OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importProducts2_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importProducts2_RequestStruct.class,
            name,
            openInterfaceIF_importProducts2_RequestStruct_ReferenceableSerializer);
        // The response side of importCustomers. The matching request block, under the bare name
        // importCustomers, comes later.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importCustomersResponse");
        OpenInterfaceIF_importCustomers_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_importCustomers_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importCustomers_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importCustomers_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importCustomers_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importCustomers_ResponseStruct.class,
            name,
            openInterfaceIF_importCustomers_ResponseStruct_ReferenceableSerializer);
        // The first of three exception types: IteratorClosedException, OpenInterfaceException and
        // AccessDeniedException. They are the only entries whose serializer takes true for the
        // encode-type flag while their wrapper takes false for the reference flag.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "IteratorClosedException");
        IteratorClosedException__OpenInterface__SOAPSerializer iteratorClosedExceptionSerializer =
            new IteratorClosedException__OpenInterface__SOAPSerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        // False here, although the serializer above got true. The same mix is used for the other
        // two exception types, so an exception value is not set up as a referenceable value the
        // way the data types are.
        ReferenceableSerializerImpl iteratorClosedExceptionReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                iteratorClosedExceptionSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            IteratorClosedException.class,
            name,
            iteratorClosedExceptionReferenceableSerializer);
        // The Java class name OpenInterfaceIF_exportOrders_ResponseStruct1 carries no 2, so this
        // QName is the only thing tying the class to the exportOrders2 operation. Swapping it with
        // exportOrdersResponse would let each response be read into the other operation's struct
        // class.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "exportOrders2Response");
        OpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPSerializer openInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_exportOrders_ResponseStruct1_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_exportOrders_ResponseStruct1.class,
            name,
            openInterfaceIF_exportOrders_ResponseStruct1_ReferenceableSerializer);
        // The response for importProducts, registered with the plain
        // OpenInterfaceIF_importProducts_ResponseStruct class. Contrast this with the next block,
        // which uses the class with a trailing 1.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importProductsResponse");
        OpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importProducts_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importProducts_ResponseStruct.class,
            name,
            openInterfaceIF_importProducts_ResponseStruct_ReferenceableSerializer);
        // importProducts2Response maps to OpenInterfaceIF_importProducts_ResponseStruct1, another
        // class whose name lacks the 2. As with exportOrders2Response, only this QName
        // distinguishes it from importProductsResponse.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importProducts2Response");
        OpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPSerializer openInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importProducts_ResponseStruct1_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importProducts_ResponseStruct1.class,
            name,
            openInterfaceIF_importProducts_ResponseStruct1_ReferenceableSerializer);
        // The response side of exportOrderXML. Its request block, under the bare name
        // exportOrderXML, appears near the end of the method.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "exportOrderXMLResponse");
        OpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_exportOrderXML_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_exportOrderXML_ResponseStruct.class,
            name,
            openInterfaceIF_exportOrderXML_ResponseStruct_ReferenceableSerializer);
        // Unlike its response, the exportOrders2 request has a class named with the 2,
        // OpenInterfaceIF_exportOrders2_RequestStruct. Request and response naming is therefore
        // not symmetric for this operation.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "exportOrders2");
        OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_exportOrders2_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_exportOrders2_RequestStruct.class,
            name,
            openInterfaceIF_exportOrders2_RequestStruct_ReferenceableSerializer);
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importCustomers");
        OpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importCustomers_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importCustomers_RequestStruct.class,
            name,
            openInterfaceIF_importCustomers_RequestStruct_ReferenceableSerializer);
        // OrderCriteria is a data type, so its serializer and wrapper both take true, as for
        // LoginInfo.
        name =
            new QName("http://www.jalnotia.com/types", "OrderCriteria");
        OrderCriteria__OpenInterface__SOAPSerializer orderCriteriaSerializer =
            new OrderCriteria__OpenInterface__SOAPSerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl orderCriteriaReferenceableSerializer =
            new ReferenceableSerializerImpl(
                true,
                orderCriteriaSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OrderCriteria.class,
            name,
            orderCriteriaReferenceableSerializer);
        // The first of the three array types. Its serializer is the generic ObjectArraySerializer
        // rather than a type-specific class.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "ArrayOfOrderCriteriaSortRule");
        // Each array element is written as an element named item with an empty namespace, so it is
        // unqualified. The same element name is used for all three arrays.
        QName innerName = new QName("", "item");
        // This must equal the QName that the OrderCriteriaSortRule block registers right after
        // this one. The element type is named only by QName here, so that block is what links the
        // array's items to a serializer.
        QName componentType =
            new QName(
                "http://www.jalnotia.com/types",
                "OrderCriteriaSortRule");
        // The arguments after the encoding style are the element name, the element XML type, the
        // element Java class, the rank and the dimensions. A rank of 1 matches the one-dimensional
        // OrderCriteriaSortRule[] registered below, and null fixes no dimension sizes.
        ObjectArraySerializer arrayOfOrderCriteriaSortRuleSerializer =
            new ObjectArraySerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/",
                innerName,
                componentType,
                OrderCriteriaSortRule.class,
                1,
                null,
                SOAPVersion.SOAP_11);
        ReferenceableSerializerImpl arrayOfOrderCriteriaSortRuleReferenceableSerializer =
            new ReferenceableSerializerImpl(
                true,
                arrayOfOrderCriteriaSortRuleSerializer,
                SOAPVersion.SOAP_11);
        // The key is the array class OrderCriteriaSortRule[].class, so only values of exactly that
        // array type are matched. A single OrderCriteriaSortRule is matched by the separate
        // registration that follows.
        registerSerializer(
            mapping,
            OrderCriteriaSortRule[].class,
            name,
            arrayOfOrderCriteriaSortRuleReferenceableSerializer);
        // Registers the element type that the array above refers to by the same QName. A change to
        // this name has to be mirrored in componentType there.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "OrderCriteriaSortRule");
        OrderCriteriaSortRule__OpenInterface__SOAPSerializer orderCriteriaSortRuleSerializer =
            new OrderCriteriaSortRule__OpenInterface__SOAPSerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl orderCriteriaSortRuleReferenceableSerializer =
            new ReferenceableSerializerImpl(
                true,
                orderCriteriaSortRuleSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OrderCriteriaSortRule.class,
            name,
            orderCriteriaSortRuleReferenceableSerializer);
        // The request side of openHQLIterator. Together with iterate and closeIterator, it is one
        // of several iterator-related operations, each with its own request and response blocks.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "openHQLIterator");
        OpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_openHQLIterator_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_openHQLIterator_RequestStruct.class,
            name,
            openInterfaceIF_openHQLIterator_RequestStruct_ReferenceableSerializer);
        // The response side of importPricelist. The request half, under the bare name
        // importPricelist, is registered further down.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importPricelistResponse");
        OpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importPricelist_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importPricelist_ResponseStruct.class,
            name,
            openInterfaceIF_importPricelist_ResponseStruct_ReferenceableSerializer);
        // ArrayOfLong is registered in the jalnotia namespace even though its element type comes
        // from a library constant. Only the array wrapper type is defined in this file.
        name =
            new QName("http://www.jalnotia.com/types", "ArrayOfLong");
        innerName = new QName("", "item");
        // The element type comes from the SOAP encoding constants, whereas the string array below
        // takes its element type from the schema constants. The two arrays therefore name their
        // items from different constant sets.
        componentType = SOAPConstants.QNAME_TYPE_LONG;
        ObjectArraySerializer arrayOfLongSerializer =
            new ObjectArraySerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/",
                innerName,
                componentType,
                Long.class,
                1,
                null,
                SOAPVersion.SOAP_11);
        ReferenceableSerializerImpl arrayOfLongReferenceableSerializer =
            new ReferenceableSerializerImpl(
                true,
                arrayOfLongSerializer,
                SOAPVersion.SOAP_11);
        // Keyed on the boxed array class Long[].class. A primitive long[] is a different class and
        // is not covered by this registration.
        registerSerializer(
            mapping,
            Long[].class,
            name,
            arrayOfLongReferenceableSerializer);
        // The second exception type, set up with the same flag mix as IteratorClosedException:
        // true for encode-type on the serializer and false for the reference flag on the wrapper.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "OpenInterfaceException");
        // The serializer class name here ends in __InterfaceSOAPSerializer, not __SOAPSerializer
        // as in every other block. A rename has to keep this exact class.
        OpenInterfaceException__OpenInterface__InterfaceSOAPSerializer openInterfaceExceptionSerializer =
            new OpenInterfaceException__OpenInterface__InterfaceSOAPSerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceExceptionReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceExceptionSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceException.class,
            name,
            openInterfaceExceptionReferenceableSerializer);
        // A data type like OrderCriteria, so both the serializer and the wrapper take true.
        name =
            new QName("http://www.jalnotia.com/types", "CustomerCriteria");
        CustomerCriteria__OpenInterface__SOAPSerializer customerCriteriaSerializer =
            new CustomerCriteria__OpenInterface__SOAPSerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl customerCriteriaReferenceableSerializer =
            new ReferenceableSerializerImpl(
                true,
                customerCriteriaSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            CustomerCriteria.class,
            name,
            customerCriteriaReferenceableSerializer);
        // The request side of importOrders. Its response, importOrdersResponse, is registered near
        // the end of the method.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importOrders");
        OpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importOrders_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importOrders_RequestStruct.class,
            name,
            openInterfaceIF_importOrders_RequestStruct_ReferenceableSerializer);
        // The local part is ArrayOfstring with a lowercase s. QName equality compares the
        // namespace and local part case-sensitively, so ArrayOfString would not match this
        // registration.
        name =
            new QName("http://www.jalnotia.com/types", "ArrayOfstring");
        innerName = new QName("", "item");
        // Strings use the schema string type as their element type, in contrast with the long
        // array above, which uses the SOAP encoding constant.
        componentType = SchemaConstants.QNAME_TYPE_STRING;
        ObjectArraySerializer arrayOfstringSerializer =
            new ObjectArraySerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/",
                innerName,
                componentType,
                String.class,
                1,
                null,
                SOAPVersion.SOAP_11);
        ReferenceableSerializerImpl arrayOfstringReferenceableSerializer =
            new ReferenceableSerializerImpl(
                true,
                arrayOfstringSerializer,
                SOAPVersion.SOAP_11);
        // Keyed on String[].class, so only arrays of exactly that type use this
        // ObjectArraySerializer.
        registerSerializer(
            mapping,
            String[].class,
            name,
            arrayOfstringReferenceableSerializer);
        // The request side of exportCustomers. Its exportCustomersResponse counterpart comes later
        // in the method.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "exportCustomers");
        OpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_exportCustomers_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_exportCustomers_RequestStruct.class,
            name,
            openInterfaceIF_exportCustomers_RequestStruct_ReferenceableSerializer);
        // The request side of invokeEvent. Its response, invokeEventResponse, is the
        // second-to-last block.
        name =
            new QName("http://www.jalnotia.com/types", "invokeEvent");
        OpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_invokeEvent_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_invokeEvent_RequestStruct.class,
            name,
            openInterfaceIF_invokeEvent_RequestStruct_ReferenceableSerializer);
        // The third exception type. It uses the same true-then-false flag mix as the other two
        // exceptions.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "AccessDeniedException");
        AccessDeniedException__OpenInterface__SOAPSerializer accessDeniedExceptionSerializer =
            new AccessDeniedException__OpenInterface__SOAPSerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl accessDeniedExceptionReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                accessDeniedExceptionSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            AccessDeniedException.class,
            name,
            accessDeniedExceptionReferenceableSerializer);
        // The request side of iterate. The matching iterateResponse block appears a few blocks
        // below.
        name =
            new QName("http://www.jalnotia.com/types", "iterate");
        OpenInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_iterate_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_iterate_RequestStruct.class,
            name,
            openInterfaceIF_iterate_RequestStruct_ReferenceableSerializer);
        // The request half of mailSending. Its response was registered much earlier, under
        // mailSendingResponse.
        name =
            new QName("http://www.jalnotia.com/types", "mailSending");
        OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_mailSending_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_mailSending_RequestStruct.class,
            name,
            openInterfaceIF_mailSending_RequestStruct_ReferenceableSerializer);
        // The request half of importPricelist. It pairs with the importPricelistResponse block
        // registered earlier.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importPricelist");
        OpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importPricelist_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importPricelist_RequestStruct.class,
            name,
            openInterfaceIF_importPricelist_RequestStruct_ReferenceableSerializer);
        // Closes the iterate pair whose request block appears above.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "iterateResponse");
        OpenInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_iterate_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_iterate_ResponseStruct.class,
            name,
            openInterfaceIF_iterate_ResponseStruct_ReferenceableSerializer);
        // The request side of exportOrderXML, which pairs with the exportOrderXMLResponse block
        // registered earlier.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "exportOrderXML");
        OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPSerializer openInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_exportOrderXML_RequestStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_exportOrderXML_RequestStruct.class,
            name,
            openInterfaceIF_exportOrderXML_RequestStruct_ReferenceableSerializer);
        // The response side of exportCustomers. Like the other response structs, it is registered
        // with false for both flags.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "exportCustomersResponse");
        OpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_exportCustomers_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_exportCustomers_ResponseStruct.class,
            name,
            openInterfaceIF_exportCustomers_ResponseStruct_ReferenceableSerializer);
        // The last data type. It takes true for both flags, like ExportResult and the other data
        // types.
        name =
            new QName("http://www.jalnotia.com/types", "ImportResult");
        ImportResult__OpenInterface__SOAPSerializer importResultSerializer =
            new ImportResult__OpenInterface__SOAPSerializer(
                name,
                true,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl importResultReferenceableSerializer =
            new ReferenceableSerializerImpl(
                true,
                importResultSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            ImportResult.class,
            name,
            importResultReferenceableSerializer);
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "importOrdersResponse");
        OpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_importOrders_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_importOrders_ResponseStruct.class,
            name,
            openInterfaceIF_importOrders_ResponseStruct_ReferenceableSerializer);
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "invokeEventResponse");
        OpenInterfaceIF_invokeEvent_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_invokeEvent_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_invokeEvent_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_invokeEvent_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_invokeEvent_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_invokeEvent_ResponseStruct.class,
            name,
            openInterfaceIF_invokeEvent_ResponseStruct_ReferenceableSerializer);
        // The final block completes the getVersion pair begun near the top. After it, the mapping
        // holds every class and QName pair this file defines.
        name =
            new QName(
                "http://www.jalnotia.com/types",
                "getVersionResponse");
        OpenInterfaceIF_getVersion_ResponseStruct__OpenInterface__SOAPSerializer openInterfaceIF_getVersion_ResponseStruct__OpenInterface__SOAPSerializer =
            new OpenInterfaceIF_getVersion_ResponseStruct__OpenInterface__SOAPSerializer(
                name,
                false,
                true,
                "http://schemas.xmlsoap.org/soap/encoding/");
        ReferenceableSerializerImpl openInterfaceIF_getVersion_ResponseStruct_ReferenceableSerializer =
            new ReferenceableSerializerImpl(
                false,
                openInterfaceIF_getVersion_ResponseStruct__OpenInterface__SOAPSerializer,
                SOAPVersion.SOAP_11);
        registerSerializer(
            mapping,
            OpenInterfaceIF_getVersion_ResponseStruct.class,
            name,
            openInterfaceIF_getVersion_ResponseStruct_ReferenceableSerializer);
        // Callers receive the whole registry, not just the SOAP 1.1 mapping. All custom
        // registrations live in that one mapping, reached by the SOAP 1.1 encoding URI.
        return registry;
    }

    /**
     * Registers one object as both serializer and deserializer for a single class and QName pair.
     * The argument is typed Serializer, but the cast below also requires it to implement
     * Deserializer. Every caller in this class passes a ReferenceableSerializerImpl.
     */
    private static void registerSerializer(
        TypeMapping mapping,
        Class _javaType,
        QName _xmlType,
        Serializer ser) {
        // Both factories are built around the same instance, so one object handles writing and
        // reading for this pair. Passing an object that is not also a Deserializer would throw
        // ClassCastException at the cast, before register is called.
        mapping.register(
            _javaType,
            _xmlType,
            new SingletonSerializerFactory(ser),
            new SingletonDeserializerFactory((Deserializer)ser));
    }
}
