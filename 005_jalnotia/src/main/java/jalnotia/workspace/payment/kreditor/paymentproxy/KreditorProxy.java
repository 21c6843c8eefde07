package jalnotia.workspace.payment.kreditor.paymentproxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

import jalnotia.util.Utils;
import jalnotia.workspace.payment.kreditor.paymentproxy.encryption.KreditorEncryptionManager;
import jalnotia.workspace.payment.kreditor.xmlrpcclient.KreditorXMLRPCCallResult;
import jalnotia.workspace.payment.kreditor.xmlrpcclient.KreditorXMLRPCClient;

/**
 * The KreditorProxy takes requests from their servlet and
 * processes them as necessary with Kreditor.
 *
 */
public class KreditorProxy extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The timespan for which an order form submission is
	 * considered 'valid' in milliseconds.
	 */
	private static final int PROXY_TIMEOUT = 1500000;
	
	private static final int KREDITOR_AMOUNT_SCALAR = 100;
	
	private static final String KREDITOR_STRING_ENCODING = "ISO-8859-1";

	/**
	 * The logger
	 */
	private static Logger logger = Logger.getLogger(KreditorProxy.class);
	
	private KreditorEncryptionManager encryptionManager;
	
		// SYMBOLIC CONSTANTS REPRESENTING THE ACTIONS SUPPORTED BY THE SERVLET.
	         // These are sent via the 'action' HTTP parameter.
	         public static String ACTION_SUBMIT_PAYMENT = "pay";
	         public static String ACTION_FATAL_ERROR = "fatal";
	         public static String ACTION_SEND_PUBLIC_KEY = "sendpublickey";
			
			// HTTP-parameter names which are used by the servlet
	         public static String PARAM_ACTION = "action";
	         public static String PARAM_EMAIL = "email";
	         public static String PARAM_PHONE = "phone";
	         public static String PARAM_CELL = "cell";
	         public static String PARAM_FIRSTNAME = "firstName";
	         public static String PARAM_LASTNAME = "lastName";
	         public static String PARAM_CITY = "city";
	         public static String PARAM_ADDRESS = "address";
	         public static String PARAM_ZIP = "zip";
	         public static String PARAM_COUNTRY = "country";
	         public static String PARAM_SALARY = "salary";
	         public static String PARAM_PNO = "pno";
	         public static String PARAM_CANCEL_URL = "CANCEL_URL";
	
	
	/**
	 * Error message keys of the invalid fields, by field name, one map for each request.
	 */
	private final ThreadLocal<HashMap<String, String>> errorMessages = new ThreadLocal<HashMap<String, String>>();

	/**
	 * Path to the images directory.
	 */
	private String imgDirPath = "/";
	
	/**
	 * The init parameter for the server's private key's file location
	 */
	private static final String INIT_PARAM_PRIVATE_KEY_LOC = "privateKeyFileLocation";
	
	/**
	 * The init parameter for the server's public key's file location
	 */
	private static final String INIT_PARAM_PUBLIC_KEY_LOC = "publicKeyFileLocation";
	
	/**
	 * The default filename for the private key.
	 */
	private static final String DEFAULT_PRIVATE_KEY_FILENAME = "kreditorproxy.private.key";
	
	/**
	 * The default filename for the public key.
	 */
	private static final String DEFAULT_PUBLIC_KEY_FILENAME = "kreditorproxy.public.key";

	/**
	 * List of country codes which are supported by Kreditor.
	 */
	public static final List<String> supportedCountries = Arrays.asList(new String[] { "DK", "SE", "FI", "NO" });

	/**
	 * List of country labels. (Have to be the same order as supportedCountries).
	 */
	public static final List<String> supportedCountriesLabels = Arrays.asList(new String[] { "Denmark", "Sweden", "Finland", "Norway" });

	/**
	 * List of currency symbols which are supported by Kreditor.
	 */
	public static final List<String> supportedCurrencies = Arrays.asList(new String[] { "DKK", "SEK", "EUR", "NOK" });

	/**
	 * List of language codes which are supported by Kreditor.
	 */
	public static final List<String> supportedLanguages = Arrays.asList(new String[] { "DA", "SV", "FI", "NB", "EN" });

	// HTTP PARAMETERS
	protected static String PARAM_PAYMENTURL = "PAYMENTURL";
	protected static String PARAM_SECRET_ENC = "SECRETENC";
	protected static String PARAM_TIME = "TIME";
	protected static String PARAM_EID = "EID";
	protected static String PARAM_SECRET = "SECRET";
	protected static String PARAM_AMOUNT = "AMOUNT";
	protected static String PARAM_REF = "REF";
	@SuppressWarnings("unused")
	protected static String PARAM_REF2 = "REF2";
	@SuppressWarnings("unused")
	protected static String PARAM_ORDERID1 = "ORDERID1";
	@SuppressWarnings("unused")
	protected static String PARAM_ORDERID2 = "ORDERID2";
	protected static String PARAM_CUR = "CUR";
	protected static String PARAM_LANG = "LANG";
	protected static String PARAM_PNOENCODING = "PNOENCODING";
	protected static String PARAM_ITEMLIST = "ITEMLIST";
	protected static String PARAM_ITEMLIST_ENCODING = "PURCHASE_ENC";
	protected static String PARAM_DELIVERYADDRESS = "DELIVERYADDRESS";
	protected static String PARAM_DEFAULT_LANG = "DEFAULT_LANG";
	protected static String PARAM_RETURN_URL = "RETURN_URL";
	
	/**
	 * List of encrypted parameter names
	 */
	private static String[] requiredEncryptedParameters = {
		PARAM_TIME,
		PARAM_PAYMENTURL,
		PARAM_EID,
		PARAM_SECRET,
		PARAM_AMOUNT,
		PARAM_REF,
		PARAM_CUR,
		PARAM_ITEMLIST,
		PARAM_ITEMLIST_ENCODING,
		PARAM_DEFAULT_LANG,
		PARAM_RETURN_URL,
		PARAM_CANCEL_URL
	};
	
	/**
	 * List of optional parameter names
	 */
	private static String[] optionalParameters = {
		PARAM_PNO,
		PARAM_FIRSTNAME,
		PARAM_LASTNAME,
		PARAM_ADDRESS,
		PARAM_ZIP,
		PARAM_CITY,
		PARAM_EMAIL,
		PARAM_PHONE,
		PARAM_CELL,
		PARAM_COUNTRY,
		PARAM_SALARY
	};
	
	// SYSTEM CONSTANTS
	  private static final int ENCRYPTED_PARAMS_ARE_OK = 0;
	  private static final int ERROR_CODE_REQUEST_TIMED_OUT = 1;
	  private static final int ERROR_CODE_MALFORMED_ENCRYPTED_PARAMETER = 2;
	
		
	  /**
	   * The name of the environment variable from which the workspace 
	   * home directory path is to be retrieved.
	   */
	  private static final String VAR_WORKSPACE_HOME = "WORKSPACE_HOME";
	
	
	  /**
	   * Loads the servlet configuration and the encryption keys.
	   */
	@Override
	public void init() throws ServletException {
		encryptionManager = new KreditorEncryptionManager();
		
		String imagePath = this.getServletConfig().getInitParameter("imgDirPath");
		if (imagePath != null) {
			imgDirPath = imagePath;
		}
		
		String privateKeyFileLocation = determineKeyFileName(INIT_PARAM_PRIVATE_KEY_LOC,
				DEFAULT_PRIVATE_KEY_FILENAME);
		String publicKeyFileLocation = determineKeyFileName(INIT_PARAM_PUBLIC_KEY_LOC,
				DEFAULT_PUBLIC_KEY_FILENAME);

		InputStream inputStream = null;
		// Missing or unreadable keys are only logged. init still completes, and requests are
		// served without loaded keys.
		if (privateKeyFileLocation == null || publicKeyFileLocation == null) {
			logger.error("Could not retrive my secret key.  Kreditor support disabled");
		} else {
			try {
				inputStream = new FileInputStream(privateKeyFileLocation);
				this.encryptionManager.loadPrivateKeyFromFile(inputStream);
				inputStream.close();
				inputStream = new FileInputStream(publicKeyFileLocation);
				this.encryptionManager.loadPublicKeyFromFile(inputStream);
			} catch (IOException e) {
				logger.error("Could not retrive my secret key.  Kreditor support disabled", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.error("Failed to close input stream.", e);
					}
				}
			}
		}
		
		super.init();
	}

	/**
	 * Delegate all gets to doAction()
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doAction(req, res);
	}

	/**
	 * Delegate all posts to doAction()
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doAction(req, res);

	}

	/**
	 * Handle all requests to KreditorProxy, determine the
	 * intended action, and handle it
	 * 
	 * @param req
	 * @param res
	 * @throws IOException
	 */
	public void doAction(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		
		// Using UTF-8 will make the web-container use UTF-8
		// to decode any request parameters and HTML form fields.
		req.setCharacterEncoding("UTF-8");
		
		// The UTF-8 setting above must happen before this first getParameter call. After that, the
		// container has already decoded the parameters.
		String action = req.getParameter(PARAM_ACTION);
		// The public-key request is answered before any decryption or validation, so it needs no
		// SECRETENC. It writes to the output stream, while the other branch uses getWriter. A
		// servlet response allows only one of the two.
		if (action != null && action.equals(ACTION_SEND_PUBLIC_KEY)) {
			sendPublicKey(req, res.getOutputStream());
		} else {
			Writer outWriter = res.getWriter();
			doPaymentRelatedAction(req, action, outWriter);
			if (outWriter != null) {
				outWriter.flush();
			}
		}
	}

	/**
	 * Handle all requests to KreditorProxy, determine the
	 * intended action, and handle it
	 * 
	 * @param req
	 * @param action
	 * @param outWriter
	 * @throws IOException
	 */
	private void doPaymentRelatedAction(HttpServletRequest req, String action,
			Writer outWriter) throws IOException {

		// Filled by isLegalParameterValue during validation and handed to the view by
		// askForMissingData.
		errorMessages.set(new HashMap<String, String>());
		HashMap<String, String> parameters = requestParamsToMap(req.getParameterMap());

		// Make sure that everything is all right with the encrypted stuff
		int isEncryptedParamsOk = isEncryptedParamsOk(parameters);
		// Encrypted parameters are checked before the action is looked at, so even an unknown
		// action needs a valid SECRETENC.
		if (isEncryptedParamsOk != ENCRYPTED_PARAMS_ARE_OK) {
			if (isEncryptedParamsOk == ERROR_CODE_REQUEST_TIMED_OUT) {
				this.showFatalError(req, "The request has timed out. Please try your order again.", outWriter);
			} else if (isEncryptedParamsOk == ERROR_CODE_MALFORMED_ENCRYPTED_PARAMETER) {
            	this.showFatalError(req, "Malformed encrypted parameter. Please try your order again.", outWriter);
            }
			// No need for other error handling here as isEncryptedParamsOk()
			// returns an error code present in only the above two cases.
		} else {
		
			if (action == null) {
				processNullAction(req, parameters, outWriter);
			} else if (action.equals(ACTION_SUBMIT_PAYMENT)) {
				processSubmitPaymentAction(req, parameters, outWriter);
			} else {
				this.showFatalError(req, "Invalid action provided!", outWriter);
			}
		}
	}

	/**
	 * Convert a Map of HTTP parameters into a HashMap of strings.
	 * The encrypted parameters are decrypted and converted to the string representation.
	 *
	 * @param parameterMap
	 * @return a HashMap containing the strings representing the parameters.
	 */
	private HashMap<String, String> requestParamsToMap(@SuppressWarnings("rawtypes") Map parameterMap) {
		HashMap<String, String> allParams = new HashMap<String, String>();
		
		// Only the first value of a repeated SECRETENC is used. Without SECRETENC no encrypted
		// names are added, and isEncryptedParamsOk then reports a malformed parameter.
		Object[] encryptedParameterValues = (Object[])parameterMap.get(this.PARAM_SECRET_ENC);
		if (encryptedParameterValues != null) {
			String encryptedParameter = (String)encryptedParameterValues[0];
			if (encryptedParameter != null) {
				allParams.putAll(decryptParameters(encryptedParameter));
			}
			// Keep the encrypted parameter, so that it can be passed on again
			allParams.put(this.PARAM_SECRET_ENC, encryptedParameter);
		}
		
		for (String optionalField : optionalParameters) {
			if (parameterMap.containsKey(optionalField)) {
				Object[] vals = (Object[])parameterMap.get(optionalField);
				if (vals != null) {
					String thisValue = (String)vals[0];
					// Optional fields are stored in their Utils.htmlentities form. Every later
					// use, including the names and address sent in the transaction, sees that
					// form.
					thisValue = Utils.htmlentities(thisValue);
					allParams.put(optionalField, thisValue);
				}
			}
		}
		
		return allParams;
	}

	/**
	 * Services the "sendpublickey" action in the servlet (represented by
	 * ACTION_SEND_PUBLIC_KEY) by writing the serialized public key of the
	 * server into the passed OutputStream.
	 *
	 */
	@SuppressWarnings("unused")
	public void sendPublicKey(HttpServletRequest req, OutputStream os) throws IOException {
		// The key is written with Java serialization, so the receiver must deserialize it as the
		// same class. Closing the stream also closes the response output stream.
		ObjectOutputStream oos = new ObjectOutputStream(os);
		oos.writeObject(this.encryptionManager.getPublicKey());
		oos.close();
	}

	/**
	 * Services the "pay" action in the servlet (represented by ACTION_SUBMIT_PAYMENT)
	 * by asking the user for more payment information if necessary.  Otherwise attempts
	 * to add the payment to their Kreditor account.
	 * @param req
	 * @param parameters
	 * @param outWriter
	 * @throws IOException
	 */
	private void processSubmitPaymentAction(HttpServletRequest req,
			HashMap<String, String> parameters, Writer outWriter)
			throws IOException {
		// Ask for missing format-invalid fields
		List<String> invalidOptionalFields = findInvalidParameters(parameters, Arrays.asList(optionalParameters));
		if (invalidOptionalFields.size() > 0) {
			askForMissingData(null, req, parameters, invalidOptionalFields, outWriter);
		}
        // Attempt to do the transaction
		else {
			KreditorXMLRPCCallResult result = makePaymentByTransaction(req, parameters);

			// Only the faults listed in isRecoverablePaymentError lead back to the form. Any other
			// error, and success, go to the result page.
			if (result.isError() && isRecoverablePaymentError(result.getFaultString())) {
				// Non fatal errors (which are the ones which the customer
				// can recover from) should be shown to the customer so
				// that they can make corrections.
				askForMissingData(result, req, parameters, determineFieldsToAskAgain(result.getFaultString()), outWriter);
			} else { // THIS HANDLES BOTH SUCCESSFUL AND NON-RECOVERABLE ERRORS.
				// Succeeded or definitely failed
				showPaymentResult(result, req, parameters, outWriter);
			}
		}
	}

	/**
	 * Services a null action in the servlet by asking the user for more payment
	 * information if necessary.  Otherwise attempts to add the payment to
	 * their Kreditor account.
	 * @param req
	 * @param parameters
	 * @param outWriter
	 * @throws IOException
	 */
	private void processNullAction(HttpServletRequest req,
			HashMap<String, String> parameters, Writer outWriter)
			throws IOException {
		// Must run before makePaymentByTransaction. It checks the zip and country that are parsed
		// and mapped there, and it may rewrite SALARY in parameters. It also fills errorMessages
		// for the ask page.
		List<String> invalidOptionalFields = findInvalidParameters(parameters, Arrays.asList(optionalParameters));
		if (invalidOptionalFields.size() == 0) {
			KreditorXMLRPCCallResult result = makePaymentByTransaction(req, parameters);
			if (result.isError() && isRecoverablePaymentError(result.getFaultString())) {
				// Non fatal errors should be shown to the customer so
				// that they can make corrections
				askForMissingData(result, req, parameters, determineFieldsToAskAgain(result.getFaultString()), outWriter);
			} else { // THIS HANDLES BOTH SUCCESSFUL AND NON-RECOVERABLE ERRORS.
				// Succeeded or definitely failed
				showPaymentResult(result, req, parameters, outWriter);
			}
		} else {
			// Ask for missing format-invalid fields
			askForMissingData(null, req, parameters, invalidOptionalFields, outWriter);
		}
	}
	
	private boolean isRecoverablePaymentError(String fault) {
		boolean isRecoverable = false;
		// A fault added here brings back the ask page. determineFieldsToAskAgain decides which
		// fields that page asks for, and a fault it does not map asks for none.
		if (fault.equals("address") ||
				fault.equals("bad_postno") ||
				fault.equals("bad_postno") ||
				fault.equals("postno") ||
				fault.equals("address") ||
				fault.equals("bad_addr") ||
				fault.equals("foreign_addr") ||
				fault.equals("bad_name") ||
				fault.equals("pno") ||
				fault.equals("invalid_pno") ||
				fault.equals("no_such_person")) {
			isRecoverable = true;
		}
		
		return isRecoverable;			
	}
	
	/**
	 * Convenience function for determining which fields need to be re-asked
	 * based on the Kreditor API's faultString. If one field is marked incorrect,
	 * all related fields are asked for again.
	 * 
	 * @param fault
	 * @return the names of the fields to ask again
	 */
	private List<String> determineFieldsToAskAgain(String fault) {
		List<String> reaskFields = new ArrayList<String>();
		
		// Related fields are asked for together: any address fault asks for address, zip and city
		// again.
		if (fault.equals("address") ||
				fault.equals("bad_postno") ||
				fault.equals("bad_postno") ||
				fault.equals("postno") ||
				fault.equals("address") ||
				fault.equals("bad_addr") ||
				fault.equals("foreign_addr")) {
			reaskFields.add(PARAM_ADDRESS);
			reaskFields.add(PARAM_ZIP);
			reaskFields.add(PARAM_CITY);
		} else if (fault.equals("pno") ||
			fault.equals("invalid_pno") ||
			fault.equals("no_such_person")) {
			reaskFields.add(PARAM_PNO);
		} else if (fault.equals("bad_name")) {
			reaskFields.add(PARAM_FIRSTNAME);
			reaskFields.add(PARAM_LASTNAME);
		}
		
		return reaskFields;
	}
	
	/**
	 * Infers the pnoEncoding based on the country given in the request.
	 * 
	 * @param parameters The request parameters
	 * @return
	 */
	private Integer determinePnoEncoding(Map<String, String> parameters) {
		Integer pnoEncoding = null;
		
		if (pnoEncoding == null) {
			// Determine pno encoding based on the country
			pnoEncoding = getPnoEncodingFromCountry(fetchRequestParam(parameters, PARAM_COUNTRY));
		}
		
		return pnoEncoding;
	}
	
	private Integer getPnoEncodingFromCountry(String country) {
		Integer pnoEncoding = null;
		if (country != null) {
			if (country.equalsIgnoreCase("SE")) {
				pnoEncoding = KreditorConstants.PNO_SE;
			} else if (country.equalsIgnoreCase("FI")) {
				pnoEncoding = KreditorConstants.PNO_FI;
			} else if (country.equalsIgnoreCase("NO")) {
				pnoEncoding = KreditorConstants.PNO_NO;
			} else if (country.equalsIgnoreCase("DK")) {
				pnoEncoding = KreditorConstants.KRED_DK_PNO;
			}
		}
		
		return pnoEncoding;
	}

	/**
	 * Show the result of payment processing
	 * 
	 * @param result The result of the XML-RPC call to Kreditor
	 * @param req The HTTP request
	 * @param parameters The requestParamsToMap object
	 * @param outWriter The writer to write to
	 * @throws IOException
	 */
	public void showPaymentResult(KreditorXMLRPCCallResult result,
			HttpServletRequest req, HashMap<String, String> parameters, Writer outWriter)
			throws IOException {
		
		KreditorProxyView template = new KreditorProxyView(
				KreditorProxy.ACTION_SUBMIT_PAYMENT, getLanguage(parameters));
		
		Object[] vals = (Object[]) result.getValue();
		if (!result.isError()) {
			// On success the second element of the call's value array is shown as the invoice
			// number.
			String invno = (String) vals[1];
			String message = KreditorLocalizationByStaticStrings.getLabel("PAGE_INVOICE_CREATED", getLanguage(parameters)) + invno;
			
			
			template.setStatusMessage(message);
		} else {
			String message = KreditorLocalizationByStaticStrings.getMessage(result.getFaultString(), getLanguage(parameters));
			// Errors are shown as "ERR<code>: " followed by the localized message for the fault
			// string.
			template.setStatusMessage("ERR" + result.getFaultCode() + ": " + message);
		}
		
		List<String> presentFields = new ArrayList<String>();
		// The result page lists every optional field as present.
		for (String field : optionalParameters) { presentFields.add(field); }
		template.setPresentFields(presentFields);
		
		template.setReturnUrl(fetchRequestParam(parameters, PARAM_RETURN_URL));
		template.setSecret(fetchRequestParam(parameters, PARAM_SECRET));
		
		template.setPaymentResult(result);	

		// Append the img webapp directory, so we can look for images later.
		template.setImgDirPath(this.imgDirPath);

		String output = template.renderResponse(req);
		outWriter.write(output);
	}

	/**
	 * Ask for missing info, using the KreditorProxyView
	 * 
	 * @param result The result of the XMLRPC call or null if not called yet
	 * @param req The HTTP request
	 * @param parameters The request parameters
	 * @param invalidFields The names of the fields to ask for
	 * @param outWriter The writer to write the response to
	 * @throws IOException
	 */
	public void askForMissingData(KreditorXMLRPCCallResult result,
			HttpServletRequest req, HashMap<String, String> parameters, List<String> invalidFields, Writer outWriter)
			throws IOException {
		KreditorProxyView template = new KreditorProxyView(null,	getLanguage(parameters));
		
		if (result != null) {
			template.setPaymentResult(result);
			// The fault string goes into the status message together with a literal "<br>" tag.
			template.setStatusMessage("faultString: " + result.getFaultString() + "<br>\n");
		}
		
		// The view requires only the fields that the
		// customer needs to fix.
		List<String> presentFields = new ArrayList<String>();
		// Fields being asked for again are left out of the present list, so each optional field
		// lands in exactly one of the two lists.
		for (String field : optionalParameters) {
			if (!invalidFields.contains(field)) {
				presentFields.add(field);
			}
		}

		template.setMissingFields(invalidFields);
		template.setPresentFields(presentFields);
		template.setErrorMessages(errorMessages.get());
		
		template.setSecretEnc(fetchRequestParam(parameters, this.PARAM_SECRET_ENC));
		template.setCancelUrl(fetchRequestParam(parameters, this.PARAM_CANCEL_URL));
		
		// Append the img webapp directory, so we can look for images later.
		template.setImgDirPath(this.imgDirPath);
		
		String output = template.renderResponse(req);
		outWriter.write(output);
	}

	/**
	 * Show the customer a fatal error.
	 * @param req
	 * @param error
	 * @param outWriter
	 * @throws IOException
	 */
	private void showFatalError(HttpServletRequest req, String error,
			Writer outWriter) throws IOException {
		logger.error(error);
		// The request parameters are converted again here, which decrypts SECRETENC a second time.
		HashMap<String, String> parameters = requestParamsToMap(req.getParameterMap());
		KreditorProxyView template = new KreditorProxyView(KreditorProxy.ACTION_FATAL_ERROR);

		template.setStatusMessage(error);
		
		String cancelUrl = fetchRequestParam(parameters, PARAM_CANCEL_URL);
		// fetchRequestParam gives "" when CANCEL_URL did not come from the decrypted parameters,
		// as happens when decryption failed. The plain request parameter is then used instead.
		if (cancelUrl.length() == 0) {
			cancelUrl = httpUrlParameter(req.getParameter(PARAM_CANCEL_URL));
		}
		template.setCancelUrl(cancelUrl);

		// Append the img webapp directory, so we can look for images later.
		template.setImgDirPath(this.imgDirPath);

		String output = template.renderResponse(req);
		outWriter.write(output);
	}
	
	/**
	 * Returns the given request parameter HTML-encoded if it is an absolute
	 * http or https URL, an empty string if it is not, or null if it is absent.
	 */
	private static String httpUrlParameter(String url) {
		if (url == null) {
			return null;
		}
		try {
			String scheme = new URI(url.trim()).getScheme();
			if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
				return Utils.htmlentities(url);
			}
		} catch (URISyntaxException e) {
			logger.debug("Invalid URL in request parameter", e);
		}
		return "";
	}
	
	/**
	 * Make a payment, using the KXMLRPCClient eventually.
	 * @param req
	 * @param parameters
	 * @return
	 * @throws IOException
	 */
	public KreditorXMLRPCCallResult makePaymentByTransaction(HttpServletRequest req,
			HashMap<String, String> parameters) throws IOException {
		String host = fetchRequestParam(parameters, PARAM_PAYMENTURL);
		// EID was already parsed successfully in isEncryptedParamsOk, so this parse cannot fail on
		// a value that reached here.
		Integer eid = new Integer(Integer.parseInt(fetchRequestParam(parameters, PARAM_EID)));
        String reference = fetchRequestParam(parameters, PARAM_REF);
		String itemlist = fetchRequestParam(parameters, PARAM_ITEMLIST);

		String itemlistEncoding = fetchRequestParam(parameters, PARAM_ITEMLIST_ENCODING);
		
		Integer currency = currencyStringToKreditorCurrencyCode(fetchRequestParam(parameters, PARAM_CUR));
		String secret = fetchRequestParam(parameters, PARAM_SECRET);  
		
		String pno = fetchRequestParam(parameters, PARAM_PNO);
	
		// Use reference as the orderid1
		String orderid1 = reference;
		String email = fetchRequestParam(parameters, PARAM_EMAIL);
		String phone = fetchRequestParam(parameters, PARAM_PHONE);
		String cell = fetchRequestParam(parameters, PARAM_CELL);
		String client_ip = req.getRemoteAddr();
		String countryString = fetchRequestParam(parameters, PARAM_COUNTRY);
		// COUNTRY has passed the supportedCountries check. This therefore yields one of the four
		// language codes without falling back to DEFAULT_LANG.
		Integer language = getLangCodeForCountry(fetchRequestParam(parameters, PARAM_COUNTRY));
		
		// PnoEncoding is country specific (e.g., Sweden, 10-digit person numbers)
		Integer pnoEncoding = determinePnoEncoding(parameters);
		
		// Yearly salary
		String salaryString = this.fetchRequestParam(parameters, PARAM_SALARY);
		Integer salary = Integer.parseInt(salaryString.length() == 0
				? KreditorConstants.KRED_DEFAULT_YSALARY.toString() : salaryString);
		
		String firstName = convertToKreditorEncoding(this.fetchRequestParam(parameters, PARAM_FIRSTNAME));
		String lastName = convertToKreditorEncoding(this.fetchRequestParam(parameters, PARAM_LASTNAME));
		String address = convertToKreditorEncoding(this.fetchRequestParam(parameters, PARAM_ADDRESS));
		String city = convertToKreditorEncoding(this.fetchRequestParam(parameters, PARAM_CITY));
		String zip = this.fetchRequestParam(parameters, PARAM_ZIP);
		Integer country = countryStringToKreditorCountryCode(countryString);
		// ZIP has passed the integer check in isLegalParameterValue, so this parse follows that
		// same rule.
		Map addressMap = KreditorXMLRPCClient.mk_addr("", address, Integer.parseInt(zip),
				city, country, phone, cell, email);
		
		String items = decodeItemList(itemlist, itemlistEncoding);
		Vector<Object> goodsList = convertItemStringtoKreditorGoodsList(items);
		
		// SHOPPINGCART Not used:
		String estoreUserName = "";
		String comment = "Order received via Workspace";
		Integer shipmentFee = new Integer(0);
		Integer handlingFee = new Integer(0);
		Integer shipmentType = KreditorConstants.KRED_NORMAL_SHIPMENT;

			// PAYMENTS Not used:
		String passwd = "";

			// Miscellaneous not used:
		Integer flags = new Integer(0);
		String rand_string = "";
		Integer pclass = new Integer(-1);
		String ready_date = "";
		
		return KreditorXMLRPCClient.add_transaction(host, eid, estoreUserName, secret, orderid1, goodsList,
				shipmentFee, shipmentType, handlingFee, pno, firstName, lastName, addressMap, passwd, client_ip,
				passwd, flags, comment, ready_date, rand_string, currency, country, language, pnoEncoding, pclass, salary);
	}
	
	/**
	 * Decodes item list according to specified encoding. Supports only the
	 * "Base64" encoding currently.
	 * 
	 * @param encodedItems The items string encoded as specified in 'encoding'
	 * @param enctype String encoding type, "Base64"
	 * @return decoded item list string, or null if encoding type is not supported
	 */
	public String decodeItemList(String encodedItems, String enctype) {
		String decodedList = null;
		if (enctype.equals("Base64")) {
			try {
                decodedList = new String(Base64.decodeBase64(encodedItems.getBytes("ISO-8859-15")));
			} catch (UnsupportedEncodingException e) {
				logger.warn("Failed to decode purchase item list", e);
			}
		}
		return decodedList;
	}
	
	/**
	 * Convenience function to fetch a parameter, returning an
	 * empty string if it is not present.
	 * 
	 * @param map
	 * @param key
	 * @return
	 */
	private static String fetchRequestParam(Map<String, String> map, String key) {
		// A missing key gives "", never null. Numeric parses of an absent field therefore throw
		// NumberFormatException rather than NullPointerException.
		String val = "";
		if (map.containsKey(key)) {
			val = map.get(key);
		}
		return val;
	}

	private static Integer currencyStringToKreditorCurrencyCode(String cur) {
		Integer currencyCode = null;

		if (cur == null) {
			logger.debug("there was a null currency");
		} else if (cur.equalsIgnoreCase("SEK")) {
			currencyCode = new Integer(KreditorConstants.KRED_SEK.intValue());
		} else if (cur.equalsIgnoreCase("EUR")) {
			currencyCode = new Integer(KreditorConstants.KRED_EUR.intValue());
		} else if (cur.equalsIgnoreCase("DKK")) {
			currencyCode = new Integer(KreditorConstants.KRED_DKK.intValue());
		} else if (cur.equalsIgnoreCase("NOK")) {
			currencyCode = new Integer(KreditorConstants.KRED_NOK.intValue());
		} else {
			logger.debug("An unsupported currency has been specified");
		}

		return currencyCode;
	}
	

	/**
	 * Map Kreditor language string to Kreditor language code.
	 * 
	 * @param lang
	 * @return langCode Language code
	 */
	private static Integer langStringToKreditorLangCode(String lang) {
		Integer languageCode = null;
		
		if (lang == null) {
			logger.debug("there was a null language");
		} else if (lang.equalsIgnoreCase("SV")) {
			languageCode = new Integer(KreditorConstants.KRED_ISO639_SV.intValue());
		} else if (lang.equalsIgnoreCase("FI")) {
			languageCode = new Integer(KreditorConstants.KRED_ISO639_FI.intValue());						
		} else if (lang.equalsIgnoreCase("NB")) {
			languageCode = new Integer(KreditorConstants.KRED_ISO639_NB.intValue());
		} else if (lang.equalsIgnoreCase("DA")) {
			languageCode = new Integer(KreditorConstants.KRED_ISO639_DA.intValue());
		} else if (lang.equalsIgnoreCase("EN")) {
			languageCode = new Integer(KreditorConstants.KRED_ISO639_EN.intValue());
		} else {
			logger.debug("An unsupported language (" + lang + ") has been specified");
		}
		
		return languageCode;
	}
	
	private Integer getLanguage(Map<String, String> parameters) {
		// Country wins over DEFAULT_LANG. For example, COUNTRY FI with DEFAULT_LANG SV gives the
		// Finnish code. EN can come only from DEFAULT_LANG, since no country maps to it.
		Integer code =  getLangCodeForCountry( fetchRequestParam(parameters, KreditorProxy.PARAM_COUNTRY));
		if (code == null)
			code = langStringToKreditorLangCode( fetchRequestParam(parameters, KreditorProxy.PARAM_DEFAULT_LANG));
		if (code == null)
			code = langStringToKreditorLangCode( fetchRequestParam(parameters, "EN"));
		
		return code;
	}

	private Integer getLangCodeForCountry(String country) {
		Integer langCode = null;

		if (country == null) {
			logger.debug("there was a null country");
		} else if (country.equalsIgnoreCase("SE")) {
			langCode = KreditorConstants.KRED_ISO639_SV;
		} else if (country.equalsIgnoreCase("FI")) {
			langCode = KreditorConstants.KRED_ISO639_FI;
		} else if (country.equalsIgnoreCase("NO")) {
			langCode = KreditorConstants.KRED_ISO639_NB;
		} else if (country.equalsIgnoreCase("DK")) {
			langCode = KreditorConstants.KRED_ISO639_DA;
		} else {
			logger.debug("An unsupported country has been specified");
		}

		return langCode;
	}

	/**
	 * Map Kreditor country string to Kreditor country code.
	 * 
	 * @param country
	 * @return countryCode Country code
	 */
	private static Integer countryStringToKreditorCountryCode(String country) {
		Integer countryCode = null;

		if (country == null) {
			logger.debug("there was a null country");
		} else if (country.equalsIgnoreCase("SE")) {
			countryCode = new Integer(KreditorConstants.KRED_ISO3166_SE.intValue());
		} else if (country.equalsIgnoreCase("FI")) {
			countryCode = new Integer(KreditorConstants.KRED_ISO3166_FI.intValue());
		} else if (country.equalsIgnoreCase("NO")) {
			countryCode = new Integer(KreditorConstants.KRED_ISO3166_NO.intValue());
		} else if (country.equalsIgnoreCase("DK")) {
			countryCode = new Integer(KreditorConstants.KRED_ISO3166_DK.intValue());
		} else {
			logger.debug("An unsupported country has been specified");
		}

		return countryCode;
	}
	
	private HashMap<String, String> decryptParameters(String encodedSecret) {
		HashMap<String, String> decryptedParams = new HashMap<String, String>();
		
		// If decryption yields null, the map stays empty, and every required parameter then counts
		// as missing.
		String decodedSecret = this.encryptionManager.decrypt(encodedSecret);
		if (decodedSecret != null) {
			
			// The decrypted secret should have the same number of parameters
			// as requiredEncryptedParameters. It is not important if it
			// doesn't, because missing or malformed required parameters
			// are rejected later.

			// Split by '|', ignoring '\|' (to allow for this in values)
			String[] encryptedParams = Utils.split(decodedSecret, '|', '\\');
			for (int i=0;
				// Will not process encrypted parameters that are "un-provided"
				// that is the provided array of parameters is shorter than our
				// array of required encrypted parameters.
			     i < encryptedParams.length &&
			     // As above with the encrypted parameters, if there are more
			     // parameters in the encrypted secret than our required
			     // encrypted parameters, the extra ones are totally ignored.
			     i < requiredEncryptedParameters.length;
			     i++) {
			
				// The array index is the only link between a value and its name: the first
				// '|'-separated field of the decrypted secret becomes TIME, the second PAYMENTURL,
				// and so on through CANCEL_URL. Reordering or inserting into
				// requiredEncryptedParameters changes which value every later name receives, so
				// the sender's field order has to change with it.
				String thisParamName = requiredEncryptedParameters[i];
				String thisParam = encryptedParams[i];
				
				if (thisParam != null) {
					decryptedParams.put(thisParamName, thisParam);
				}
			}
		}
		
		return decryptedParams;
	}
	
	/**
   * This function checks that all encrypted parameters are present, that the
   * order has been submitted in time, and that DEFAULT_LANG, CUR, EID, SECRET
   * and AMOUNT are valid.
   *
   * @param params The request parameters
   * @return ENCRYPTED_PARAMS_ARE_OK if all compulsory fields are correct, otherwise an error code
   */
  protected int isEncryptedParamsOk(HashMap<String, String> params) {

    for (String param : KreditorProxy.requiredEncryptedParameters) {
    	String value = params.get(param);
    	// Blank values count as missing. After this loop, every required name maps to a non-blank
    	// string, so the later gets need no null checks.
    	if (value == null || value.trim().length() == 0) {
    		return ERROR_CODE_MALFORMED_ENCRYPTED_PARAMETER;
    	}
    }

    
    String timeString = params.get(KreditorProxy.PARAM_TIME);
    Long checkTime = Long.valueOf(0);
    try {
      // Long.decode also accepts "0x"-prefixed hex and a leading zero as octal, so "010" is read
      // as 8. A non-numeric TIME is reported as a malformed parameter, not as a timeout.
      checkTime = Long.decode(timeString).longValue();
    } catch(NumberFormatException e) {
      return ERROR_CODE_MALFORMED_ENCRYPTED_PARAMETER;
    }
    
    // A TIME of exactly 0 switches the age check off completely.
    if (checkTime.longValue() != 0) {
    // If TIME == 0, it is ignored.
	    Long nowTime = Calendar.getInstance().getTime().getTime();
	    long interval = nowTime.longValue() - checkTime.longValue();
	    // PROXY_TIMEOUT is in milliseconds, so 1500000 allows 25 minutes. For example, a TIME
	    // taken 30 minutes before now gives an interval of 1800000 and times out.
	    if ( interval > KreditorProxy.PROXY_TIMEOUT) {
	      // The request has timed out
	      return ERROR_CODE_REQUEST_TIMED_OUT;
	    }
    }
    
    // Check VALIDATE DEFAULT_LANG
    String defaultLang = params.get(KreditorProxy.PARAM_DEFAULT_LANG);
    // The match is case-sensitive, so "sv" is rejected while "SV" passes.
    if (!KreditorProxy.supportedLanguages.contains(defaultLang)) {
    	return ERROR_CODE_MALFORMED_ENCRYPTED_PARAMETER;
    }
    
    // Check VALIDATE CUR
    String currency = params.get(KreditorProxy.PARAM_CUR);
    // The match is case-sensitive, like DEFAULT_LANG: only the exact codes in supportedCurrencies
    // pass.
    if (!KreditorProxy.supportedCurrencies.contains(currency)) {
    	return ERROR_CODE_MALFORMED_ENCRYPTED_PARAMETER;
    }
    //   validate EID/SECRET:
    String eid = params.get(KreditorProxy.PARAM_EID);
    try {
    	Integer.parseInt(eid);
    } catch (NumberFormatException e) {
    	return ERROR_CODE_MALFORMED_ENCRYPTED_PARAMETER;
    }
    String secret = params.get(KreditorProxy.PARAM_SECRET);
    // SECRET must be one or more ASCII letters or digits. \p{Alnum} covers US-ASCII only by
    // default.
    if (!secret.matches("\\p{Alnum}+")) {
    	return ERROR_CODE_MALFORMED_ENCRYPTED_PARAMETER;
    }
    
    // check that amount is a number
    String amount = params.get(KreditorProxy.PARAM_AMOUNT);
    try {
    	// Any string Double.parseDouble accepts passes, including forms like "1e3".
    	Double.parseDouble(amount);
    } catch (NumberFormatException e) {
    	return ERROR_CODE_MALFORMED_ENCRYPTED_PARAMETER;
    }
    
    //ok!  
    return KreditorProxy.ENCRYPTED_PARAMS_ARE_OK;
  }

  /**
	 * Converts an item list string ('*'-separated items with '|'-separated
	 * attributes) into a Kreditor goods list.
	 * 
	 * @param itemString
	 * @return
	 */
	private Vector<Object> convertItemStringtoKreditorGoodsList(String itemString) {
		Vector<Object> goods = new Vector<Object>();
		String[] items;

		items = Utils.split(itemString, '*', '\\');

		for (int i=0; i<items.length; i++) {
			String[] attributes;
			attributes = Utils.split(items[i], '|', '\\');

			// An item is artno|qty|title|price|vat, and items are joined by '*', with '\' escaping
			// either separator. For example, "A1|2|Mug|12.50|25" gives qty 2, price 1250 and vat
			// 25.0. Five attributes are read, so a shorter item throws.
			Integer qty = new Integer(Integer.parseInt(attributes[1]));
			String artno = attributes[0];
			String title = attributes[2];
			
			try {
				// The text is encoded as ISO-8859-15 and the bytes are then read back as
				// ISO-8859-1. Characters with no ISO-8859-15 mapping become '?', and the few
				// positions where the two charsets differ change character.
				artno = new String(artno.getBytes("ISO-8859-15"), "ISO-8859-1");
				title = new String(title.getBytes("ISO-8859-15"), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				logger.warn("Unsupported encoding in retreiving item list", e);
			}
           
			// The price is scaled to hundredths and rounded to the nearest int. For example, "12.50"
			// becomes 1250.
			Integer price = (int) Math.round(KREDITOR_AMOUNT_SCALAR*Double.parseDouble(attributes[3]));
			
			Double vat = new Double(0.0);
			// An empty VAT attribute means 0.0.
			if ((attributes[4] != null)&&(!attributes[4].equals(""))) {
				vat = new Double(Double.parseDouble(attributes[4]));
			}
			
			Double discount = new Double(0.0);
			// Every item is sent with KRED_INC_VAT and no discount.
			Integer gflags = KreditorConstants.KRED_INC_VAT;

			goods.add(KreditorXMLRPCClient.mk_goods_flags(qty, artno, title, price, vat, discount, gflags));
		} 
		
		return goods;
	}
  
  /**
   * CHECK TO SEE IF ANY OF THE OPTIONAL FIELDS HAVE AN INVALID FORMAT, RESULTING IN THAT FIELD 
   * BEING FLAGGED AS REQUIRED FOR RE-ASKING ON THE RESULTING ASK-PAGE.  ERROR MESSAGES ARE STORED
   * IN 'errorMessages'.

   * @param parameters
   * @param fields
   * @return List of invalid field names.
   */
  protected List<String> findInvalidParameters(Map<String, String> parameters,
		List<String> fields) {
	  List<String> invalidFields = new ArrayList<String>();
	  
	  for (String field : fields) {
		  if (!this.isLegalParameterValue(field,
				  parameters.get(field), parameters)) {
			  invalidFields.add(field);
		  }
	  }
	  
	  return invalidFields;
  }

  /**
    * Checks to see if there is a valid value for the passed required parameter
    * 
    * @param parameter The parameter name to check for.
    * @param value The value of the parameter
    * @return true if the parameter's value is meaningful
    */
   boolean isLegalParameterValue(String parameter, String value, Map<String, String> parameters) {
	   
      boolean isOk = true;
      
      // A null parameter name is invalid but records no error message.
      if (parameter == null) {
    	  isOk = false;
      } else if (parameter.equals(PARAM_ZIP)) {
          if (value == null || value.trim().length() == 0) {
          	  isOk = false;
              errorMessages.get().put(PARAM_ZIP, "MSG_VALUE_IS_REQUIRED");
          }
          // This parse runs even after the blank check has failed. A null or blank zip fails to
          // parse as well, so the stored key ends up as MSG_VALUE_SHOULD_BE_INTEGER. Values such
          // as "123 45" are rejected, because only a plain integer passes.
          try {
        	  Integer.parseInt(value);
          } catch (NumberFormatException nfe) {
          	  isOk = false;
              errorMessages.get().put(PARAM_ZIP, "MSG_VALUE_SHOULD_BE_INTEGER");
          }
      } else if (parameter.equals(this.PARAM_SALARY)) {
          // Whether salary is needed depends only on AMOUNT and CUR, never on the value itself.
          if (isSalaryRequired(value, parameters)) {
              try {
            	  Integer.parseInt(value);
              } catch (NumberFormatException nfe) {
            	  logger.debug("Salary is required but invalid");
            	  isOk = false;
                  errorMessages.get().put(PARAM_SALARY, "MSG_VALUE_SHOULD_BE_INTEGER");
              }
          } else if (value != null) { // SALARY is NOT required!
              // A salary that is not required but is not an integer is overwritten in the caller's
              // parameters map with KRED_DEFAULT_YSALARY. The field is then reported as valid, and
              // the transaction later sends that default.
              try {
            	  // let's see if salary is still an integer...
            	  Integer.parseInt(value);
              } catch (NumberFormatException nfe) {
            	  // otherwise, set it to default value.
            	  logger.debug("Salary is NOT required and invalid, resetting");
            	  // set it to default:
            	  parameters.put(this.PARAM_SALARY, KreditorConstants.KRED_DEFAULT_YSALARY.toString());
              }
          }
      } else if (parameter.equals(KreditorProxy.PARAM_COUNTRY)) {
    	  if (value == null || value.trim().length() == 0) {
      		isOk = false;
      		errorMessages.get().put(KreditorProxy.PARAM_COUNTRY, "MSG_VALUE_IS_REQUIRED");
    	  } else if (!KreditorProxy.supportedCountries.contains(value)) {
    		  errorMessages.get().put(KreditorProxy.PARAM_COUNTRY, "MSG_VALUE_IS_INVALID");
    		  isOk = false;
    	  }
      } else if (parameter.equals(PARAM_CELL)) {
    	  // The cell phone number is optional, so empty is allowed.
    	  isOk = true;
      } else if (value == null || value.trim().length() == 0) {
    	  errorMessages.get().put(parameter, "MSG_VALUE_IS_REQUIRED");
    	  isOk = false;
      }
      
      return isOk;
   }
   
   protected static String[] getRequiredFields() {
	   return KreditorProxy.requiredEncryptedParameters;
   }
   
   protected static String[] getOptionalParameters() {
	   return KreditorProxy.optionalParameters;
   }
   
   /**
    * Checks whether yearly SALARY is required based on the purchase amount, and currency.
    * 
    * @param parameters The param mapping
    * @return true or false
    */
   private boolean isSalaryRequired(String value, Map<String, String> parameters) {
      boolean isRequired = false;
      
      Integer currency = currencyStringToKreditorCurrencyCode(fetchRequestParam(parameters, PARAM_CUR));
      // AMOUNT is parsed as a double and truncated, so "1999.99" compares as 1999. Salary is
      // required only when the amount is strictly above the currency's threshold. CUR was already
      // limited to DKK, SEK, EUR or NOK by isEncryptedParamsOk, so currency is never null here.
      Integer amount = new Double(Double.parseDouble(fetchRequestParam(parameters, PARAM_AMOUNT))).intValue();
      
      if (currency.equals(KreditorConstants.KRED_SEK)) {
    	  if (amount.compareTo(KreditorConstants.KRED_SALARY_NEEDED_THRESH_SEK) > 0) {
    		  isRequired = true;
    	  }
      } else if (currency.equals(KreditorConstants.KRED_EUR)) {
    	  if (amount.compareTo(KreditorConstants.KRED_SALARY_NEEDED_THRESH_EUR) > 0) {
    		  isRequired = true;
    	  }
      } else if (currency.equals(KreditorConstants.KRED_DKK)) {
    	  if (amount.compareTo(KreditorConstants.KRED_SALARY_NEEDED_THRESH_DKK) > 0) {
    		  isRequired = true;
    	  }
      } else if (currency.equals(KreditorConstants.KRED_NOK)) {
    	  if (amount.compareTo(KreditorConstants.KRED_SALARY_NEEDED_THRESH_NOK) > 0) {
    		  isRequired = true;
    	  }
      }
      
      return isRequired;
   }
   
   private String determineKeyFileName(String paramName,
   		String defaultFileName) {
   	String keyLoc = this.getServletConfig().getInitParameter(paramName);
   	String workspaceHome = System.getenv(VAR_WORKSPACE_HOME);
   	
   	if (keyLoc == null) {
   		// The servlet doesn't have an init-param set for the key
   		// location.  Let's use WORKSPACE_HOME/conf/<default file name>
   		logger.debug("No kreditor proxy keys specified as servlet init-params. Trying workspace home (" +
   				workspaceHome + ")");
       	String separator = System.getProperty("file.separator");
       	// With no init-param, WORKSPACE_HOME=/opt/ws gives /opt/ws/conf/kreditorproxy.private.key.
       	// If the variable is unset, the path starts with "null" and fails the read check below.
       	keyLoc = workspaceHome + separator + "conf"
       		+ separator + defaultFileName;
   	}
   	
   	// To check if the key location is valid, check
   	// that it can be read.
   	File key = new File(keyLoc);
   	// A null return makes init skip key loading and log that Kreditor support is disabled.
   	if (!key.canRead()) {
   		logger.warn("Key file " + keyLoc + " does not exist or cannot be read");
   		keyLoc = null;
   	}
   	
   	return keyLoc;
   }
   
   private String convertToKreditorEncoding(String inString) {
	   String outString = inString;
	   
	   try {
		   // Round-trips the string through ISO-8859-1, so characters
		   // outside of ISO-8859-1 are replaced.
			   outString = new String(inString.getBytes("ISO-8859-1"), KreditorProxy.KREDITOR_STRING_ENCODING);
	   } catch (UnsupportedEncodingException e) {
		   logger.warn("Unsupported encoding when converting item list information", e);
	   }
	   
	   return outString;
   }
}
