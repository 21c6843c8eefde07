/*
 * Serves the getOpenInterfaceAddress SOAP operation by dispatching to a target that implements
 * OpenInterfaceAddressIF. The base class drives the steps: peekFirstBodyElement maps the body
 * element name to opcode 0, readFirstBodyElement deserializes the request struct into the request
 * body, and processingHook calls the target and writes either the response struct or a SOAP fault.
 * The operation code stored on the request links these steps. The two serializer fields must be
 * filled by initialize in the constructor before any request is read.
 */
package jalnotia.workspace.operator.web;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPFaultInfoSerializer;
import com.sun.xml.rpc.encoding.SerializerConstants;
import com.sun.xml.rpc.encoding.soap.SOAPConstants;
import com.sun.xml.rpc.server.StreamingHandlerState;
import com.sun.xml.rpc.server.TieBase;
import com.sun.xml.rpc.soap.message.SOAPBlockInfo;
import com.sun.xml.rpc.soap.message.SOAPFaultInfo;
import com.sun.xml.rpc.soap.streaming.SOAPProtocolViolationException;
import com.sun.xml.rpc.streaming.XMLReader;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;

public class OpenInterfaceAddressIF_Tie
    extends TieBase
    implements SerializerConstants
{
    
    public OpenInterfaceAddressIF_Tie()
        throws Exception
    {
        
        // initialize reads internalTypeMappingRegistry, a field of the base class, so it can only
        // run after this super call.
        super(new OpenInterfaceAddress_SerializerRegistry().getRegistry());
        initialize(internalTypeMappingRegistry);
    }
    private void invoke_getOpenInterfaceAddress(StreamingHandlerState state)
        throws Exception
    {
        String _ret;
        Object myreq = null;
        // The body may still be a SOAPDeserializationState rather than the finished struct, so the
        // real object is taken from its instance before the cast.
        Object _state = state.getRequest().getBody().getValue();
        if (_state instanceof SOAPDeserializationState) {
            myreq = ((SOAPDeserializationState) _state).getInstance();
        } else {
            myreq = _state;
        }
        OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct req = null;
        req = (OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct) myreq;
        // Only a SOAPFaultException from the target becomes a fault response; any other exception
        // propagates out of this method.
        try {
            _ret = ((OpenInterfaceAddressIF) getTarget()).getOpenInterfaceAddress(req.getString_1());
            OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct _res = null;
            _res = new OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct();
            _res.setResult(_ret);
            // The result is wrapped in the response struct and tagged with the
            // getOpenInterfaceAddressResponse element name, so the response serializer writes it
            // under that element.
            SOAPBlockInfo _bi = new SOAPBlockInfo(ns1_getOpenInterfaceAddress_getOpenInterfaceAddressResponse_QNAME);
            _bi.setValue(_res);
            _bi.setSerializer(ns2_myOpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPSerializer);
            state.getResponse().setBody(_bi);
        } catch (SOAPFaultException _e) {
            // The fault keeps the target's code, string, actor and detail, and the response is
            // then flagged as failed.
            SOAPFaultInfo _sfi =
                new SOAPFaultInfo(_e.getFaultCode(),
                                  _e.getFaultString(),
                                  _e.getFaultActor(),
                                  _e.getDetail());
            SOAPBlockInfo _bi = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
            _bi.setValue(_sfi);
            _bi.setSerializer(new SOAPFaultInfoSerializer(false,(_e.getDetail()==null)));
            state.getResponse().setBody(_bi);
            state.getResponse().setFailure(true);
        }
    }
    protected void peekFirstBodyElement(XMLReader bodyReader, SOAPDeserializationContext context, StreamingHandlerState state)
        throws Exception
    {
        // Namespace and local part must both match; any other first body element is rejected as an
        // unrecognized operation.
        if (bodyReader.getName().equals(ns1_getOpenInterfaceAddress_getOpenInterfaceAddress_QNAME)) {
            state.getRequest().setOperationCode(getOpenInterfaceAddress_OPCODE);
            return;
        }
        throw new SOAPProtocolViolationException("soap.operation.unrecognized", bodyReader.getName().toString());
    }
    protected void readFirstBodyElement(XMLReader bodyReader, SOAPDeserializationContext context, StreamingHandlerState state)
        throws Exception
    {
        // Relies on the opcode set in peekFirstBodyElement; only opcode 0 exists, so any other
        // value is a protocol violation.
        int opcode = state.getRequest().getOperationCode();
        switch(opcode) {
            case getOpenInterfaceAddress_OPCODE :
                deserialize_getOpenInterfaceAddress(bodyReader, context, state);
                return;
            default :
                throw new SOAPProtocolViolationException("soap.operation.unrecognized", Integer.toString(opcode));
        }
    }
    private void deserialize_getOpenInterfaceAddress(XMLReader bodyReader, SOAPDeserializationContext context, StreamingHandlerState state)
        throws Exception
    {
        // Deserializes the whole request struct under the operation's element name and stores the
        // result, possibly still wrapped in a deserialization state, as the request body that
        // invoke later reads.
        Object _state = ns2_myOpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPSerializer.deserialize(ns1_getOpenInterfaceAddress_getOpenInterfaceAddress_QNAME, bodyReader, context);
        SOAPBlockInfo _bi = new SOAPBlockInfo(ns1_getOpenInterfaceAddress_getOpenInterfaceAddress_QNAME);
        _bi.setValue(_state);
        state.getRequest().setBody(_bi);
    }
    protected void processingHook(StreamingHandlerState state)
        throws Exception
    {
        // Expects readFirstBodyElement to have stored the request body, which invoke reads back.
        switch(state.getRequest().getOperationCode()) {
            case getOpenInterfaceAddress_OPCODE :
                invoke_getOpenInterfaceAddress(state);
                return;
            default :
                throw new SOAPProtocolViolationException("soap.operation.unrecognized", Integer.toString(state.getRequest().getOperationCode()));
        }
    }
    public String getDefaultEnvelopeEncodingStyle()
    {
        return SOAPConstants.URI_ENCODING;
    }
    public String getImplicitEnvelopeEncodingStyle()
    {
        return "";
    }
    public int getOpcodeForFirstBodyElementName(QName bodyElementName) {
        // Returns -1 for a null name and 0 for the one known operation, and defers every other
        // name to the base class.
        if (bodyElementName == null) { return -1; }
        if (bodyElementName.equals(ns1_getOpenInterfaceAddress_getOpenInterfaceAddress_QNAME)) {
            return getOpenInterfaceAddress_OPCODE;
        }
        return super.getOpcodeForFirstBodyElementName(bodyElementName);    }
    private java.lang.reflect.Method internalGetMethodForOpcode(int opcode)
        throws ClassNotFoundException ,NoSuchMethodException
    {
        // Looks the interface method up by reflection with a single String parameter; an opcode
        // with no case leaves method null.
        Method method = null;
        switch(opcode) {
            case getOpenInterfaceAddress_OPCODE :
            {
                Class[] _params = new Class[1];
                
                _params[0] = java.lang.String.class;
                
                method = OpenInterfaceAddressIF.class.getMethod("getOpenInterfaceAddress", _params);
                break;
            }
        }
        return method;
    }    private java.lang.reflect.Method[] methodMap = new java.lang.reflect.Method[1];
    /**
     * Caches the reflective Method in methodMap, a one-slot array indexed by opcode: opcode 0 is
     * looked up on the first call and served from the cache afterwards, while -1, 1 or any other
     * value outside 0..0 returns null without touching the array.
     */
    public java.lang.reflect.Method getMethodForOpcode(int opcode)
        throws ClassNotFoundException ,NoSuchMethodException
    {
        if (opcode <= -1) { return null; }
        if (opcode >= 1) { return null; }
        if (methodMap[opcode] == null) {
            methodMap[opcode] = internalGetMethodForOpcode(opcode);
        }
        return methodMap[opcode];    }
    protected String[] getNamespaceDeclarations()
    {
        // Binds the prefix ns0 to the types namespace in the envelope.
        return myNamespace_declarations;
    }
    public QName[] getUnderstoodHeaders()
    {
        // No SOAP headers are declared as understood.
        return understoodHeaderNames;
    }
    private void initialize(InternalTypeMappingRegistry _registry) throws Exception {
        // Each serializer is fetched by the SOAP encoding URI, the Java struct class and the XML
        // type name from the types namespace.
        ns2_myOpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPSerializer = (CombinedSerializer)_registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.workspace.operator.web.OpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct.class, ns2_getOpenInterfaceAddressResponse_TYPE_QNAME);
        ns2_myOpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPSerializer = (CombinedSerializer)_registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", jalnotia.workspace.operator.web.OpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct.class, ns2_getOpenInterfaceAddress_TYPE_QNAME);
    }
    private final static QName portName = new QName("http://www.jalnotia.com/wsdl", "OpenInterfaceAddressIF");
    /**
     * The sole opcode; it also indexes methodMap, which is why that map has one slot.
     */
    private final static int getOpenInterfaceAddress_OPCODE = 0;
    /**
     * Body element names live in the wsdl namespace, while the matching XML type names used for
     * the serializer lookup live in the types namespace.
     */
    private final static QName ns1_getOpenInterfaceAddress_getOpenInterfaceAddress_QNAME = new QName("http://www.jalnotia.com/wsdl", "getOpenInterfaceAddress");
    private final static QName ns2_getOpenInterfaceAddress_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "getOpenInterfaceAddress");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceAddressIF_getOpenInterfaceAddress_RequestStruct__OpenInterfaceAddress__SOAPSerializer;
    private final static QName ns1_getOpenInterfaceAddress_getOpenInterfaceAddressResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "getOpenInterfaceAddressResponse");
    private final static QName ns2_getOpenInterfaceAddressResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "getOpenInterfaceAddressResponse");
    private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceAddressIF_getOpenInterfaceAddress_ResponseStruct__OpenInterfaceAddress__SOAPSerializer;
    private final static String[] myNamespace_declarations =
        {
            "ns0",
            "http://www.jalnotia.com/types"
        };
    private final static QName[] understoodHeaderNames = {};
}
