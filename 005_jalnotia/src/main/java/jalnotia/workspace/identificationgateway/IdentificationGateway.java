/*
 * Servlet that takes SOAP identification commands by POST, runs them through an
 * IdentificationManager and writes back a SOAP reply. doPost builds the request message and hands
 * it to processMessage. processMessage takes the single command element and checks it against its
 * query schema. It then resolves the organization, stores that organization's check key in a
 * per-thread slot, verifies the MD5 hash and executes the command. Successful results and business
 * error codes both become ordinary response elements, signed with the same check key and checked
 * against the response schema. Parsing and protocol problems become SOAP Faults instead, which
 * doPost answers with HTTP 500.
 */
package jalnotia.workspace.identificationgateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import jalnotia.util.MD5;
import jalnotia.workspace.Organization;
import jalnotia.workspace.payment.identification.domain.IdentificationException;
import jalnotia.workspace.payment.identification.domain.IdentificationManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Identification Gateway servlet. <br>
 *
 */
public class IdentificationGateway extends HttpServlet {
	private static Logger logger = Logger.getLogger(IdentificationGateway.class);
	private final boolean query_schema_validation = true;	
	/**
	 * When true, each built response element is serialized and validated against its response
	 * schema before it is returned; a failed check replaces the reply with a fault.
	 */
	private final boolean response_schema_validation = true;
	private final boolean query_hash_validation = true;
	/**
	 * Fallback key that currentCheckKey returns when the current thread has no per-request key
	 * set.
	 */
	private String privateHashKey = "";
	/**
	 * Per-thread because one servlet instance serves concurrent requests. processMessage sets it,
	 * the hashing helpers read it and processMessage clears it in its finally block.
	 */
	private final ThreadLocal<String> checkKey = new ThreadLocal<String>();
	
	private final String IdentificationGatewayNamespaceURI = "http://www.jalnotia.com/JalnotiaIdentificationGateway";
	private final String nameSpacePrefix = "sig";
	private final String schemaPath = "schema/";
	
	/**
	 * One factory shared by every request and every reply builder in this class.
	 */
	static MessageFactory fac = null;

	static {
		// An exception while creating the factory is only logged, and class loading still
		// completes.
		try{
			fac = MessageFactory.newInstance();
		}catch(Exception ex){
			logger.error("Unable to create SOAP MessageFactory",ex);
		}
	}

	/**
	 * Copies every request header into SOAP MIME headers so the factory can read the content type.
	 * HttpServletRequest.getHeader returns only the first value of a repeated header.
	 */
	private MimeHeaders getMimeHeaders(HttpServletRequest req) {
		MimeHeaders headers = new MimeHeaders();
		Enumeration enumeration = req.getHeaderNames();
		while (enumeration.hasMoreElements()) {
			String headerName = (String) enumeration.nextElement();
			String headerValue = req.getHeader(headerName);
			headers.addHeader(headerName, headerValue);
		}
    	return headers;
  	}
	
	/**
	 * setHeader replaces any earlier value, so when a header name repeats, the last value wins.
	 */
	private void putMimeHeaders(MimeHeaders headers, HttpServletResponse res) {
		Iterator it = headers.getAllHeaders();
		while (it.hasNext()) {
			MimeHeader header = (MimeHeader)it.next();
			res.setHeader(header.getName(),header.getValue());
		}
	}
	
	/**
	 * Handle POST method. <br>
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		SOAPMessage message = null;
		IdentificationManager manager = null;

	    // Try to initialize the factory that can be used to create the managers 
		try{
	    	// The manager is resolved before any parsing. A failure here ends the request with a
	    	// ServletException rather than a SOAP fault.
	    	manager = ManagerFactoryLocator.getManagerFactory(req).getIdentificationManager();
	    }catch(Exception ex){
	    	throw new ServletException("IdentificationGateway unable to initialize ManagerFactory",ex);
	    }	    	    
	    
		try{
			// The posted body is parsed using the copied headers, so the request's Content-Type
			// decides how the stream is read.
			message = fac.createMessage(getMimeHeaders(req), req.getInputStream());
		}catch(SOAPException e) {
			throw new ServletException("IdentificationGateway unable to construct a SOAPMessage from posted data",e);
		}    	
		
		// processMessage turns most problems into a fault message. It returns null only when
		// createSOAPFault itself fails.
		SOAPMessage reply = processMessage(message, manager);
    	
    	try{
	    	// A null reply is answered with 204 and no body.
	    	if(reply == null){
	    		//Successful oneway call
	    		res.setStatus(HttpServletResponse.SC_NO_CONTENT); 
	    	}else{
	    		// Replies from createFaultWithCode carry a Code element but no SOAP Fault, so they
	    		// get 200. Only createSOAPFault replies get 500.
	    		if ( reply.getSOAPBody().hasFault() ){
	    			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    		}else{
	    			//Successful call
	    			res.setStatus(HttpServletResponse.SC_OK);
	    		}
	    		// The reply's MIME headers are copied first, so the explicit content type set next
	    		// replaces any Content-Type among them.
	    		putMimeHeaders(reply.getMimeHeaders(), res);
	    		res.setContentType("text/xml; charset=\"utf-8\"");
	    		OutputStream os = res.getOutputStream();
	    		reply.writeTo(os);
	    		os.flush();
	    	}
    	}catch(SOAPException e) {
    		throw new ServletException("IdentificationGateway unable to serialize SOAP reply message", e);
    	}
	}
	
	/**
	 * The steps run in a fixed order: parse, query schema, organization, check key, hash, execute,
	 * build the response. The key must be stored before checkHash runs and before any signed
	 * response is built, because both read it through currentCheckKey. Exceptions from any step
	 * are turned into fault messages instead of propagating.
	 */
	public SOAPMessage processMessage(SOAPMessage message, IdentificationManager manager){
		try{
			// Read the soap message. If the message does not contain an sub element then the fault is returned with sending SOAP reply
			SOAPElement commandBody = readSOAPMessage(message);
			
			// Locate command handler based on the command name
			IdentificationCommand command = IdentificationCommandFactory.getCommand(commandBody.getLocalName());
			
			// Validate that query and parameters match the parameters expected by command
			validateSchema(commandBody, command.getQuerySchema());
			
			//Extract organization
			Node organizationNode = commandBody.getElementsByTagNameNS(IdentificationGatewayNamespaceURI, "Organization").item(0);
			// The namespaced Organization element is looked up first. If none is found, an element
			// with that name in any namespace is used.
			if (organizationNode == null){
				organizationNode = commandBody.getElementsByTagName("Organization").item(0);
				if(organizationNode == null){
					return createSOAPFault("Unable to find Organization name in the query");
				}
			}
			// Joins the text children of the Organization element, for example "acme" stays
			// "acme".
			String organizationName = xmlNodeValueToString(organizationNode);
			
			// Check if organization exists
			if(!Organization.exists(organizationName)){
				logger.warn("Unknown organization:" + organizationName + ", aborting");
				// An unknown organization is answered with a signed response whose Code is
				// unknown_organization, not with a SOAP Fault.
				return createFaultWithCode(ResultCode.UNKNOWN_ORGANIZATION.getResultCode(),command.getResponseName(), command.getResponseSchema());
			}

			// Get organization check key
			String organizationCheckKey = manager.getCheckKey(organizationName);
			// The key is stored before the null check. When it is null, the signed
			// MISSING_CHECK_KEY response falls back to privateHashKey through currentCheckKey.
			checkKey.set(organizationCheckKey);
			if (organizationCheckKey == null){
				logger.warn("Unable to retrieve private hash key for organization " + organizationName + ", aborting");
				return createFaultWithCode(ResultCode.MISSING_CHECK_KEY.getResultCode(),command.getResponseName(), command.getResponseSchema());
			}else{
				// An empty key gets the same MISSING_CHECK_KEY response as a missing one.
				if(organizationCheckKey.length()==0){
					logger.warn("Empty private hash key for organization " + organizationName + " detected, aborting");
					return createFaultWithCode(ResultCode.MISSING_CHECK_KEY.getResultCode(),command.getResponseName(), command.getResponseSchema());
				}
			}			
			
			// Check hash 
			try{
				// The hash is verified before the parameters are read or the command runs, so an
				// unsigned or mis-signed query never reaches execute.
				checkHash(command, commandBody);
			}catch(SOAPCallException sce){
				logger.warn("Wrong hash code in SOAP query.");
				return createFaultWithCode(ResultCode.FAILED_MAC.getResultCode(),command.getResponseName(), command.getResponseSchema());
			}
			
			// Read parameters from query
			LinkedHashMap commandParams = readParameters(command, commandBody);
						
			// Execute command and get return parameters
			LinkedHashMap result = null;
			try{
				// The map passed in holds every child element value except Hash, in document
				// order.
				result = command.execute(commandParams, manager);
			}catch(IdentificationException e){
				logger.error("IdentificationException while executing the SOAP command", e);
				e.printStackTrace();
				return createSOAPFault("Internal error: IdentificationException while executing the SOAP command: "+e.getMessage());
			}
			// Return response. If result exists then generate successful response
			if (result == null){
				// A null result from the command becomes a generic fault.
				return createSOAPFault("Internal error while executing the SOAP command");
			}
			return createSOAPResponse(result, command.getResponseName(), command.getResponseSchema());
		} catch(SOAPCallException e) {
			return createSOAPFault(e.getMessage());
		} catch(SOAPException ex){
			logger.error("Error parsing SOAP query message", ex);
			return createSOAPFault("Error parsing SOAP query message, invalid XML");
		} catch(Exception e){
			e.printStackTrace();
			logger.error("Unknown error while parsing SOAP query message",e);
			return createSOAPFault("Unknown error while parsing SOAP query message"+": "+e.getMessage());
		} finally {
			// Clears the key so a pooled thread cannot carry one organization's key into its next
			// request.
			checkKey.remove();
		}
	}

	/**
	 * Returns the key stored for this request, or privateHashKey when none is stored.
	 */
	private String currentCheckKey(){
		String key = checkKey.get();
		return key == null ? privateHashKey : key;
	}

	/**
	 * Builds a name-to-text map from the command's element children and skips other node types.
	 * For children Organization=acme, CallerId=c1, Hash=ab12, the result is {Organization=acme,
	 * CallerId=c1}. A repeated name keeps its last value at its first position.
	 */
	private LinkedHashMap readParameters(IdentificationCommand command, SOAPElement commandBody){
		LinkedHashMap<String, String> commandParams = new LinkedHashMap<String, String>();
		Iterator iter = commandBody.getChildElements();
		
		// Read all the parameters of the body
		// Hashcode is excluded because it is already validated and it is useless parameter after validation
		while(iter.hasNext()){
			Object paramElemObj = iter.next();
			if(paramElemObj instanceof SOAPBodyElement){
				SOAPBodyElement paramElement = (SOAPBodyElement)paramElemObj;
				String paramName = paramElement.getLocalName();
				String paramValue = xmlNodeValueToString(paramElement);
				// Skip the hash parameter
				if (!paramName.equals("Hash")){
					commandParams.put(paramName, paramValue);
				}
			}
		}
		
		return commandParams;
	}
	
	/**
	 * Concatenates the text of every child element except Hash, in document order and with no
	 * separator, then appends the check key and compares the MD5 of that string with the Hash
	 * value. For Organization=acme, CallerId=c1 and key K, the digest is taken over "acmec1K".
	 * Reordering or changing any value changes the expected hash.
	 */
	private void checkHash(IdentificationCommand command, SOAPElement commandBody) throws SOAPCallException{
		StringBuffer paramStream = new StringBuffer("");
		String soapQueryHash = null;
				
		// Read parameters and extract hash
		Iterator iter = commandBody.getChildElements();
		while(iter.hasNext()){
			Object paramElemObj = iter.next();
			if(paramElemObj instanceof SOAPBodyElement){
				SOAPBodyElement paramElement = (SOAPBodyElement)paramElemObj;
				String paramName = paramElement.getLocalName();
				String paramValue = xmlNodeValueToString(paramElement);
				// The name match ignores case, so "hash" or "HASH" also counts. A second hash
				// element is rejected.
				if (paramName.equalsIgnoreCase("Hash")){
					if (soapQueryHash == null){
						soapQueryHash = paramValue;
					}else{
						throw new SOAPCallException("Multiple hash codes found in SOAP command parameters");						
					}
				}else{
					// No delimiter is added, so "ab"+"c" and "a"+"bc" give the same input.
					paramStream.append(paramValue);
				}
			}
		}

		// Check if hashcode was found
		if (soapQueryHash == null){
			throw new SOAPCallException("Hash code missing from SOAP command parameters");
		}

		// Calculate our own hash code
		paramStream.append(currentCheckKey());
		// The key always comes last, after every parameter value.
		String hashCode = new MD5( paramStream.toString() ).toString();
		
		// The received hash is lowercased before the byte comparison, while the computed string is
		// compared unchanged.
		if(!MessageDigest.isEqual(soapQueryHash.toLowerCase().getBytes(), hashCode.getBytes())){
			throw new SOAPCallException("Wrong hash code in SOAP query");
		}
	}
	/**
	 * Validate SOAP command body against schema
	 */
	private void validateSchema(SOAPElement commandBody, String schemaName) throws IOException, SOAPCallException{
		// Serializes only the command element, so the schema's root must be that element. The
		// schema is loaded as a class resource under schemaPath, relative to this class's package.
		XMLSerializer ts = new XMLSerializer();
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    ts.setOutputByteStream(os);
	    ts.serialize(commandBody);
	    String errorMsg = validateSchema(
	    		this.getClass().getResourceAsStream(schemaPath + schemaName), 
	    		new ByteArrayInputStream(os.toByteArray()));
	    // A null message means the document was valid. Any other string describes the first
	    // failing condition reported.
	    if(errorMsg != null){
			throw new SOAPCallException("Invalid parameters for SOAP command, XML schema validation error "+errorMsg);
	    } 		
	}
	
	/**
	 * Walks part, envelope and body, and requires exactly one element child of the body. Text
	 * nodes such as whitespace between elements are ignored.
	 */
	private SOAPElement readSOAPMessage(SOAPMessage message) throws SOAPException, SOAPCallException{
		
		SOAPPart part = message.getSOAPPart();
		if (part == null) {
			throw new SOAPCallException("Internal error getting SOAP message contents");
		}

		SOAPEnvelope envelope = part.getEnvelope();
		if (envelope == null) {
			throw new SOAPCallException("SOAP message did not contain Envelope");
		}
		SOAPBody body = envelope.getBody();
		if (body == null) {
			throw new SOAPCallException("SOAP message did not contain Body");
		}
		
		SOAPElement commandBody = null;
		Iterator iterator = body.getChildElements();
		
		while(iterator.hasNext()){
			Object bodyElement = iterator.next();
			if(bodyElement instanceof SOAPElement){
				if(commandBody==null){
					commandBody = (SOAPElement)bodyElement;
				}else{
					throw new SOAPCallException("Multiple commands in SOAP body not supported");
				}
			}
		}
		if(commandBody==null){
			throw new SOAPCallException("No command in SOAP message body");	
		}
		return commandBody;
	}
	
	/**
	 * Builds a normal, signed response that carries only an error code, shaped to pass the
	 * command's response schema. The hash covers the code, any placeholder values and the check
	 * key. For InitializeIdentification with code unknown_organization and key K, the digest is
	 * taken over "unknown_organization-1K".
	 */
	private SOAPMessage createFaultWithCode(String code, String responseElementName, String responseSchemaName){
		try{
		    SOAPMessage rMsg = fac.createMessage();			
		    // The prefixed names below carry no namespace URI, which strict DOM checking refuses.
		    ((org.w3c.dom.Document) rMsg.getSOAPPart()).setStrictErrorChecking(false);
			SOAPEnvelope rEnvelope = rMsg.getSOAPPart().getEnvelope();
			SOAPBody rBody = rEnvelope.getBody();
			// The header is removed so the envelope carries only the body.
			rEnvelope.getHeader().detachNode();
			
			// Set response type
			SOAPElement sResponse = rBody.addBodyElement((rEnvelope.createName(nameSpacePrefix+":"+responseElementName)));
			// Declares the prefix on the response element so the prefixed child names resolve to
			// the gateway namespace.
			sResponse.addNamespaceDeclaration(nameSpacePrefix, IdentificationGatewayNamespaceURI);
			
			// Array used for generating hashcode
			StringBuffer paramStream = new StringBuffer("");
			
			// Add error code
			SOAPElement sCode = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":Code"));
			sCode.addTextNode(code);
			// The hash input starts with the code, matching the Code-first order that
			// createSOAPResponse gets from the result map.
			paramStream.append(code);
			
			// This bad thing here! This should be done in a more general way
			// Add empty identificationMethodList response if requested
	        if (responseSchemaName.equals("GetIdentificationProviders_response.xsd")){
	        	// A single provider entry with four empty fields is added so the provider-list
	        	// response still has the elements its schema expects.
	        	SOAPElement pProviderList = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":IdentificationProviders"));
				SOAPElement sr = pProviderList.addChildElement(rEnvelope.createName(nameSpacePrefix+":IdentificationProvider"));
				addElement(nameSpacePrefix+":ProviderId", "", sr, rEnvelope);
				// Appending empty strings leaves the hash input unchanged.
				paramStream.append("");
				addElement(nameSpacePrefix+":Name", "", sr, rEnvelope);
				paramStream.append("");
				addElement(nameSpacePrefix+":Description", "", sr, rEnvelope);
				paramStream.append("");
				addElement(nameSpacePrefix+":IconURL", "", sr, rEnvelope);
				paramStream.append("");
	        }
			
			// This bad thing here! This should be done in a more general way, id -1 must be returned
	        if (responseSchemaName.equals("InitializeIdentification_response.xsd")){
				SOAPElement sR = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":IdentificationId"));
				// -1 is the same identification id that InitializeIdentification's Result holds by
				// default when no transaction is created.
				String id = "-1";
				sR.addTextNode(id);
				paramStream.append(id);
	        }
			
			// Add hash
			paramStream.append(currentCheckKey());
			// Hash is always the last child, after every signed value.
			SOAPElement sR = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":Hash"));
			String hashCode = new MD5( paramStream.toString() ).toString();
			sR.addTextNode(hashCode);
			
			// Try to serialize response
		    XMLSerializer ts = new XMLSerializer();
		    ByteArrayOutputStream os = new ByteArrayOutputStream();
		    ts.setOutputByteStream(os);
		    
		    try{
		    	// Only the response element is serialized, matching the root element of the
		    	// response schema.
		    	ts.serialize(sResponse);
		    }catch(IOException e1){
				return createSOAPFault("Internal error: IOException while serializing SOAP command response for XML schema validation");
		    }	
			
		    // validate response
			if (response_schema_validation){
				String errorMsg = validateSchema(
					this.getClass().getResourceAsStream(schemaPath+responseSchemaName), 
					new ByteArrayInputStream(os.toByteArray()));
				
				if(errorMsg == null){
					return rMsg;
				}
				// A schema failure discards the built reply and returns a fault instead.
				return createSOAPFault("Internal error: SOAP Command response schema validation error "+errorMsg);
			}else{
				return rMsg;
			}
		}catch(SOAPException e){
			// Any SOAP building error becomes a generic fault.
			return createSOAPFault("Exception while generating SOAP response message");
		}
	}
	
	/**
	 * Turns a command's result map into a signed response element. Element order and hash order
	 * both follow the map's insertion order, so commands must insert keys in schema sequence
	 * order. For {Code=OK, IdentificationId=42} and key K, the digest is taken over "OK42K".
	 */
	private SOAPMessage createSOAPResponse(LinkedHashMap resultParams, String responseElementName, String responseSchemaName){
		try{
			// Create response
		    SOAPMessage rMsg = fac.createMessage();			
		    // The prefixed names below carry no namespace URI, which strict DOM checking refuses.
		    ((org.w3c.dom.Document) rMsg.getSOAPPart()).setStrictErrorChecking(false);
			SOAPEnvelope rEnvelope = rMsg.getSOAPPart().getEnvelope();
			SOAPBody rBody = rEnvelope.getBody();
			rEnvelope.getHeader().detachNode();
			SOAPElement sResponse = rBody.addBodyElement((rEnvelope.createName(nameSpacePrefix+":"+responseElementName)));
			sResponse.addNamespaceDeclaration(nameSpacePrefix, IdentificationGatewayNamespaceURI);
			
			// This is used for storing all the parameters of response for hashcode calculation
			StringBuffer paramStream = new StringBuffer("");
			
			// Set parameters
			Iterator params = resultParams.keySet().iterator();
			// LinkedHashMap iteration keeps insertion order. That order decides both the element
			// order, which the schema checks, and the hash input order.
			while(params.hasNext()) {
			    String paramName = (String)params.next();
			    Object resultObj = resultParams.get(paramName);
			    // Any value that is not a LinkedList is written through toString, so a Long id of
			    // 42 becomes "42".
			    if(!(resultObj instanceof LinkedList)){
			    	// This is simple object, which can be converted to toString
				    String paramValue = resultParams.get(paramName).toString();
					SOAPElement sR = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":"+paramName));
					sR.addTextNode(paramValue);
					paramStream.append(paramValue);
			    }else{
					// This is List, we know what to do with those
					if (paramName.equals("IdentificationProviders")){
						// Each provider contributes four child elements and four hash parts, in
						// the order ProviderId, Name, Description, IconURL.
						SOAPElement pProviderList = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":IdentificationProviders"));
						LinkedList l = (LinkedList)resultObj;
				        Iterator identificationInfoIterator = l.iterator();
				        while(identificationInfoIterator.hasNext()) {
				        	// The list must contain only IdentificationMethodInfo objects.
				        	IdentificationMethodInfo imi = (IdentificationMethodInfo)(identificationInfoIterator.next());
							SOAPElement sr = pProviderList.addChildElement(rEnvelope.createName(nameSpacePrefix+":IdentificationProvider"));
							addElement(nameSpacePrefix+":ProviderId", imi.getProviderID(), sr, rEnvelope);
							paramStream.append(imi.getProviderID());
							addElement(nameSpacePrefix+":Name", imi.getName(), sr, rEnvelope);
							paramStream.append(imi.getName());
							addElement(nameSpacePrefix+":Description", imi.getDescription(), sr, rEnvelope);
							paramStream.append(imi.getDescription());
							addElement(nameSpacePrefix+":IconURL", imi.getIconURL(), sr, rEnvelope);
							paramStream.append(imi.getIconURL());
						}
					}else{
						// Unknown list, dont know what to do			
						logger.debug("SOAP command returned an unknown class "+resultObj.getClass().getName()+" as "+paramName);
					}
			    }
			}
			
			// Add hash as last parameter
			paramStream.append(currentCheckKey());
			// The key is appended after all values, and the Hash element is added last.
			SOAPElement sR = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":Hash"));
			String hashCode = new MD5( paramStream.toString() ).toString();
			sR.addTextNode(hashCode);
			
			// Try to serialize response
		    XMLSerializer ts = new XMLSerializer();
		    ByteArrayOutputStream os = new ByteArrayOutputStream();
		    ts.setOutputByteStream(os);
		    
		    try{
		    	ts.serialize(sResponse);
		    }catch(IOException e1){
				return createSOAPFault("Internal error: IOException while serializing SOAP command response for XML schema validation");
		    }	
			
			// Validate response
			if (response_schema_validation){
				String errorMsg = validateSchema(
					this.getClass().getResourceAsStream(schemaPath + responseSchemaName), 
					new ByteArrayInputStream(os.toByteArray()));
				
				if(errorMsg == null){
					return rMsg;
				}
				return createSOAPFault("Internal error: SOAP Command response schema validation error "+errorMsg);
			}else{
				return rMsg;
			}
		}catch(SOAPException e){
			return createSOAPFault("Exception while generating SOAP response message");
		}
	}	
	
	
    /**
     * Adds a prefixed child element holding one text node and returns the new element.
     */
    private SOAPElement addElement(String elementName, String elementValue, SOAPElement parentElement, SOAPEnvelope soapEnvelope)
    	throws SOAPException {
        SOAPElement newElement = parentElement.addChildElement(soapEnvelope.createName(elementName));
        newElement.addTextNode(elementValue);
        return newElement;
    }	
		
  	/**
  	 * Builds a header-less envelope whose body holds only a SOAP Fault with a Client fault code
  	 * and the given text. Returns null if building fails; doPost then answers with 204.
  	 */
  	public SOAPMessage createSOAPFault(String faultString){
  		try{
			SOAPMessage sf = fac.createMessage();
			SOAPEnvelope envelope = sf.getSOAPPart().getEnvelope();
			SOAPBody body = envelope.getBody();
			envelope.getHeader().detachNode();
			SOAPFault faultElem = body.addFault();
			faultElem.setFaultString(faultString);
			faultElem.setFaultCode("SOAP-ENV:Client");
			return sf;
		}catch(SOAPException ex){
			logger.error("FATAL: SOAPException while creating SOAPFault reply",ex);
		}
		return null;
  	}
  		
	/**
	 * To safely retrieve a node value which may be broken into several parts
	 * due to entity references.
	 * @param node Subtree root node to traverse.
	 * @return String containing the XML node(s) children text values.
	 */
	public String xmlNodeValueToString(Node node) {
		// Concatenates the node value of each direct child, in order, so text split into several
		// nodes, for example around entity references, is joined back together.
		StringBuffer sb = new StringBuffer("");
		int faultTextNodeCount = node.getChildNodes().getLength();
		NodeList faultTextNodeList = node.getChildNodes();
		for (int j = 0; j < faultTextNodeCount; j++) {
			sb.append(faultTextNodeList.item(j).getNodeValue());
		}
		return sb.toString();
	}
  
	/**
	 * ByteArrayOutputStream.toString uses the platform default charset. Any failure is rethrown as
	 * an IOException carrying the original exception's text.
	 */
	public static String convertSOAPMessagetoString(SOAPMessage aSOAPMessage)
	       throws IOException {
	      try {
	        ByteArrayOutputStream myOutStr = new ByteArrayOutputStream();
			aSOAPMessage.writeTo(myOutStr);      	
			return myOutStr.toString();
	      } catch (Exception e) {
	        throw new IOException(e.toString());
	      }		    
	  }

	/**
	 * Validates an XML document against an XSD schema.
	 * @param SchemaFile Stream of the XSD schema to use in validation.
	 * @param XmlDocument The XML document to validate against the schema specified in <code>SchemaFile</code>.
	 * @return null, if the document was valid according to the XSD schema. Otherwise a string
	 * describing the encountered parsing error is returned. 
	 */
	public String validateSchema(InputStream SchemaFile, InputStream XmlDocument){
		// Builds a validating, namespace-aware DOM parser bound to the given XSD stream and parses
		// the document, collecting errors through a Validator instead of stopping at them. Parser
		// and I/O exceptions are also turned into message strings, so any non-null return means
		// failure.
		try{
			// Use Xerces DocumentBuilderFactory implementation
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
					"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
			
			// Setting the system property affects every later DocumentBuilderFactory.newInstance
			// call in the same JVM, not just this one.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	
			factory.setNamespaceAware(true);
			// Validation together with the schemaLanguage attribute makes the parser check against
			// XML Schema rather than a DTD.
			factory.setValidating(true);
			
			// Set the JAXP abstract schema language
			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
					"http://www.w3.org/2001/XMLSchema");
			
			// Set the JAXP abstract schema source
			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",SchemaFile);
	
			DocumentBuilder builder = factory.newDocumentBuilder();
			Validator handler = new Validator();
			builder.setErrorHandler(handler);
			// Recoverable errors are recorded by the handler and parsing continues, so only the
			// last recorded error is reported.
			builder.parse(XmlDocument);
			
			// The handler flag, not the parse outcome, decides validity.
			if ( handler.validationError == false ) {
				return null; //successful parsing
			} else {
				return handler.saxParseException.getMessage();
			}
		}catch(IOException ioe){
			// Exceptions are folded into descriptive strings so the caller reports them as
			// validation errors.
			return new String("IOException "+ioe.getMessage());
		}catch (SAXException e) {
			return new String("SAXException "+e.getMessage());
		}catch(ParserConfigurationException e){
			return new String("ParserConfigurationException "+e.getMessage());
		}finally{
			// The schema stream is closed here whether parsing succeeded or failed.
			if(SchemaFile != null){
				try{
					SchemaFile.close();
				}catch(IOException e){
					logger.debug("Unable to close schema stream", e);
				}
			}
		}
	}
	
	/**
	 * DefaultHandler to be used with DOM for validation.
	 */
	private class Validator extends DefaultHandler {
		/**
		 * Records the most recent error or fatal error reported during a parse. A fresh instance
		 * is created for each validation, so its state never spans two documents.
		 */
		public boolean validationError = false;
		public SAXParseException saxParseException = null;
	
		/**
		 * A later error overwrites an earlier one.
		 */
		public void error(SAXParseException exception) throws SAXException {
			validationError = true;
			saxParseException = exception;
		}
		public void fatalError(SAXParseException exception) throws SAXException {
			validationError = true;
			saxParseException = exception;
		}
		/**
		 * Warnings are ignored and never mark the document invalid.
		 */
		public void warning(SAXParseException exception) throws SAXException {
		}
	}
}
