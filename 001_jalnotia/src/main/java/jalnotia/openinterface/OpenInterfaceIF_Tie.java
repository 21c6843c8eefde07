/*
 * Exposes a target implementing OpenInterfaceIF as a SOAP-encoded RPC endpoint on the JAX-RPC
 * TieBase streaming handler. For each request, peekFirstBodyElement matches the first body
 * element's QName to an operation code and stores it on the request. readFirstBodyElement switches
 * on that code to deserialize the body into a request struct. processingHook switches on it again
 * to unpack the struct, call the target method and set a response struct or a SOAP fault as the
 * response body. These steps pass data through the request's operation code and body, so they must
 * run in that order; serializers are resolved once, in the constructor.
 */
package jalnotia.openinterface;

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

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;

/**
 * Extends TieBase to supply the operation-specific parts of request handling; implementing
 * SerializerConstants brings that interface's constants into scope unqualified. The operation
 * codes 0 to 14 appear in several places: as literals in peekFirstBodyElement,
 * readFirstBodyElement and processingHook, as named constants for
 * getOpcodeForFirstBodyElementName, and as case labels in internalGetMethodForOpcode. Adding or
 * renumbering an operation therefore means editing all of these together, plus the size of
 * methodMap and the upper bound in getMethodForOpcode.
 */
public class OpenInterfaceIF_Tie extends TieBase implements SerializerConstants
{
	/**
	 * Builds the type mapping registry from OpenInterface_SerializerRegistry and hands it to
	 * TieBase. It then resolves this class's serializers from the inherited
	 * internalTypeMappingRegistry field. An exception from either step propagates out of the
	 * constructor, so the caller gets no instance at all rather than one with unassigned
	 * serializer fields.
	 */
	public OpenInterfaceIF_Tie() throws Exception
	{
		// A new OpenInterface_SerializerRegistry is created for each tie instance, and its
		// registry is what the superclass receives.
		super(new OpenInterface_SerializerRegistry().getRegistry());

		// Runs after super(...) returns. By then the instance field initializers have created the
		// final fault serializers that initialize() casts and initializes. Until this call
		// completes, the 30 request and response serializer fields are null, and any deserialize_
		// or invoke_ method would fail on them.
		initialize(internalTypeMappingRegistry);
	}

	/**
	 * Handles operation code 0. It reads the request struct from the request body and passes its
	 * five fields to exportOrderXML on the target. It then writes either an exportOrderXMLResponse
	 * block or a fault block to the response body. Unlike the other target methods here, this one
	 * takes three Strings first instead of a LoginInfo. Exceptions other than the three caught
	 * types propagate out of this method unchanged.
	 */
	private void invoke_exportOrderXML(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_exportOrderXML_RequestStruct requestStruct_;
		OpenInterfaceIF_exportOrderXML_ResponseStruct responseStruct_;
		ExportResult result = null;
		String request = null;
		// The body was set by deserialize_exportOrderXML during readFirstBodyElement, so this
		// value is whatever the request-struct serializer returned there.
		Object requestParam= state.getRequest().getBody().getValue();
		// The deserializer may return a SOAPDeserializationState rather than the struct itself. In
		// that case getInstance() yields the struct the state holds, and a direct cast of the
		// state object would throw ClassCastException.
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_exportOrderXML_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			// Plain case: the deserialized value is the struct itself. This cast sits outside the
			// try block, so a ClassCastException here is not turned into a fault by the catches
			// below.
			requestStruct_ = (OpenInterfaceIF_exportOrderXML_RequestStruct)requestParam;
		}


		try {
			// Arguments are taken in the struct's numbered order. The reflected signature in
			// internalGetMethodForOpcode gives the fifth parameter as java.lang.Long, so it is
			// passed boxed and may be null.
			result =
				((OpenInterfaceIF)getTarget()).exportOrderXML(
						requestStruct_.getString_1(),
						requestStruct_.getString_2(),
						requestStruct_.getString_3(),
						requestStruct_.getOrderCriteria_4(),
						requestStruct_.getLong_5());
			// Built only after the target call returns, so a thrown exception leaves no partial
			// response struct behind.
			responseStruct_ = new OpenInterfaceIF_exportOrderXML_ResponseStruct();
			responseStruct_.setResult(result);
			// The block carries the response element QName in the WSDL namespace. The serializer
			// set next was looked up in initialize() by the matching type QName in the types
			// namespace.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_exportOrderXML_exportOrderXMLResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			// Resolved in initialize() for OpenInterfaceIF_exportOrderXML_ResponseStruct and the
			// exportOrderXMLResponse type QName; it is null here if initialize() never ran.
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPSerializer);
			// Replaces whatever the response body held. The success path leaves the failure flag
			// untouched.
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			// AccessDeniedException becomes a Server fault. Its fault string is the exception's
			// fully qualified class name, it has no actor, and the exception object itself is the
			// detail, which the operation's fault serializer writes out.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			// QNAME_SOAP_FAULT names the block as a SOAP Fault element rather than an operation
			// response.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			// A single fault serializer per operation covers both AccessDeniedException and
			// OpenInterfaceException. It was created as a final field and initialized against the
			// registry at the end of initialize().
			bodyBlock_.setSerializer(myOpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			// Marks the response as failed in addition to replacing the body with the fault block;
			// the success path never sets this flag.
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			// Same shape as the AccessDeniedException branch, differing only in the fault string.
			// If AccessDeniedException is a subclass of OpenInterfaceException, the narrower catch
			// must stay first, because Java rejects a catch clause already covered by an earlier
			// one.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			// A SOAPFaultException from the target carries its own fault code, string, actor and
			// detail, and these are copied as they are. This lets the target send a fault other
			// than the fixed Server fault used for the service exceptions above.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			// A fresh generic SOAPFaultInfoSerializer is used here instead of the operation's
			// fault serializer, because the detail comes from getDetail() rather than being an
			// exception object. Its second flag is true exactly when the exception carried no
			// detail.
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 1: calls iterate with a LoginInfo, a String and an int from the
	 * request struct and returns the ExportResult. It is the one handler in this class that also
	 * maps IteratorClosedException to a fault, which gives it three service-exception branches
	 * ahead of the SOAPFaultException one.
	 */
	private void  invoke_iterate(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_iterate_RequestStruct requestStruct_;
		OpenInterfaceIF_iterate_ResponseStruct responseStruct_;
		ExportResult result = null;
		String request = null;
		// Same unwrapping as the other handlers; here the value comes from deserialize_iterate.
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_iterate_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_iterate_RequestStruct)requestParam;
		}


		try {
			// The third argument is the primitive int from getInt_3(). The reflected signature for
			// opcode 1 lists int.class, so this parameter cannot receive null.
			result =
				((OpenInterfaceIF)getTarget()).iterate(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2(),
						requestStruct_.getInt_3());
			responseStruct_ = new OpenInterfaceIF_iterate_ResponseStruct();
			responseStruct_.setResult(result);
			// Response element iterateResponse, paired with the iterate response serializer. The
			// returned ExportResult is the one value placed in the response struct.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_iterate_iterateResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			// Denied access maps to a Server fault named after AccessDeniedException, written by
			// the iterate fault serializer.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_iterate__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.IteratorClosedException e) {
			// IteratorClosedException gets its own fault string but shares the operation's fault
			// serializer with the other two service exceptions. It is caught before
			// OpenInterfaceException; if it is a subclass of that type, moving it after would not
			// compile.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.IteratorClosedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_iterate__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			// OpenInterfaceException raised by iterate becomes a Server fault carrying the
			// exception as detail.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_iterate__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			// Passes a fault chosen by the target through unchanged, as in the other handlers.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 2: passes the LoginInfo and CustomerCriteria from the request struct
	 * to exportCustomers and sends back the ExportResult. Fault handling matches exportOrderXML.
	 * AccessDeniedException and OpenInterfaceException become Server faults, and a
	 * SOAPFaultException is passed through.
	 */
	private void  invoke_exportCustomers(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_exportCustomers_RequestStruct requestStruct_;
		OpenInterfaceIF_exportCustomers_ResponseStruct responseStruct_;
		ExportResult result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		// The value from deserialize_exportCustomers may arrive wrapped in a deserialization state
		// or as the struct itself; both yield the same struct type.
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_exportCustomers_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_exportCustomers_RequestStruct)requestParam;
		}


		try {
			// Two arguments, matching the two-element Class array for opcode 2 in
			// internalGetMethodForOpcode.
			result =
				((OpenInterfaceIF)getTarget()).exportCustomers(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getCustomerCriteria_2());
			responseStruct_ = new OpenInterfaceIF_exportCustomers_ResponseStruct();
			responseStruct_.setResult(result);
			// Response element exportCustomersResponse with the exportCustomers response
			// serializer from initialize().
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_exportCustomers_exportCustomersResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			// Server fault named after AccessDeniedException, written by the exportCustomers fault
			// serializer.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			// Target-chosen fault, copied field by field into a SOAPFaultInfo.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 3: calls importOrders with a LoginInfo, a String, an int and three
	 * booleans and returns an ImportResult. The booleans are read with isBoolean_ getters and
	 * passed as primitives, matching boolean.class in the reflected signature.
	 */
	private void  invoke_importOrders(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_importOrders_RequestStruct requestStruct_;
		OpenInterfaceIF_importOrders_ResponseStruct responseStruct_;
		ImportResult result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_importOrders_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_importOrders_RequestStruct)requestParam;
		}


		try {
			// Arguments follow the struct's numbering 1 to 6. Swapping two of the boolean getters
			// would still compile, yet would pass the flags to the wrong parameters.
			result =
				((OpenInterfaceIF)getTarget()).importOrders(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2(),
						requestStruct_.getInt_3(),
						requestStruct_.isBoolean_4(),
						requestStruct_.isBoolean_5(),
						requestStruct_.isBoolean_6());
			responseStruct_ = new OpenInterfaceIF_importOrders_ResponseStruct();
			responseStruct_.setResult(result);
			// Response element importOrdersResponse; the ImportResult is the value placed in the
			// response struct.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_importOrders_importOrdersResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			// Denied access on import becomes a Server fault named after AccessDeniedException.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			// Import failures reported as OpenInterfaceException become Server faults using the
			// importOrders fault serializer.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 4: calls closeIterator with a LoginInfo and a String. The call's
	 * return value, if any, is not kept, and the reply is an empty closeIteratorResponse struct. A
	 * client therefore learns of success from the absence of a fault.
	 */
	private void  invoke_closeIterator(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_closeIterator_RequestStruct requestStruct_;
		OpenInterfaceIF_closeIterator_ResponseStruct responseStruct_;
		
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_closeIterator_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_closeIterator_RequestStruct)requestParam;
		}


		// The target call sits inside the try, so its service exceptions become faults before any
		// response struct exists.
		try {
			((OpenInterfaceIF)getTarget()).closeIterator(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2());
			// No setResult call here, so the response struct is sent with nothing set.
			responseStruct_ = new OpenInterfaceIF_closeIterator_ResponseStruct();

			// Response element closeIteratorResponse with the closeIterator response serializer.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_closeIterator_closeIteratorResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_closeIterator_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			// A closeIterator call that is denied produces a Server fault named after
			// AccessDeniedException.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_closeIterator__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_closeIterator__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 5: calls importCustomers with a LoginInfo, a String, an int and one
	 * boolean and returns an ImportResult. Its fault mapping is the same as for the other import
	 * handlers.
	 */
	private void  invoke_importCustomers(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_importCustomers_RequestStruct requestStruct_;
		OpenInterfaceIF_importCustomers_ResponseStruct responseStruct_;
		ImportResult result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_importCustomers_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_importCustomers_RequestStruct)requestParam;
		}


		try {
			// Four arguments, in the order of the four-element signature for opcode 5.
			result =
				((OpenInterfaceIF)getTarget()).importCustomers(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2(),
						requestStruct_.getInt_3(),
						requestStruct_.isBoolean_4());
			responseStruct_ = new OpenInterfaceIF_importCustomers_ResponseStruct();
			responseStruct_.setResult(result);
			// Response element importCustomersResponse with the importCustomers response
			// serializer.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_importCustomers_importCustomersResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_importCustomers_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 6: calls getVersion with no arguments and returns its double. No
	 * service exception is mapped here, and no per-operation fault serializer exists for this
	 * operation. A SOAPFaultException from the target therefore becomes a fault, and any other
	 * exception propagates out of the method.
	 */
	private void  invoke_getVersion(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_getVersion_RequestStruct requestStruct_;
		OpenInterfaceIF_getVersion_ResponseStruct responseStruct_;
		// The 0 initial value is never sent: on failure no response struct is built.
		double result = 0;
		String request = null;
		// The struct is unwrapped as in the other handlers. The target call takes nothing from it,
		// but a body of another type still fails the cast below.
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_getVersion_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_getVersion_RequestStruct)requestParam;
		}


		try {
			result =
				((OpenInterfaceIF)getTarget()).getVersion();
			responseStruct_ = new OpenInterfaceIF_getVersion_ResponseStruct();
			// setResult takes the primitive double directly.
			responseStruct_.setResult(result);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_getVersion_getVersionResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_getVersion_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (SOAPFaultException e) {
			// The one fault path for getVersion: the target's own SOAP fault, copied as it is.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 7: calls importPricelist with a LoginInfo, a String and an int and
	 * returns an ImportResult. AccessDeniedException and OpenInterfaceException map to Server
	 * faults via the importPricelist fault serializer.
	 */
	private void  invoke_importPricelist(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_importPricelist_RequestStruct requestStruct_;
		OpenInterfaceIF_importPricelist_ResponseStruct responseStruct_;
		ImportResult result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_importPricelist_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_importPricelist_RequestStruct)requestParam;
		}


		try {
			// Argument order matches the three-element signature for opcode 7: LoginInfo, String,
			// int.
			result =
				((OpenInterfaceIF)getTarget()).importPricelist(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2(),
						requestStruct_.getInt_3());
			responseStruct_ = new OpenInterfaceIF_importPricelist_ResponseStruct();
			responseStruct_.setResult(result);
			// Response element importPricelistResponse with its matching response serializer.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_importPricelist_importPricelistResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 8: calls openHQLIterator with a LoginInfo, a String and a primitive
	 * long and returns the String it yields. The fault mapping matches the export handlers.
	 */
	private void  invoke_openHQLIterator(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_openHQLIterator_RequestStruct requestStruct_;
		OpenInterfaceIF_openHQLIterator_ResponseStruct responseStruct_;
		String result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_openHQLIterator_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_openHQLIterator_RequestStruct)requestParam;
		}


		try {
			// getLong_3() is passed as a primitive long, matching long.class in the reflected
			// signature for opcode 8. This differs from the boxed Long taken by exportOrders and
			// exportOrderXML.
			result =
				((OpenInterfaceIF)getTarget()).openHQLIterator(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2(),
						requestStruct_.getLong_3());
			responseStruct_ = new OpenInterfaceIF_openHQLIterator_ResponseStruct();
			// The String result goes into the response struct as it is, including null if the
			// target returns null.
			responseStruct_.setResult(result);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_openHQLIterator_openHQLIteratorResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 9: calls the four-argument exportOrders overload with a LoginInfo, an
	 * OrderCriteria, a Long and a String. Operation code 11 reaches a three-argument overload of
	 * the same method name. The two handlers differ in the struct they unwrap and the response
	 * type they write.
	 */
	private void  invoke_exportOrders(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_exportOrders_RequestStruct requestStruct_;
		OpenInterfaceIF_exportOrders_ResponseStruct responseStruct_;
		ExportResult result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_exportOrders_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_exportOrders_RequestStruct)requestParam;
		}


		try {
			// The Long here is boxed, per java.lang.Long.class in the opcode 9 signature. Changing
			// the interface parameter to long would also require changing that reflected
			// signature.
			result =
				((OpenInterfaceIF)getTarget()).exportOrders(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getOrderCriteria_2(),
						requestStruct_.getLong_3(),
						requestStruct_.getString_4());
			responseStruct_ = new OpenInterfaceIF_exportOrders_ResponseStruct();
			responseStruct_.setResult(result);
			// Response element exportOrdersResponse, distinct from the exportOrders2Response used
			// by operation 11.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_exportOrders_exportOrdersResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 10. Although its wire name is importProducts2, it calls an
	 * importProducts overload on the target: the seven-argument one, with a String array between
	 * the boolean groups. Its reply uses OpenInterfaceIF_importProducts_ResponseStruct1 under the
	 * importProducts2Response element, which is separate from the struct used by operation 12.
	 */
	private void  invoke_importProducts2(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_importProducts2_RequestStruct requestStruct_;
		OpenInterfaceIF_importProducts_ResponseStruct1 responseStruct_;
		ImportResult result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_importProducts2_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_importProducts2_RequestStruct)requestParam;
		}


		try {
			// Parameter order is LoginInfo, String, int, boolean, boolean, String array, boolean,
			// matching case 10 in internalGetMethodForOpcode. Operation 12's overload puts the
			// array before its two booleans instead.
			result =
				((OpenInterfaceIF)getTarget()).importProducts(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2(),
						requestStruct_.getInt_3(),
						requestStruct_.isBoolean_4(),
						requestStruct_.isBoolean_5(),
						requestStruct_.getArrayOfString_6(),
						requestStruct_.isBoolean_7());
			responseStruct_ = new OpenInterfaceIF_importProducts_ResponseStruct1();
			responseStruct_.setResult(result);
			// The block's element QName and the serializer on the next line both belong to
			// importProducts2. A change to one must keep them in step.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_importProducts2_importProducts2Response_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			// Fault handling still uses the importProducts2 fault serializer, not the
			// importProducts one.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 11. Its wire name is exportOrders2, but it calls the three-argument
	 * exportOrders overload with a LoginInfo, an OrderCriteria and a String. It replies with
	 * OpenInterfaceIF_exportOrders_ResponseStruct1 under the exportOrders2Response element.
	 */
	private void  invoke_exportOrders2(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_exportOrders2_RequestStruct requestStruct_;
		OpenInterfaceIF_exportOrders_ResponseStruct1 responseStruct_;
		ExportResult result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_exportOrders2_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_exportOrders2_RequestStruct)requestParam;
		}


		try {
			// Java picks the overload from these three argument types. Case 11 of
			// internalGetMethodForOpcode reflects the same method by looking up the name
			// exportOrders with that three-type signature.
			result =
				((OpenInterfaceIF)getTarget()).exportOrders(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getOrderCriteria_2(),
						requestStruct_.getString_3());
			responseStruct_ = new OpenInterfaceIF_exportOrders_ResponseStruct1();
			responseStruct_.setResult(result);
			// The response element is exportOrders2Response even though the struct class is named
			// after exportOrders.
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_exportOrders2_exportOrders2Response_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_exportOrders2__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_exportOrders2__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 12: calls the six-argument importProducts overload (LoginInfo,
	 * String, int, String array, boolean, boolean) and replies with the importProductsResponse
	 * struct.
	 */
	private void  invoke_importProducts(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_importProducts_RequestStruct requestStruct_;
		OpenInterfaceIF_importProducts_ResponseStruct responseStruct_;
		ImportResult result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_importProducts_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_importProducts_RequestStruct)requestParam;
		}


		try {
			// getArrayOfString_4() comes fourth here, before the booleans, matching case 12's
			// signature; in operation 10 the array comes sixth.
			result =
				((OpenInterfaceIF)getTarget()).importProducts(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2(),
						requestStruct_.getInt_3(),
						requestStruct_.getArrayOfString_4(),
						requestStruct_.isBoolean_5(),
						requestStruct_.isBoolean_6());
			responseStruct_ = new OpenInterfaceIF_importProducts_ResponseStruct();
			responseStruct_.setResult(result);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_importProducts_importProductsResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 13: calls invokeEvent with a LoginInfo, a String and an Object. Like
	 * closeIterator, it replies with an empty response struct whatever the call returns.
	 */
	private void  invoke_invokeEvent(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_invokeEvent_RequestStruct requestStruct_;
		OpenInterfaceIF_invokeEvent_ResponseStruct responseStruct_;
		
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_invokeEvent_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_invokeEvent_RequestStruct)requestParam;
		}


		// The third argument is typed Object in the reflected signature, so what reaches the
		// target depends on how the request serializer decoded that element.
		try {
			((OpenInterfaceIF)getTarget()).invokeEvent(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2(),
						requestStruct_.getObject_3());
			// Created with no result set; the response element invokeEventResponse alone confirms
			// completion.
			responseStruct_ = new OpenInterfaceIF_invokeEvent_ResponseStruct();

			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_invokeEvent_invokeEventResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_invokeEvent_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.AccessDeniedException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.AccessDeniedException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}
	/**
	 * Handles operation code 14: passes a LoginInfo and four Strings to mailSending and returns
	 * its String result. Only OpenInterfaceException and SOAPFaultException are caught here. An
	 * AccessDeniedException, unless it is a subclass of OpenInterfaceException, would propagate
	 * out of this method instead of becoming a fault.
	 */
	private void  invoke_mailSending(StreamingHandlerState state) throws Exception
	{

		OpenInterfaceIF_mailSending_RequestStruct requestStruct_;
		OpenInterfaceIF_mailSending_ResponseStruct responseStruct_;
		String result = null;
		String request = null;
		Object requestParam= state.getRequest().getBody().getValue();
		if (requestParam instanceof SOAPDeserializationState) {
			requestStruct_ = (OpenInterfaceIF_mailSending_RequestStruct)((SOAPDeserializationState) requestParam).getInstance();
		} else {
			requestStruct_ = (OpenInterfaceIF_mailSending_RequestStruct)requestParam;
		}


		try {
			// The four String arguments come from struct fields 2 to 5. They share a type, so
			// reordering the getters would compile and quietly change which value reaches which
			// parameter.
			result =
				((OpenInterfaceIF)getTarget()).mailSending(
						requestStruct_.getLoginInfo_1(),
						requestStruct_.getString_2(),
						requestStruct_.getString_3(),
						requestStruct_.getString_4(),
						requestStruct_.getString_5());
			responseStruct_ = new OpenInterfaceIF_mailSending_ResponseStruct();
			responseStruct_.setResult(result);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(ns1_mailSending_mailSendingResponse_QNAME);
			bodyBlock_.setValue(responseStruct_);
			bodyBlock_.setSerializer(ns2_myOpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
		} catch (jalnotia.openinterface.OpenInterfaceException e) {
			// OpenInterfaceException from mailSending becomes a Server fault via the mailSending
			// fault serializer.
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(SOAPConstants.FAULT_CODE_SERVER,
						"jalnotia.openinterface.OpenInterfaceException",
						null, e);
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(myOpenInterfaceIF_mailSending__OpenInterface__Fault_SOAPSerializer);
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		} catch (SOAPFaultException e) {
			SOAPFaultInfo faultInfo =
				new SOAPFaultInfo(e.getFaultCode(), e.getFaultString(),
						e.getFaultActor(), e.getDetail());
			SOAPBlockInfo bodyBlock_ = new SOAPBlockInfo(SOAPConstants.QNAME_SOAP_FAULT);
			bodyBlock_.setValue(faultInfo);
			bodyBlock_.setSerializer(
					new SOAPFaultInfoSerializer(false,
							e.getDetail() == null));
			state.getResponse().setBody(bodyBlock_);
			state.getResponse().setFailure(true);
		}


	}

	/**
	 * Must run before readFirstBodyElement, whose switch depends on the code stored here. It
	 * compares the current reader element's QName with the 15 request element QNames and records
	 * the matching operation code on the request. It reads only the name and does not advance the
	 * reader, leaving the element itself for deserialization. An unrecognised element raises
	 * SOAPProtocolViolationException with the element name as its argument.
	 */
	protected void peekFirstBodyElement(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		// The codes stored here are literals and must equal the matching *_OPCODE constants. For
		// example, an iterate element yields 1, which readFirstBodyElement maps to
		// deserialize_iterate and processingHook maps to invoke_iterate.
		if (reader.getName().equals(ns1_exportOrderXML_exportOrderXML_QNAME)) {
			state.getRequest().setOperationCode(0);
		} else if (reader.getName().equals(ns1_iterate_iterate_QNAME)) {
			state.getRequest().setOperationCode(1);
		} else if (reader.getName().equals(ns1_exportCustomers_exportCustomers_QNAME)) {
			state.getRequest().setOperationCode(2);
		} else if (reader.getName().equals(ns1_importOrders_importOrders_QNAME)) {
			state.getRequest().setOperationCode(3);
		} else if (reader.getName().equals(ns1_closeIterator_closeIterator_QNAME)) {
			state.getRequest().setOperationCode(4);
		} else if (reader.getName().equals(ns1_importCustomers_importCustomers_QNAME)) {
			state.getRequest().setOperationCode(5);
		} else if (reader.getName().equals(ns1_getVersion_getVersion_QNAME)) {
			state.getRequest().setOperationCode(6);
		} else if (reader.getName().equals(ns1_importPricelist_importPricelist_QNAME)) {
			state.getRequest().setOperationCode(7);
		} else if (reader.getName().equals(ns1_openHQLIterator_openHQLIterator_QNAME)) {
			state.getRequest().setOperationCode(8);
		} else if (reader.getName().equals(ns1_exportOrders_exportOrders_QNAME)) {
			state.getRequest().setOperationCode(9);
		} else if (reader.getName().equals(ns1_importProducts2_importProducts2_QNAME)) {
			state.getRequest().setOperationCode(10);
		} else if (reader.getName().equals(ns1_exportOrders2_exportOrders2_QNAME)) {
			state.getRequest().setOperationCode(11);
		} else if (reader.getName().equals(ns1_importProducts_importProducts_QNAME)) {
			state.getRequest().setOperationCode(12);
		} else if (reader.getName().equals(ns1_invokeEvent_invokeEvent_QNAME)) {
			state.getRequest().setOperationCode(13);
		} else if (reader.getName().equals(ns1_mailSending_mailSending_QNAME)) {
			state.getRequest().setOperationCode(14);
		} else {
			// No operation code is set on this path; the message key and the element's QName
			// string go to the exception.
			throw new SOAPProtocolViolationException(
					"soap.operation.unrecognized", reader.getName().toString());
		}
	}

	/**
	 * Second step: switches on the code from peekFirstBodyElement and calls the matching
	 * deserialize_ method. That method leaves the request struct in the request body for
	 * processingHook.
	 */
	protected void readFirstBodyElement(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		// Read once into a local so the default case reports the same value that failed to match.
		int tmpOpCode_ = state.getRequest().getOperationCode();
		switch (tmpOpCode_) {
		case 0:
			deserialize_exportOrderXML(reader, context, state);
			break;
		case 1:
			deserialize_iterate(reader, context, state);
			break;
		case 2:
			deserialize_exportCustomers(reader, context, state);
			break;
		case 3:
			deserialize_importOrders(reader, context, state);
			break;
		case 4:
			deserialize_closeIterator(reader, context, state);
			break;
		case 5:
			deserialize_importCustomers(reader, context, state);
			break;
		case 6:
			deserialize_getVersion(reader, context, state);
			break;
		case 7:
			deserialize_importPricelist(reader, context, state);
			break;
		case 8:
			deserialize_openHQLIterator(reader, context, state);
			break;
		case 9:
			deserialize_exportOrders(reader, context, state);
			break;
		case 10:
			deserialize_importProducts2(reader, context, state);
			break;
		case 11:
			deserialize_exportOrders2(reader, context, state);
			break;
		case 12:
			deserialize_importProducts(reader, context, state);
			break;
		case 13:
			deserialize_invokeEvent(reader, context, state);
			break;
		case 14:
			deserialize_mailSending(reader, context, state);
			break;
		default:
			// peekFirstBodyElement stores only 0 to 14 or throws, so this case is reached only
			// when the code came from somewhere else.
			throw new SOAPProtocolViolationException(
					"soap.operation.unrecognized", Integer.toString(tmpOpCode_));
		}
	}
	/**
	 * Reads the exportOrderXML request element with the request-struct serializer resolved in
	 * initialize(). The result is wrapped in a block named with that same element QName and stored
	 * as the request body. Each deserialize_ method below repeats this pattern with its own
	 * serializer and QName.
	 */
	private void deserialize_exportOrderXML(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		// The returned value may be the finished struct or a SOAPDeserializationState;
		// invoke_exportOrderXML accepts both.
		Object result = ns2_myOpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_exportOrderXML_exportOrderXML_QNAME, reader, context);
		// Wrapping in a SOAPBlockInfo lets invoke_exportOrderXML fetch the value through
		// state.getRequest().getBody().getValue().
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_exportOrderXML_exportOrderXML_QNAME);
		bodyBlock.setValue(result);
		// Replaces the request body; processingHook reads it back in the next step.
		state.getRequest().setBody(bodyBlock);
	}
	/**
	 * Operation 1: the iterate request element, read with the iterate request-struct serializer.
	 */
	private void deserialize_iterate(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_iterate_iterate_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_iterate_iterate_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	private void deserialize_exportCustomers(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_exportCustomers_exportCustomers_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_exportCustomers_exportCustomers_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	private void deserialize_importOrders(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_importOrders_importOrders_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_importOrders_importOrders_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	private void deserialize_closeIterator(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_closeIterator_closeIterator_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_closeIterator_closeIterator_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	private void deserialize_importCustomers(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_importCustomers_importCustomers_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_importCustomers_importCustomers_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	/**
	 * getVersion also has a request struct read here, so its request element is consumed by a
	 * serializer like every other operation's.
	 */
	private void deserialize_getVersion(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_getVersion_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_getVersion_getVersion_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_getVersion_getVersion_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	private void deserialize_importPricelist(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_importPricelist_importPricelist_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_importPricelist_importPricelist_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	private void deserialize_openHQLIterator(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_openHQLIterator_openHQLIterator_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_openHQLIterator_openHQLIterator_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	private void deserialize_exportOrders(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_exportOrders_exportOrders_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_exportOrders_exportOrders_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	/**
	 * The struct read here carries the seven fields that invoke_importProducts2 passes to the
	 * seven-argument importProducts overload.
	 */
	private void deserialize_importProducts2(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_importProducts2_importProducts2_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_importProducts2_importProducts2_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	/**
	 * The struct read here carries the three fields that invoke_exportOrders2 passes to the
	 * three-argument exportOrders overload.
	 */
	private void deserialize_exportOrders2(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_exportOrders2_exportOrders2_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_exportOrders2_exportOrders2_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	private void deserialize_importProducts(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_importProducts_importProducts_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_importProducts_importProducts_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	private void deserialize_invokeEvent(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_invokeEvent_invokeEvent_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_invokeEvent_invokeEvent_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}
	/**
	 * Last case, opcode 14: the mailSending request element and its request-struct serializer.
	 */
	private void deserialize_mailSending(
			XMLReader reader, SOAPDeserializationContext context, StreamingHandlerState state)
	throws Exception {
		Object result = ns2_myOpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPSerializer.deserialize(
				ns1_mailSending_mailSending_QNAME, reader, context);
		SOAPBlockInfo bodyBlock = new SOAPBlockInfo(ns1_mailSending_mailSending_QNAME);
		bodyBlock.setValue(result);
		state.getRequest().setBody(bodyBlock);
	}

	/**
	 * Third step: switches on the same operation code and calls the matching invoke_ handler. That
	 * handler reads the request body set by readFirstBodyElement and writes the response body. The
	 * case numbers must stay aligned with the two earlier steps. A mismatch would hand one
	 * operation's struct to another's handler, and that handler's cast would then fail.
	 */
	protected void processingHook(StreamingHandlerState state)
	throws Exception {
		// Read from the request at each use, so the default message shows the code actually
		// present.
		switch (state.getRequest().getOperationCode()) {
		case 0:
			invoke_exportOrderXML(state);
			break;
		case 1:
			invoke_iterate(state);
			break;
		case 2:
			invoke_exportCustomers(state);
			break;
		case 3:
			invoke_importOrders(state);
			break;
		case 4:
			invoke_closeIterator(state);
			break;
		case 5:
			invoke_importCustomers(state);
			break;
		case 6:
			invoke_getVersion(state);
			break;
		case 7:
			invoke_importPricelist(state);
			break;
		case 8:
			invoke_openHQLIterator(state);
			break;
		case 9:
			invoke_exportOrders(state);
			break;
		case 10:
			invoke_importProducts2(state);
			break;
		case 11:
			invoke_exportOrders2(state);
			break;
		case 12:
			invoke_importProducts(state);
			break;
		case 13:
			invoke_invokeEvent(state);
			break;
		case 14:
			invoke_mailSending(state);
			break;
		default:
			// Unknown codes are reported with the same exception and message key as in the two
			// earlier steps.
			throw new SOAPProtocolViolationException(
					"soap.operation.unrecognized",
					Integer.toString(state.getRequest().getOperationCode()));
		}
	}
	/**
	 * Declares SOAP 1.1 encoding as the envelope's encoding style. This is the same encoding-style
	 * URI passed to every serializer lookup in initialize().
	 */
	public String getDefaultEnvelopeEncodingStyle() {
		return "http://schemas.xmlsoap.org/soap/encoding/";
	}

	public String getImplicitEnvelopeEncodingStyle() {
		return "";
	}

	/**
	 * Maps a first-body-element QName to its operation code using the named *_OPCODE constants,
	 * the same mapping peekFirstBodyElement applies with literals. A null name gives -1, which
	 * getMethodForOpcode turns into null; a QName not listed here is left to the superclass. For
	 * example, the mailSending element in the WSDL namespace returns 14.
	 */
	public int getOpcodeForFirstBodyElementName(javax.xml.namespace.QName method) {
		// Null is answered before any equals call, which would otherwise be made on a null
		// reference.
		if (method == null) { 
			return -1;
		}
		// Checks run in the same order as in peekFirstBodyElement. The 15 QNames have distinct
		// local names, so the order does not change the result.
		if (method.equals(ns1_exportOrderXML_exportOrderXML_QNAME)) {
			return exportOrderXML_OPCODE;
		}
		if (method.equals(ns1_iterate_iterate_QNAME)) {
			return iterate_OPCODE;
		}
		if (method.equals(ns1_exportCustomers_exportCustomers_QNAME)) {
			return exportCustomers_OPCODE;
		}
		if (method.equals(ns1_importOrders_importOrders_QNAME)) {
			return importOrders_OPCODE;
		}
		if (method.equals(ns1_closeIterator_closeIterator_QNAME)) {
			return closeIterator_OPCODE;
		}
		if (method.equals(ns1_importCustomers_importCustomers_QNAME)) {
			return importCustomers_OPCODE;
		}
		if (method.equals(ns1_getVersion_getVersion_QNAME)) {
			return getVersion_OPCODE;
		}
		if (method.equals(ns1_importPricelist_importPricelist_QNAME)) {
			return importPricelist_OPCODE;
		}
		if (method.equals(ns1_openHQLIterator_openHQLIterator_QNAME)) {
			return openHQLIterator_OPCODE;
		}
		if (method.equals(ns1_exportOrders_exportOrders_QNAME)) {
			return exportOrders_OPCODE;
		}
		if (method.equals(ns1_importProducts2_importProducts2_QNAME)) {
			return importProducts2_OPCODE;
		}
		if (method.equals(ns1_exportOrders2_exportOrders2_QNAME)) {
			return exportOrders2_OPCODE;
		}
		if (method.equals(ns1_importProducts_importProducts_QNAME)) {
			return importProducts_OPCODE;
		}
		if (method.equals(ns1_invokeEvent_invokeEvent_QNAME)) {
			return invokeEvent_OPCODE;
		}
		if (method.equals(ns1_mailSending_mailSending_QNAME)) {
			return mailSending_OPCODE;
		}
		// Names that match none of the 15 request elements fall through to TieBase's own lookup.
		return super.getOpcodeForFirstBodyElementName(method);
	}

	/**
	 * Builds the reflected Method on OpenInterfaceIF for an operation code from the Java method
	 * name and its exact parameter types. The lookup name is the Java method, not the wire
	 * operation: codes 10 and 12 both resolve importProducts, and codes 9 and 11 both resolve
	 * exportOrders, told apart by their parameter lists. A code with no case returns null, and a
	 * signature that matches no interface method throws NoSuchMethodException.
	 */
	private java.lang.reflect.Method internalGetMethodForOpcode(int opcode) throws java.lang.ClassNotFoundException, java.lang.NoSuchMethodException {
		Class[] args;
		java.lang.reflect.Method ret = null;
		// Cases appear out of numeric order and there is no default, which is why ret starts as
		// null.
		switch(opcode) {
		case 1: // iterate
			args = new Class[3];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			args[2] = int.class;
			ret = OpenInterfaceIF.class.getMethod("iterate", args);
			break;
		case 3: // importOrders
			args = new Class[6];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			args[2] = int.class;
			args[3] = boolean.class;
			args[4] = boolean.class;
			args[5] = boolean.class;
			ret = OpenInterfaceIF.class.getMethod("importOrders", args);
			break;
		case 13: // invokeEvent
			args = new Class[3];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			args[2] = java.lang.Object.class;
			ret = OpenInterfaceIF.class.getMethod("invokeEvent", args);
			break;
		case 5: // importCustomers
			args = new Class[4];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			args[2] = int.class;
			args[3] = boolean.class;
			ret = OpenInterfaceIF.class.getMethod("importCustomers", args);
			break;
		// Case 10 is the importProducts2 operation. Its seven types must match the overload
		// invoke_importProducts2 calls, with the String array in the sixth slot.
		case 10: // importProducts
			args = new Class[7];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			args[2] = int.class;
			args[3] = boolean.class;
			args[4] = boolean.class;
			// Class.forName with the JVM binary name of String[] yields the same Class as
			// String[].class. This call is why the method declares ClassNotFoundException.
			args[5] = Class.forName("[Ljava.lang.String;");
			args[6] = boolean.class;
			ret = OpenInterfaceIF.class.getMethod("importProducts", args);
			break;
		case 8: // openHQLIterator
			args = new Class[3];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			args[2] = long.class;
			ret = OpenInterfaceIF.class.getMethod("openHQLIterator", args);
			break;
		case 9: // exportOrders
			args = new Class[4];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = jalnotia.openinterface.OrderCriteria.class;
			// java.lang.Long.class, not long.class. getMethod matches parameter types exactly, so
			// the boxed type here must agree with the interface declaration or the lookup throws
			// NoSuchMethodException.
			args[2] = java.lang.Long.class;
			args[3] = java.lang.String.class;
			ret = OpenInterfaceIF.class.getMethod("exportOrders", args);
			break;
		case 14: // mailSending
			args = new Class[5];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			args[2] = java.lang.String.class;
			args[3] = java.lang.String.class;
			args[4] = java.lang.String.class;
			ret = OpenInterfaceIF.class.getMethod("mailSending", args);
			break;
		case 7: // importPricelist
			args = new Class[3];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			args[2] = int.class;
			ret = OpenInterfaceIF.class.getMethod("importPricelist", args);
			break;
		// A zero-length parameter array selects the no-argument getVersion.
		case 6: // getVersion
			args = new Class[0];
			ret = OpenInterfaceIF.class.getMethod("getVersion", args);
			break;
		case 2: // exportCustomers
			args = new Class[2];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = jalnotia.openinterface.CustomerCriteria.class;
			ret = OpenInterfaceIF.class.getMethod("exportCustomers", args);
			break;
		// Case 11 is the exportOrders2 operation but resolves the three-parameter exportOrders
		// overload, the one invoke_exportOrders2 calls.
		case 11: // exportOrders2
			args = new Class[3];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = jalnotia.openinterface.OrderCriteria.class;
			args[2] = java.lang.String.class;
			ret = OpenInterfaceIF.class.getMethod("exportOrders", args);
			break;
		case 4: // closeIterator
			args = new Class[2];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			ret = OpenInterfaceIF.class.getMethod("closeIterator", args);
			break;
		// Case 0 starts with three Strings rather than a LoginInfo, matching the call in
		// invoke_exportOrderXML, and ends with a boxed Long.
		case 0: // exportOrderXML
			args = new Class[5];
			args[0] = java.lang.String.class;
			args[1] = java.lang.String.class;
			args[2] = java.lang.String.class;
			args[3] = jalnotia.openinterface.OrderCriteria.class;
			args[4] = java.lang.Long.class;
			ret = OpenInterfaceIF.class.getMethod("exportOrderXML", args);
			break;
		// Case 12 puts the String array fourth, ahead of the two booleans; this is the order that
		// separates it from case 10.
		case 12: // importProducts
			args = new Class[6];
			args[0] = jalnotia.openinterface.LoginInfo.class;
			args[1] = java.lang.String.class;
			args[2] = int.class;
			args[3] = Class.forName("[Ljava.lang.String;");
			args[4] = boolean.class;
			args[5] = boolean.class;
			ret = OpenInterfaceIF.class.getMethod("importProducts", args);
			break;
		}
		// Null only when the opcode matched no case; each code from 0 to 14 has one.
		return ret;
	}

	/**
	 * Lazily filled cache of reflected methods, indexed by operation code. Its length of 15 must
	 * equal the number of opcodes and the upper bound checked in getMethodForOpcode.
	 */
	private java.lang.reflect.Method methodMap[] = new java.lang.reflect.Method[15];

	/**
	 * Returns the cached Method for an operation code and resolves it through
	 * internalGetMethodForOpcode on first use. For example, a first call with 11 reflects
	 * exportOrders(LoginInfo, OrderCriteria, String) and stores it at index 11. Later calls with
	 * 11 return that stored object without reflecting again.
	 */
	public java.lang.reflect.Method getMethodForOpcode(int opcode) throws java.lang.ClassNotFoundException, java.lang.NoSuchMethodException {
		// Codes of -1 or below, including the -1 that getOpcodeForFirstBodyElementName returns for
		// a null name, give null instead of an array index exception.
		if (opcode <= -1) {
			return null;
		}
		// 15 is one past the last opcode and equals the length of methodMap.
		if (opcode >= 15) {
			return null;
		}
		// If reflection throws, nothing is stored and the next call for that opcode tries again.
		if (methodMap[opcode] == null) {
			methodMap[opcode] = internalGetMethodForOpcode(opcode);
		}
		return methodMap[opcode];
	}

	protected String[] getNamespaceDeclarations() {
		return myNamespace_declarations;
	}

	/**
	 * Returns the shared understoodHeaderNames array, which holds no QNames.
	 */
	public javax.xml.namespace.QName[] getUnderstoodHeaders() {
		return understoodHeaderNames;
	}

	/**
	 * Resolves the 30 request and response struct serializers from the registry and casts them to
	 * CombinedSerializer. Each lookup is keyed by the SOAP encoding-style URI, the struct's Java
	 * class and its XML type QName in the types namespace. It then initializes the 14
	 * per-operation fault serializers against the same registry through the Initializable
	 * interface. The lookups are not in operation order; what matters is that each serializer
	 * field read by a deserialize_ or invoke_ method is assigned here.
	 */
	private void initialize(InternalTypeMappingRegistry registry) throws Exception
	{
		// The field name, the Java class and the type QName on each lookup must all refer to the
		// same struct, because the registry is asked for exactly that combination.
		ns2_myOpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_exportCustomers_ResponseStruct.class, ns2_exportCustomersResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_invokeEvent_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_invokeEvent_ResponseStruct.class, ns2_invokeEventResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importOrders_RequestStruct.class, ns2_importOrders_TYPE_QNAME);
		// The ResponseStruct1 class for importProducts is keyed by the importProducts2Response
		// type, so this is the serializer invoke_importProducts2 uses. The plain importProducts
		// response struct is looked up separately.
		ns2_myOpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importProducts_ResponseStruct1.class, ns2_importProducts2Response_TYPE_QNAME);
		ns2_myOpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_openHQLIterator_RequestStruct.class, ns2_openHQLIterator_TYPE_QNAME);
		ns2_myOpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_exportOrderXML_RequestStruct.class, ns2_exportOrderXML_TYPE_QNAME);
		ns2_myOpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_closeIterator_RequestStruct.class, ns2_closeIterator_TYPE_QNAME);
		ns2_myOpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importProducts_RequestStruct.class, ns2_importProducts_TYPE_QNAME);
		ns2_myOpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_exportOrders_ResponseStruct.class, ns2_exportOrdersResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importProducts2_RequestStruct.class, ns2_importProducts2_TYPE_QNAME);
		ns2_myOpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_mailSending_RequestStruct.class, ns2_mailSending_TYPE_QNAME);
		// Likewise, the exportOrders ResponseStruct1 class is keyed by the exportOrders2Response
		// type and serves invoke_exportOrders2.
		ns2_myOpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_exportOrders_ResponseStruct1.class, ns2_exportOrders2Response_TYPE_QNAME);
		ns2_myOpenInterfaceIF_getVersion_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_getVersion_RequestStruct.class, ns2_getVersion_TYPE_QNAME);
		ns2_myOpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_mailSending_ResponseStruct.class, ns2_mailSendingResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_openHQLIterator_ResponseStruct.class, ns2_openHQLIteratorResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importOrders_ResponseStruct.class, ns2_importOrdersResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_invokeEvent_RequestStruct.class, ns2_invokeEvent_TYPE_QNAME);
		ns2_myOpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_exportOrders_RequestStruct.class, ns2_exportOrders_TYPE_QNAME);
		ns2_myOpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_exportOrders2_RequestStruct.class, ns2_exportOrders2_TYPE_QNAME);
		ns2_myOpenInterfaceIF_importCustomers_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importCustomers_ResponseStruct.class, ns2_importCustomersResponse_TYPE_QNAME);
		// getVersion's response struct has its own serializer, even though the result is a bare
		// double.
		ns2_myOpenInterfaceIF_getVersion_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_getVersion_ResponseStruct.class, ns2_getVersionResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importProducts_ResponseStruct.class, ns2_importProductsResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_iterate_ResponseStruct.class, ns2_iterateResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importPricelist_ResponseStruct.class, ns2_importPricelistResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_exportOrderXML_ResponseStruct.class, ns2_exportOrderXMLResponse_TYPE_QNAME);
		ns2_myOpenInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_iterate_RequestStruct.class, ns2_iterate_TYPE_QNAME);
		ns2_myOpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_exportCustomers_RequestStruct.class, ns2_exportCustomers_TYPE_QNAME);
		ns2_myOpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importCustomers_RequestStruct.class, ns2_importCustomers_TYPE_QNAME);
		ns2_myOpenInterfaceIF_closeIterator_ResponseStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_closeIterator_ResponseStruct.class, ns2_closeIteratorResponse_TYPE_QNAME);
		// Last of the 30 lookups. The fault serializer initialization that follows relies on the
		// final fault fields already built by their initializers.
		ns2_myOpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPSerializer  =
			(com.sun.xml.rpc.encoding.CombinedSerializer) 
			registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", OpenInterfaceIF_importPricelist_RequestStruct.class, ns2_importPricelist_TYPE_QNAME);
	
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_iterate__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_closeIterator__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_exportOrders2__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPSerializer).initialize(registry);
		((com.sun.xml.rpc.encoding.Initializable)myOpenInterfaceIF_mailSending__OpenInterface__Fault_SOAPSerializer).initialize(registry);
	}
	private static final javax.xml.namespace.QName portName =
		new QName("http://www.jalnotia.com/wsdl", "OpenInterfaceIF");
	/**
	 * Operation codes used by getOpcodeForFirstBodyElementName. The literal codes in
	 * peekFirstBodyElement, readFirstBodyElement, processingHook and internalGetMethodForOpcode
	 * must agree with these values. The values run contiguously from 0 so that they can index
	 * methodMap directly.
	 */
	private static final int exportOrderXML_OPCODE = 0;
	private static final int iterate_OPCODE = 1;
	private static final int exportCustomers_OPCODE = 2;
	private static final int importOrders_OPCODE = 3;
	private static final int closeIterator_OPCODE = 4;
	private static final int importCustomers_OPCODE = 5;
	private static final int getVersion_OPCODE = 6;
	private static final int importPricelist_OPCODE = 7;
	private static final int openHQLIterator_OPCODE = 8;
	private static final int exportOrders_OPCODE = 9;
	private static final int importProducts2_OPCODE = 10;
	private static final int exportOrders2_OPCODE = 11;
	private static final int importProducts_OPCODE = 12;
	private static final int invokeEvent_OPCODE = 13;
	/**
	 * Highest code. methodMap has 15 slots and getMethodForOpcode rejects 15 and above, so a new
	 * operation needs both raised.
	 */
	private static final int mailSending_OPCODE = 14;
	/**
	 * One fault serializer per operation that maps service exceptions, 14 in all; getVersion has
	 * none. Each wraps its operation-specific fault serializer, built with flags true and false,
	 * in a ReferenceableSerializerImpl with flag false. They are final and created by field
	 * initializers, so they exist before initialize() calls Initializable.initialize on them.
	 */
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_exportOrderXML__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_iterate__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_iterate__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_exportCustomers__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_importOrders__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_closeIterator__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_closeIterator__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_importCustomers__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_importPricelist__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_openHQLIterator__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_exportOrders__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_importProducts2__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_exportOrders2__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_exportOrders2__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_importProducts__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_invokeEvent__OpenInterface__Fault_SOAPSerializer(true, false));
	private final com.sun.xml.rpc.encoding.CombinedSerializer myOpenInterfaceIF_mailSending__OpenInterface__Fault_SOAPSerializer = new com.sun.xml.rpc.encoding.ReferenceableSerializerImpl(false, new OpenInterfaceIF_mailSending__OpenInterface__Fault_SOAPSerializer(true, false));
	/**
	 * Each operation has two request QNames and one serializer. The ns1 QName, in the WSDL
	 * namespace, names the body element matched in peekFirstBodyElement and used for the request
	 * block. The ns2 QName, in the types namespace, is the XML type used to look up the serializer
	 * in initialize(). Response entries follow the same layout with a Response suffix.
	 */
	private static final javax.xml.namespace.QName ns1_exportOrderXML_exportOrderXML_QNAME = new QName("http://www.jalnotia.com/wsdl", "exportOrderXML");
	private static final javax.xml.namespace.QName ns2_exportOrderXML_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "exportOrderXML");
	/**
	 * Not final because it is assigned in initialize() rather than at declaration; it stays null
	 * until that call runs.
	 */
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_exportOrderXML_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_exportOrderXML_exportOrderXMLResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "exportOrderXMLResponse");
	private static final javax.xml.namespace.QName ns2_exportOrderXMLResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "exportOrderXMLResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_exportOrderXML_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_iterate_iterate_QNAME = new QName("http://www.jalnotia.com/wsdl", "iterate");
	private static final javax.xml.namespace.QName ns2_iterate_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "iterate");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_iterate_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_iterate_iterateResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "iterateResponse");
	private static final javax.xml.namespace.QName ns2_iterateResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "iterateResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_iterate_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_exportCustomers_exportCustomers_QNAME = new QName("http://www.jalnotia.com/wsdl", "exportCustomers");
	private static final javax.xml.namespace.QName ns2_exportCustomers_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "exportCustomers");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_exportCustomers_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_exportCustomers_exportCustomersResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "exportCustomersResponse");
	private static final javax.xml.namespace.QName ns2_exportCustomersResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "exportCustomersResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_exportCustomers_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_importOrders_importOrders_QNAME = new QName("http://www.jalnotia.com/wsdl", "importOrders");
	private static final javax.xml.namespace.QName ns2_importOrders_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importOrders");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importOrders_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_importOrders_importOrdersResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "importOrdersResponse");
	private static final javax.xml.namespace.QName ns2_importOrdersResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importOrdersResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importOrders_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_closeIterator_closeIterator_QNAME = new QName("http://www.jalnotia.com/wsdl", "closeIterator");
	private static final javax.xml.namespace.QName ns2_closeIterator_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "closeIterator");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_closeIterator_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_closeIterator_closeIteratorResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "closeIteratorResponse");
	private static final javax.xml.namespace.QName ns2_closeIteratorResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "closeIteratorResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_closeIterator_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_importCustomers_importCustomers_QNAME = new QName("http://www.jalnotia.com/wsdl", "importCustomers");
	private static final javax.xml.namespace.QName ns2_importCustomers_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importCustomers");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importCustomers_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_importCustomers_importCustomersResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "importCustomersResponse");
	private static final javax.xml.namespace.QName ns2_importCustomersResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importCustomersResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importCustomers_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_getVersion_getVersion_QNAME = new QName("http://www.jalnotia.com/wsdl", "getVersion");
	private static final javax.xml.namespace.QName ns2_getVersion_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "getVersion");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_getVersion_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_getVersion_getVersionResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "getVersionResponse");
	private static final javax.xml.namespace.QName ns2_getVersionResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "getVersionResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_getVersion_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_importPricelist_importPricelist_QNAME = new QName("http://www.jalnotia.com/wsdl", "importPricelist");
	private static final javax.xml.namespace.QName ns2_importPricelist_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importPricelist");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importPricelist_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_importPricelist_importPricelistResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "importPricelistResponse");
	private static final javax.xml.namespace.QName ns2_importPricelistResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importPricelistResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importPricelist_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_openHQLIterator_openHQLIterator_QNAME = new QName("http://www.jalnotia.com/wsdl", "openHQLIterator");
	private static final javax.xml.namespace.QName ns2_openHQLIterator_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "openHQLIterator");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_openHQLIterator_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_openHQLIterator_openHQLIteratorResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "openHQLIteratorResponse");
	private static final javax.xml.namespace.QName ns2_openHQLIteratorResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "openHQLIteratorResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_openHQLIterator_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_exportOrders_exportOrders_QNAME = new QName("http://www.jalnotia.com/wsdl", "exportOrders");
	private static final javax.xml.namespace.QName ns2_exportOrders_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "exportOrders");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_exportOrders_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_exportOrders_exportOrdersResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "exportOrdersResponse");
	private static final javax.xml.namespace.QName ns2_exportOrdersResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "exportOrdersResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_exportOrders_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_importProducts2_importProducts2_QNAME = new QName("http://www.jalnotia.com/wsdl", "importProducts2");
	private static final javax.xml.namespace.QName ns2_importProducts2_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importProducts2");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importProducts2_RequestStruct__OpenInterface__SOAPSerializer;
	/**
	 * The importProducts2 response element and type. The serializer field that follows is named
	 * for the importProducts ResponseStruct1, not for importProducts2.
	 */
	private static final javax.xml.namespace.QName ns1_importProducts2_importProducts2Response_QNAME = new QName("http://www.jalnotia.com/wsdl", "importProducts2Response");
	private static final javax.xml.namespace.QName ns2_importProducts2Response_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importProducts2Response");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importProducts_ResponseStruct1__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_exportOrders2_exportOrders2_QNAME = new QName("http://www.jalnotia.com/wsdl", "exportOrders2");
	private static final javax.xml.namespace.QName ns2_exportOrders2_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "exportOrders2");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_exportOrders2_RequestStruct__OpenInterface__SOAPSerializer;
	/**
	 * The exportOrders2 response element and type, served by the serializer field named for the
	 * exportOrders ResponseStruct1.
	 */
	private static final javax.xml.namespace.QName ns1_exportOrders2_exportOrders2Response_QNAME = new QName("http://www.jalnotia.com/wsdl", "exportOrders2Response");
	private static final javax.xml.namespace.QName ns2_exportOrders2Response_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "exportOrders2Response");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_exportOrders_ResponseStruct1__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_importProducts_importProducts_QNAME = new QName("http://www.jalnotia.com/wsdl", "importProducts");
	private static final javax.xml.namespace.QName ns2_importProducts_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importProducts");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importProducts_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_importProducts_importProductsResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "importProductsResponse");
	private static final javax.xml.namespace.QName ns2_importProductsResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "importProductsResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_importProducts_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_invokeEvent_invokeEvent_QNAME = new QName("http://www.jalnotia.com/wsdl", "invokeEvent");
	private static final javax.xml.namespace.QName ns2_invokeEvent_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "invokeEvent");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_invokeEvent_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_invokeEvent_invokeEventResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "invokeEventResponse");
	private static final javax.xml.namespace.QName ns2_invokeEventResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "invokeEventResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_invokeEvent_ResponseStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_mailSending_mailSending_QNAME = new QName("http://www.jalnotia.com/wsdl", "mailSending");
	private static final javax.xml.namespace.QName ns2_mailSending_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "mailSending");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_mailSending_RequestStruct__OpenInterface__SOAPSerializer;
	private static final javax.xml.namespace.QName ns1_mailSending_mailSendingResponse_QNAME = new QName("http://www.jalnotia.com/wsdl", "mailSendingResponse");
	private static final javax.xml.namespace.QName ns2_mailSendingResponse_TYPE_QNAME = new QName("http://www.jalnotia.com/types", "mailSendingResponse");
	private com.sun.xml.rpc.encoding.CombinedSerializer ns2_myOpenInterfaceIF_mailSending_ResponseStruct__OpenInterface__SOAPSerializer;
	/**
	 * Prefix and URI pairs in alternating order: ns0 is bound to the types namespace, and ns1 to
	 * an internal JAX-RPC reference implementation namespace. A new entry means appending a prefix
	 * followed by its URI, keeping the array length even.
	 */
	private static final java.lang.String[] myNamespace_declarations = new java.lang.String[] { "ns0", "http://www.jalnotia.com/types", "ns1", "http://java.sun.com/jax-rpc-ri/internal" };
	/**
	 * Empty: this tie lists no SOAP header QNames as understood.
	 */
	private static final javax.xml.namespace.QName[] understoodHeaderNames = new javax.xml.namespace.QName[] { };
}
