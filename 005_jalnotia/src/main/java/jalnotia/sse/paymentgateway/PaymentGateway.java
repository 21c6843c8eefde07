package jalnotia.sse.paymentgateway;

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
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import jalnotia.sse.payment.PaymentException;
import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.util.MD5;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PaymentGateway extends HttpServlet {

	private static Logger logger = Logger.getLogger(PaymentGateway.class);

	/**
	 * Set to true to enable strict schema checking for incoming messages.
	 */
	private final boolean query_schema_validation = true;

	/**
	 * Set to true to enable strict schema checking for outgoing messages.
	 */
	private final boolean response_schema_validation = true;

	/**
	 * Set to true to check incoming SOAP message hash.
	 */
	private final boolean query_hash_validation = true;

	/**
	 * Our private key use to generate hashes for outgoing messages and validate hashes for incoming messages
	 */
	private final ThreadLocal<String> privateHashKey = new ThreadLocal<String>();

	private final String PaymentGatewayNamespaceURI = "http://www.payment-gateway.example/PaymentGateway";
	private final String nameSpacePrefix = "spg";

	private final String schemaPath = "schema/";


	/**
	 * Message factory used to generate and parse SOAP messages
	 */
	static MessageFactory fac = null;

	static {
		try {
			fac = MessageFactory.newInstance();
		} catch (Exception ex) {
			logger.error("Unable to create SOAP MessageFactory", ex);
		}
	}


	/**
	 * Read all HTTP headers to a MIME headers object so the
	 * incoming SOAP message can be constructed with them.
	 * 
	 * @param req Incoming HTTP request to check.
	 * @return MimeHeaders object containing all the HTTP headers from the request.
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
	 * Write all MIME headers in the SOAP response to the HTTP response.
	 * 
	 * @param headers Response headers from the SOAP command response message.
	 * @param res HTTP response object that will we the headers replicated on.
	 */
	private void putMimeHeaders(MimeHeaders headers, HttpServletResponse res) {
		Iterator it = headers.getAllHeaders();
		while (it.hasNext()) {
			MimeHeader header = (MimeHeader) it.next();
			res.setHeader(header.getName(), header.getValue());
		}
	}

	public void doPost(HttpServletRequest req,
			HttpServletResponse res)
			throws ServletException, IOException {

		SOAPMessage message = null;
		try {
			message = fac.createMessage(getMimeHeaders(req), req.getInputStream());
		} catch (SOAPException e) {
			throw new ServletException(
					"PaymentGateway unable to construct a SOAPMessage from posted data", e);
		}

		// Produce a reply from the incoming message.
		SOAPMessage reply = processMessage(message);
		try {
			if (reply == null) {
				// send 204 - No Content.
				res.setStatus(HttpServletResponse.SC_NO_CONTENT);
			} else {

				// set the HTTP status code based on the
				// SOAP Fault code if one exists
				if (reply.getSOAPBody().hasFault())
					res.setStatus(
							HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				else {
					res.setStatus(HttpServletResponse.SC_OK);
				}
				putMimeHeaders(reply.getMimeHeaders(), res);
				res.setContentType("text/xml; charset=\"utf-8\"");
				OutputStream os = res.getOutputStream();

				reply.writeTo(os);
				os.flush();
			}
		} catch (SOAPException e) {
			throw new ServletException(
					"PaymentGateway unable to serialize SOAP reply message", e);
		}
	}

	public SOAPMessage processMessage(SOAPMessage message) {
		try {

			SOAPElement commandBody = readSOAPMessage(message);

			PaymentCommand command = PaymentCommandFactory.getCommand(commandBody.getLocalName());

			if (query_schema_validation) {
				validateSchema(commandBody, command.getQuerySchema());
			}

			// Read the organization identifier and use that to get our private key
			Node organizationNode = commandBody.getElementsByTagNameNS(this.PaymentGatewayNamespaceURI, "Organization").item(0);
			if (organizationNode == null) {
				// Try without namespace as a fallback
				organizationNode = commandBody.getElementsByTagName("Organization").item(0);
				if (organizationNode == null) {
					return createSOAPFault("Unable to find Organization name in the query");
				}
			}
			String organizationName = xmlNodeValueToString(organizationNode);
			privateHashKey.set(getPrivateHashKey(organizationName));
			if (privateHashKey.get() == null) {
				return createSOAPFault("Unable to retrieve private hash key for organization "+organizationName+", aborting");
			} else if (privateHashKey.get().length() == 0) {
				return createSOAPFault("Empty private hash key for organization "+organizationName+" detected, aborting");
			}


			if (query_hash_validation) {
				checkHash(command, commandBody);
			}

			LinkedHashMap<String,Object> commandParams = readParameters(command, commandBody);
			LinkedHashMap<String,Object> result = null;

			try {
				result = command.execute(commandParams);
			} catch (PaymentException e1) {
				logger.error("PaymentException while executing the SOAP command", e1);
				e1.printStackTrace();
				return createSOAPFault("Internal error: PaymentException while executing the SOAP command: "+e1.getMessage());
			}
			if (result == null) {
				return createSOAPFault("Internal error while executing the SOAP command");
			}

			// Create a reply out of a succesful result set
			return createSOAPResponse(result, command.getResponseName(), command.getResponseSchema());

		} catch (SOAPCallException e) {
			// "Known" error, do not output a stack trace
			return createSOAPFault(e.getMessage());
		} catch (SOAPException ex) {
			logger.error("Error parsing SOAP query message", ex);
			return createSOAPFault("Error parsing SOAP query message, invalid XML");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Unknown error while parsing SOAP query message", e);
			return createSOAPFault("Unknown error while parsing SOAP query message: "+e.getMessage());
		} finally {
			privateHashKey.remove();
		}
	}

	/**
	 * Get the private hash key from the payment session.
	 * 
	 * @param organizationName Organization's identifier, typically its name.
	 * @return The private hash key, or null if it could not be retrieved.
	 */
	private String getPrivateHashKey(String organizationName) {
		String privateKey = null;

		try {
			PaymentSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
			if (pSession == null) { return null; };
			privateKey = pSession.getPaymentAPIHashKey();
		} catch (Exception e) {
			logger.error("Internal error while retrieving organization's private key", e);
			e.printStackTrace();
		}
		return privateKey;
	}

	/**
	 * Parse SOAP command parameters from the XML contents.
	 * 
	 * @param command The SOAP command to execute.
	 * @param commandBody The body of the the SOAP command as XML contents.
	 * 
	 * @return A <code>LinkedHashMap<String,Object></code> containing parameter names as keys and values as objects.
	 * The Objects can be either <code>String</code> or <code>LinkedList<OrderItem></code>.
	 * @throws SOAPCallException
	 */
	private LinkedHashMap<String,Object> readParameters(PaymentCommand command, SOAPElement commandBody) throws SOAPCallException {
		LinkedHashMap<String,Object> commandParams = new LinkedHashMap<String,Object>();

		Iterator iter = commandBody.getChildElements();
		while (iter.hasNext()) {
			Object paramElemObj = iter.next();

			if (paramElemObj instanceof SOAPBodyElement) {
				SOAPBodyElement paramElement = (SOAPBodyElement)paramElemObj;
				String paramName = paramElement.getLocalName();

				// TODO: Items processing could be generalized for other entities and moved out of here
				if (paramName.equals("Items") && PaymentCommandFactory.requiresItems(command)) {
					try {
						Integer amountExp = new Integer((String)commandParams.get("AmountExp"));
						LinkedList itemList = parseItemList(paramElement, amountExp.intValue());
						commandParams.put(paramName, itemList);
						continue;
					} catch (NumberFormatException e) {
						throw new SOAPCallException("NumberFormatException "+e.getMessage()+" while parsing Items list");
					}
				}

				String paramValue = xmlNodeValueToString(paramElement);
				if (!paramName.equals("Hash")) {
					commandParams.put(paramName, paramValue);
				}
			}
		}		

		return commandParams;
	}

	/**
	 * Validate SOAP command parameters and conterct a hash code out of them.
	 * Exception is thrown if the encoded hash does not match to data contents.
	 * 
	 * @param command The SOAP command to execute.
	 * @param commandBody The body of the the SOAP command as XML contents.
	 * 
	 * @throws SOAPCallException
	 */
	private void checkHash(PaymentCommand command, SOAPElement commandBody) throws SOAPCallException {
		StringBuffer paramStream = new StringBuffer("");
		String soapQueryHash = null;

		Iterator iter = commandBody.getChildElements();
		while (iter.hasNext()) {
			Object paramElemObj = iter.next();

			if (paramElemObj instanceof SOAPBodyElement) {
				SOAPBodyElement paramElement = (SOAPBodyElement)paramElemObj;
				String paramName = paramElement.getLocalName();

				// TODO: Items processing could be generalized for other entities and moved out of here
				if (paramName.equals("Items") && PaymentCommandFactory.requiresItems(command)) {
					try {
						paramStream.append(itemListToParamStream(paramElement));
						continue;
					} catch (NumberFormatException e) {
						throw new SOAPCallException("NumberFormatException "+e.getMessage()+" while parsing Items list");
					}
				}

				String paramValue = xmlNodeValueToString(paramElement);

				if (paramName.equalsIgnoreCase("Hash")) {
					if (soapQueryHash == null) {
						soapQueryHash = paramValue;
						continue;
					} else {
						throw new SOAPCallException("Multiple hash codes found in SOAP command parameters");
					}
				}

				paramStream.append(paramValue);
			}
		}		

		if (soapQueryHash == null) throw new SOAPCallException("Hash code missing from SOAP command parameters");

		paramStream.append(this.privateHashKey.get());
		String hashCode = new MD5(paramStream.toString()).toString();

		if (!MessageDigest.isEqual(soapQueryHash.toLowerCase().getBytes(), hashCode.getBytes())) {
			throw new SOAPCallException("Wrong hash code in SOAP query");
		}
	}

	/**
	 * Validate SOAP message against an XML schema.
	 * 
	 * @param commandBody SOAP command body as XML.
	 * @param schemaName Filename of the schema to validate against.
	 * @throws IOException
	 * @throws SOAPCallException
	 */
	private void validateSchema(SOAPElement commandBody,
			String schemaName) throws IOException, SOAPCallException {
		XMLSerializer ts = new XMLSerializer();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ts.setOutputByteStream(os);

		ts.serialize(commandBody);
		String errorMsg = this.validateSchema(this.getClass().getResourceAsStream(schemaPath+schemaName),
				new ByteArrayInputStream(os.toByteArray()));

		if (errorMsg != null) {
			throw new SOAPCallException("Invalid parameters for SOAP command, XML schema validation error "+errorMsg);
		}
	}

	/**
	 * Parse XML contents of a SOAP command from SOAP message.
	 * 
	 * @param message The SOAP message to read the parameters from.
	 * 
	 * @return XML contents of the SOAP command.
	 * 
	 * @throws SOAPException If parsing the message fails.
	 * @throws SOAPCallException If some of the SOAP message validation fails.
	 */
	private SOAPElement readSOAPMessage(SOAPMessage message) throws SOAPException, SOAPCallException {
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
		while (iterator.hasNext()) {
			Object bodyElement = iterator.next();
			if (bodyElement instanceof SOAPElement) {
				if (commandBody == null) {
					commandBody = (SOAPElement)bodyElement;
				} else {
					throw new SOAPCallException("Multiple commands in SOAP body not supported");
				}
			}
		}
		if (commandBody == null) {
			throw new SOAPCallException("No command in SOAP message body");
		}

		return commandBody;
	}

	/**
	 * Create a SOAP response message from the results of a SOAP command.
	 * 
	 * @param resultParams Result parameters of the executed command.
	 * @param responseElementName Name of the response element.
	 * @param responseSchemaName Filename of the schema to validate the response against.
	 * @return The response message, a SOAP fault message, or null on failure.
	 */
	private SOAPMessage createSOAPResponse(LinkedHashMap resultParams,
			String responseElementName, String responseSchemaName) {

		try {
			SOAPMessage rMsg = fac.createMessage();
			// The prefixed names below carry no namespace URI, which strict DOM checking refuses.
			((org.w3c.dom.Document) rMsg.getSOAPPart()).setStrictErrorChecking(false);
			SOAPEnvelope rEnvelope = rMsg.getSOAPPart().getEnvelope();
			SOAPBody rBody = rEnvelope.getBody();
			SOAPHeader rHeader = rEnvelope.getHeader();
			rHeader.detachNode();

			SOAPElement sResponse = rBody.addBodyElement(rEnvelope.createName(nameSpacePrefix+":"+responseElementName));
			sResponse.addNamespaceDeclaration(nameSpacePrefix, PaymentGatewayNamespaceURI);
			StringBuffer paramStream = new StringBuffer("");

			Iterator params = resultParams.keySet().iterator();
			while (params.hasNext()) {
				String paramName = (String)params.next();
				Object resultObj = resultParams.get(paramName);

				if (! (resultObj instanceof LinkedList)) {
					String paramValue = resultParams.get(paramName).toString();
					SOAPElement sR = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":"+paramName));
					sR.addTextNode(paramValue);
					paramStream.append(paramValue);
				} else if (paramName.equals("PaymentProviders")) {
					SOAPElement pProviderList = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":PaymentProviders"));
					LinkedList l = (LinkedList)resultObj;
					Iterator paymentInfoIterator = l.iterator();
					while (paymentInfoIterator.hasNext()) {
						PaymentMethodInfo pmi = (PaymentMethodInfo)paymentInfoIterator.next();
						SOAPElement sr = pProviderList.addChildElement(rEnvelope.createName(nameSpacePrefix+":PaymentProvider"));

						addElement(nameSpacePrefix+":ProviderId", pmi.getProviderID(), sr, rEnvelope);
						paramStream.append(pmi.getProviderID());

						addElement(nameSpacePrefix+":Name", pmi.getName(), sr, rEnvelope);
						paramStream.append(pmi.getName() == null ? "" : pmi.getName());

						addElement(nameSpacePrefix+":Description", pmi.getDescription(), sr, rEnvelope);
						paramStream.append(pmi.getDescription() == null ? "" : pmi.getDescription());

						addElement(nameSpacePrefix+":Price", pmi.getPrice().toString(), sr, rEnvelope);
						paramStream.append(pmi.getPrice().toString());

						addElement(nameSpacePrefix+":VAT", pmi.getVat().toString(), sr, rEnvelope);
						paramStream.append(pmi.getVat().toString());

						addElement(nameSpacePrefix+":Currency", pmi.getCurrency(), sr, rEnvelope);
						paramStream.append(pmi.getCurrency());

						addElement(nameSpacePrefix+":AmountExp", pmi.getAmountExp().toString(), sr, rEnvelope);
						paramStream.append(pmi.getAmountExp().toString());

						addElement(nameSpacePrefix+":IconURL", pmi.getIconURL(), sr, rEnvelope);
						paramStream.append(pmi.getIconURL() == null ? "" : pmi.getIconURL());

						addElement(nameSpacePrefix+":PaymentCode", pmi.getPaymentCode(), sr, rEnvelope);
						paramStream.append(pmi.getPaymentCode() == null ? "" : pmi.getPaymentCode());
					}
				} else {
					logger.debug("SOAP command returned an unknown class "+resultObj.getClass().getName()+" as "+paramName);
				}
			}

			// Create response hash
			paramStream.append(this.privateHashKey.get());
			SOAPElement sR = sResponse.addChildElement(rEnvelope.createName(nameSpacePrefix+":Hash"));
			String hashCode = new MD5(paramStream.toString()).toString();
			sR.addTextNode(hashCode);

			if (response_schema_validation) {
				// Convert the response message to String for schema validation
				XMLSerializer ts = new XMLSerializer();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				ts.setOutputByteStream(os);
				try {
					ts.serialize(sResponse);
				} catch (IOException e1) {
					return createSOAPFault("Internal error: IOException while serializing SOAP command response for XML schema validation");
				}

				String errorMsg = this.validateSchema(this.getClass().getResourceAsStream(schemaPath+responseSchemaName),
						new ByteArrayInputStream(os.toByteArray()));

				if (errorMsg != null) {
					return createSOAPFault("Internal error: SOAP Command response schema validation error "+errorMsg);
				}
			}

			return rMsg;
		} catch (SOAPException e) {
			logger.error("Exception while generating SOAP response message", e);
			return createSOAPFault("Exception while generating SOAP response message");
		}
	}


	/**
	 * Add new XML element in a SOAP Envelope.
	 * 
	 * @param elementName Name of the element to manufacture.
	 * @param elementValue Value of the element.
	 * @param parentElement SOAP element to add the child in.
	 * @param soapEnvelope SOAP Envelope the parent element belongs to.
	 * 
	 * @return The newly manufactured element.
	 * 
	 * @throws SOAPException Some error occurred while adding to or modifying the SOAP envelope.
	 */
	private SOAPElement addElement(String elementName, String elementValue, SOAPElement parentElement, SOAPEnvelope soapEnvelope) throws SOAPException {
		SOAPElement newElement = parentElement.addChildElement(soapEnvelope.createName(elementName));
		if (elementValue == null) {
			newElement.addTextNode("");
		} else {
			newElement.addTextNode(elementValue);
		}
		return newElement;
	}


	/**
	 * Parse SOAP order items from XML contents.
	 * 
	 * @param itemListElement XML contents of the items of a SOAP command.
	 * 
	 * @return A LinkedList of OrderItems.
	 * @throws NumberFormatException 
	 */
	private LinkedList parseItemList(SOAPBodyElement itemListElement) throws NumberFormatException {
		return parseItemList(itemListElement, 0);
	}

	/**
	 * Parse SOAP order items from XML contents while scaling them
	 * to whole integers using an amount exponent.
	 * 
	 * @param itemListElement XML contents of the items of a SOAP command.
	 * 
	 * @return A LinkedList of OrderItems.
	 * @throws NumberFormatException 
	 */
	private LinkedList parseItemList(SOAPBodyElement itemListElement, int amountExp) throws NumberFormatException {
		LinkedList itemList = new LinkedList();

		Iterator itemElements = itemListElement.getChildElements();
		while (itemElements.hasNext()) {
			Object itemObj = itemElements.next();

			if (itemObj instanceof SOAPBodyElement) {
				SOAPBodyElement itemPropertyElement = (SOAPBodyElement) itemObj;
				Iterator itemProperties = itemPropertyElement.getChildElements();
				OrderItem pItem = new OrderItem();

				while (itemProperties.hasNext()) {
					Object itemPropertyObj = itemProperties.next();
					if (itemPropertyObj instanceof SOAPBodyElement) {

						SOAPBodyElement itemPropertyObjElement = (SOAPBodyElement) itemPropertyObj;
						String itemPropertyName = itemPropertyObjElement.getLocalName();
						String itemPropertyValue = xmlNodeValueToString(itemPropertyObjElement);

						if
						(itemPropertyName.equals("ItemName")) pItem.setName(itemPropertyValue);
						else if
						(itemPropertyName.equals("ItemCode")) pItem.setCode(itemPropertyValue);
						else if
						(itemPropertyName.equals("ItemPrice")) {
							if (amountExp == 0) {
								pItem.setPrice(Integer.valueOf(itemPropertyValue).intValue());
							} else {
								pItem.setPrice(Integer.valueOf(itemPropertyValue).intValue(), amountExp);
							}
						} else if
						(itemPropertyName.equals("Quantity")) {
							pItem.setQuantity(Integer.valueOf(itemPropertyValue));
						}
					}
				}
				itemList.add(pItem);
			}
		}

		return itemList;
	}


	private String itemListToParamStream(SOAPBodyElement itemListElement)
	throws NumberFormatException {

		LinkedList itemList = new LinkedList();
		StringBuffer paramStream = new StringBuffer("");

		Iterator itemElements = itemListElement.getChildElements();
		while (itemElements.hasNext()) {
			Object itemObj = itemElements.next();

			if (itemObj instanceof SOAPBodyElement) {
				SOAPBodyElement itemPropertyElement = (SOAPBodyElement) itemObj;
				Iterator itemProperties = itemPropertyElement.getChildElements();

				while (itemProperties.hasNext()) {
					Object itemPropertyObj = itemProperties.next();
					if (itemPropertyObj instanceof SOAPBodyElement) {

						SOAPBodyElement itemPropertyObjElement = (SOAPBodyElement) itemPropertyObj;
						String itemPropertyName = itemPropertyObjElement.getLocalName();
						String itemPropertyValue = xmlNodeValueToString(itemPropertyObjElement);

						paramStream.append(itemPropertyValue);
					}
				}
			}
		}

		return paramStream.toString();
	}



	public SOAPMessage createSOAPFault(String faultString) {
		try {
			SOAPMessage sf = fac.createMessage();
			SOAPEnvelope envelope = sf.getSOAPPart().getEnvelope();
			SOAPBody body = envelope.getBody();
			SOAPHeader rHeader = envelope.getHeader();
			rHeader.detachNode();

			SOAPFault fault = body.addFault();
			fault.setFaultString(faultString);
			fault.setFaultCode("SOAP-ENV:Client");
			return sf;
		} catch (SOAPException ex) {
			logger.error("FATAL: SOAPException while creating SOAPFault reply", ex);
			return null;
		}
	}




	public String xmlNodeValueToString(org.w3c.dom.Node node) {
		StringBuffer sb = new StringBuffer("");
		int faultTextNodeCount = node.getChildNodes().getLength();
		org.w3c.dom.NodeList faultTextNodeList = node.getChildNodes();
		for (int j = 0; j < faultTextNodeCount; j++) {
			sb.append(faultTextNodeList.item(j).getNodeValue());
		}
		return sb.toString();
	}


	public static String convertSOAPMessagetoString(SOAPMessage aSOAPMessage) throws IOException {
		try {
			ByteArrayOutputStream myOutStr = new ByteArrayOutputStream();
			aSOAPMessage.writeTo(myOutStr);
			return myOutStr.toString();
		}
		catch (Exception e) {
			throw new IOException(e.toString());
		}
	}




	// *****************************************************************************

	public String validateSchema(InputStream SchemaFile, InputStream XmlDocument)  {
		try {
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			
			factory.setNamespaceAware(true); // never forget this!

			factory.setValidating(true);
			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
			
			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", SchemaFile);


			DocumentBuilder builder = factory.newDocumentBuilder(); 


			Validator handler = new Validator();
			builder.setErrorHandler(handler); 

			builder.parse(XmlDocument);

			if (!handler.validationError) {
				return null;
			} else {
				return handler.saxParseException.getMessage();
			}
		} catch (IOException ioe) {
			return new String("IOException "+ioe.getMessage());
		} catch (SAXException e) {
			return new String("SAXException "+e.getMessage());
		} catch (ParserConfigurationException e) {
			return new String("ParserConfigurationException "+e.getMessage());
		} finally {
			if (SchemaFile != null) {
				try {
					SchemaFile.close();
				} catch (IOException e) {
					logger.debug("Unable to close schema stream", e);
				}
			}
		}
	}

	// Error handler that records validation errors and ignores warnings
	private class Validator extends DefaultHandler {

		public boolean validationError = false;
		public SAXParseException saxParseException = null;

		public void error(SAXParseException exception) throws SAXException {
			validationError = true;
			saxParseException = exception;
		}

		public void fatalError(SAXParseException exception) throws SAXException {
			validationError = true;
			saxParseException = exception;
		}

		public void warning(SAXParseException exception) throws SAXException { }
	}

}
