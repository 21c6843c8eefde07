package jalnotia.sse.payment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import jalnotia.sse.ShopEngine;
import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.OrderItemValueSource;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.PaymentTransactionValueSource;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.order.domain.prinetti.client.XMLTransformer;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Implements Luottokunta payments.
 * Payment configuration varialbes:
 * {@link #VAR_VERIFIED_LOGO}, {@link #VAR_ELECTRON_LOGO}, {@link #VAR_AMEX_LOGO}.
 */
public class LuottokuntaPayment extends Payment implements XmlCheckablePayment {

	private static final int DESCRIPTION_MAX_LENGTH = 3999;

	private static Logger logger = Logger.getLogger(LuottokuntaPayment.class);

	public static final String paymentId = "luottokunta";

	public static final String VAR_LANGUAGE = "language";
	public static final String VAR_STAMP_TYPE = "stamp_type";
	public static final String VAR_MERCHANT_NUMBER = "merchant_rn";
	private static final String VAR_XML_PASSWORD = "xmlpassword";
	public static final String VAR_TRANSACTION_TYPE = "transactionType";
	public static final String VAR_MAC_KEY = "check_key";
	public static final int VAR_VERIFIED_LOGO = 1;
	public static final int VAR_ELECTRON_LOGO = 2;
	public static final int VAR_AMEX_LOGO = 3;
	public static final String VAR_DMP_VERSION = "dmpVersion";

	// Stamp types
	public static final int STAMPTYPE_TRANSACTION_ID = 0;
	public static final int STAMPTYPE_ORDER_ID = 1;

	private Collection luottokuntaCards;

	private static final String RECEIPT_TEMPLATE_NAME = "luottokunta_receipt_";
	private static final String RECEIPT_TEMPLATE_EXTENSION = ".txt";
	private static final String RECEIPT_TEMPLATE_CHARSET = "ISO-8859-1";

	public static final String PAYMENT_URL = "https://dmp.luottokunta.fi/paymentwebinterface/webpayment";
	public static final String PAYMENTURL = "https://dmp2.luottokunta.fi/dmp/html_payments";
	public static final String CHECK_URL = "https://dmp2.luottokunta.fi/dmp/xml_payments";
	public static final String VISALOGO = "visa_logo_103_light.gif";
	public static final String MASTERCARD_LOGO = "pl_master.gif";
	public static final String ELECTRONLOGO = "pl_electron.gif";
	public static final String VERIFIED_BY_VISA_LOGO = "vbv_52x23.gif";
	public static final String MASTERCARD_SECURE_CODE_LOGO = "sclogo_80x44.gif";
	public static final String AMEX_LOGO = "Amex_logo.gif";
	public final String LKMAC = "LKMAC";
	public static final String EUR = "978";

	static SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");

	public static final String MERCHANT_NUMBER = "Merchant_Number";
	public static final String CARD_DETAILS_TRANSMIT = "Card_Details_Transmit";
	public static final String FORM_LANGUAGE = "Language";
	public static final String DEVICE_CATEGORY = "Device_Category";
	public static final String V0_ORDER_NUMBER = "Order_Number";
	public static final String V1_ORDER_ID = "Order_ID";
	public static final String AMOUNT = "Amount";
	public static final String CURRENCY_CODE = "Currency_Code";
	public static final String ORDER_DESCRIPTION = "Order_Description";
	public static final String SUCCESSURL = "Success_Url";
	public static final String FAILUREURL = "Failure_Url";
	public static final String CANCELURL = "Cancel_Url";
	public static final String TRANSACTION_TYPE = "Transaction_Type";
	public static final String AUTHENTICATION_MAC = "Authentication_Mac";

	public static final String OLD_DMP_VERSION = "0";
	public static final String NEW_DMP_VERSION = "1";

	DecimalFormat df = getDecimalFormat("0.00", '.');

	// Don't change these
	static final String[] V0_HASH_PARAMETERS = { MERCHANT_NUMBER, V0_ORDER_NUMBER, AMOUNT };
	static final String[] V0_RETURN_MAC_PARAMETERS = { AMOUNT, V0_ORDER_NUMBER, MERCHANT_NUMBER };
	static final String[] V1_HASH_PARAMETERS = { MERCHANT_NUMBER, V1_ORDER_ID, AMOUNT, TRANSACTION_TYPE };
	static final String[] V1_RETURN_MAC_PARAMETERS = { TRANSACTION_TYPE, AMOUNT, V1_ORDER_ID, MERCHANT_NUMBER };
	private ParameterTool parameterTool = new ParameterTool() {

		/**
		 * Luottokunta requires no dividers
		 */
		public String getHashSeparator(boolean isLast) {
			return "";
		}

		/**
		 * Override add hash key.
		 * Adds the key at the end if the first parameter is the merchant number (sending), otherwise at the beginning.
		 */
		@SuppressWarnings("unchecked")
		public void addHashKey(List hashParameters) {
			if (hashParameters.get(0).equals(LuottokuntaPayment.this.getMerchant_rn())) {
				hashParameters.add(LuottokuntaPayment.this.getCheck_key());
			} else {
				hashParameters.add(0, LuottokuntaPayment.this.getCheck_key());
			}
		}

	};

	private Document doc;

	/**
	 * Constructs new LuottokuntaPayment object.
	 */
	public LuottokuntaPayment() {
	}

	/**
	 * Constructs new LuottokuntaPayment object.
	 */
	public LuottokuntaPayment(VatCategory vatCategory) {
		super("Luottokunta", "Luottokunnan maksu", vatCategory);
		HashMap<String,String> param = new HashMap<String,String>();
		param.put(String.valueOf(VAR_VERIFIED_LOGO), "0");
		param.put(String.valueOf(VAR_ELECTRON_LOGO), "0");
		param.put(String.valueOf(VAR_AMEX_LOGO), "0");
		param.put(String.valueOf(VAR_STAMP_TYPE), "0");
		param.put(String.valueOf(VAR_TRANSACTION_TYPE), "0");
		param.put(String.valueOf(VAR_LANGUAGE), "FI");
		param.put(String.valueOf(VAR_DMP_VERSION), NEW_DMP_VERSION);
		super.setParameters(param);
	}

	/**
	 * Returns payment id.
	 * 
	 * @return payment id
	 */
	public String getPaymentId() {
		return paymentId;
	}

	/**
	 * Check that the paymentId in database matches with current id.
	 * 
	 * @param paymentId id
	 */
	public void setPaymentId(String paymentId) {
		if (!paymentId.equals(getPaymentId())) {
			String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
			logger.warn(msg);
		}
	}

	/**
	 * Returns button image url.
	 * 
	 * @return button image url
	 */
	public String getButton() {
		return null;
	}

	/**
	 * Returns default name.
	 * 
	 * @return default name
	 */
	public String getDefaultName() {
		return "Luottokunta";
	}

	/**
	 * Returns payment type.
	 * 
	 * @return type
	 */
	public String getType() {
		return "FIN";
	}

	/**
	 * Creates stamp.
	 * 
	 * @param transaction payment transaction
	 * @return stamp (Luottokunta specific transaction id)
	 */
	public String getStamp(PaymentTransaction transaction) {
		int stampType = Integer.parseInt(getStamp_type());
		if (stampType == STAMPTYPE_TRANSACTION_ID) {
			return Utils.toFixedLengthString(transaction.getId().toString(), 9, ' ', false).trim();
		} else {
			return Utils.toFixedLengthString(transaction.getOrderId().toString(), 9, ' ', false).trim();
		}
	}

	/**
	 * DummyMethod
	 */
	public String readReferenceNumber(HttpServletRequest req) {
		return null;
	}

	/**
	 * DummyMethod
	 */
	public String readStamp(HttpServletRequest req) {
		return null;
	}

	/**
	 * Returns receipt for transaction.
	 * 
	 * @param transaction payment transaction
	 * @return Receipt for bank
	 */
	private String getReceipt(PaymentTransaction transaction) {
		String language = getLanguage().toLowerCase();
		InputStream resourceStream = null;
		String templateStr = null;
		try {
			resourceStream = this.getClass().getResourceAsStream(RECEIPT_TEMPLATE_NAME + language + RECEIPT_TEMPLATE_EXTENSION);
			Reader reader = null;
			if (resourceStream != null) {
				reader = new InputStreamReader(resourceStream, RECEIPT_TEMPLATE_CHARSET);
				templateStr = Utils.readerToString(reader);
			}
		} catch (IOException e) {

		} finally {
			if (resourceStream != null) {
				try {
					resourceStream.close();
				} catch (IOException ioe) {

				}
			}
		}
		Template template = Template.createTemplate(templateStr);

		String receipt = replaceReceiptTags(template, transaction).toString();

		receipt = Utils.crlf(receipt);

		// truncate receipt if too long
		if (receipt.length() > DESCRIPTION_MAX_LENGTH) {
			receipt = receipt.substring(0, DESCRIPTION_MAX_LENGTH);
		}

		return receipt;
	}

	/**
	 * Replaces tags in receipt.
	 * 
	 * @param template
	 * @param transaction
	 * @return Template with tags removed.
	 */
	private Template replaceReceiptTags(Template template, PaymentTransaction transaction) {
		if (template == null) {
			return null;
		}
		DecimalFormat df = getDecimalFormat("0.00", ',');
		PaymentTransactionValueSource mySource = new PaymentTransactionValueSource(transaction, df);
		try {
			template.setVariablesFromSource(mySource);
		} catch (Exception e) {
			logger.error("Failed to initialize receipt.", e);
			e.printStackTrace();
		}

		OrderItemValueSource itemSource = new OrderItemValueSource(df);
		Iterator iterator = transaction.getItems().iterator();
		while (iterator.hasNext()) {
			try {
				itemSource.setItem((OrderItem) iterator.next());
				Template block = template.getBlock("order_items");
				block.setVariablesFromSource(itemSource);
				block.write();
			} catch (Exception e) {
				logger.error("Failed to write receipt.", e);
				e.printStackTrace();
			}
		}

		template.write();
		return template;
	}

	/**
	 * Returns paymentForm for bank.
	 * 
	 * @param transaction payment transaction
	 * @exception PaymentException thrown when payment fails
	 */
	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
		DecimalFormat df = new DecimalFormat("0");

		String separator = "";
		if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
			separator = returnURL.indexOf('?') == -1 ? "?" : "&";
		}

		if (transaction.getLanguage() == null) {
			transaction.setLanguage(getDefaultLanguage());
		}

		// Fill the form with required parameters
		HashMap<String,String> formParams = new HashMap<String,String>();
		formParams.put(MERCHANT_NUMBER, getMerchant_rn());
		formParams.put(CARD_DETAILS_TRANSMIT, "0");
		formParams.put(DEVICE_CATEGORY, "1");
		formParams.put(FORM_LANGUAGE, transaction.getLanguage());
		if (getDmpVersion().equals("0")) {
			formParams.put(V0_ORDER_NUMBER, getStamp(transaction));
		} else {
			formParams.put(V1_ORDER_ID, getStamp(transaction));
		}
		formParams.put(AMOUNT, df.format(transaction.getTotalCost() * 100.0));
		formParams.put(CURRENCY_CODE, "978");
		formParams.put(ORDER_DESCRIPTION, getReceipt(transaction));
		formParams.put(SUCCESSURL, returnURL + separator + "result="
				+ 0);
		formParams.put(FAILUREURL, returnURL + separator + "result="
				+ 1);
		formParams.put(CANCELURL, returnURL + separator + "result="
				+ 2);
		formParams.put(TRANSACTION_TYPE, getTransactionType());

		// Old DMP version uses PAYMENT_URL, the new one PAYMENTURL
		String paymentUrl = PAYMENT_URL;
		if (getDmpVersion().equals(OLD_DMP_VERSION)) {
			formParams.put(AUTHENTICATION_MAC, parameterTool.getMD5Hash(formParams, V0_HASH_PARAMETERS));
		} else {
			paymentUrl = PAYMENTURL;
			formParams.put(AUTHENTICATION_MAC, parameterTool.getMD5Hash(formParams, V1_HASH_PARAMETERS).toUpperCase());
		}

		Form form = new Form(providerUrl(paymentUrl), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");
		parameterTool.addHiddenFields(formParams, form);
		return form;
	}

	/**
	 * Read payment result.
	 * 
	 * @param transaction payment transaction
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @return {@link Payment} status code
	 * @exception PaymentException thrown when payment fails
	 */
	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {
		// Get result
		String resultStr = req.getParameter("result");
		DecimalFormat df = new DecimalFormat("0");

		if (resultStr != null) {
			// Parse int
			int result = 3;
			try {
				result = Integer.parseInt(resultStr);
			} catch (NumberFormatException nfe) {
				return ORDER_FAILED;
			}

			// Check hash value
			HashMap<String,String> map = new HashMap<String,String>();
			map.put(MERCHANT_NUMBER, getMerchant_rn());
			if (getDmpVersion().equals(OLD_DMP_VERSION)) {
				map.put(V0_ORDER_NUMBER, getStamp(transaction));
			} else {
				map.put(V1_ORDER_ID, getStamp(transaction));
			}

			map.put(AMOUNT, df.format(transaction.getTotalCost() * 100.0));
			map.put(TRANSACTION_TYPE, getTransactionType());

			String expectedMac = parameterTool.getMD5Hash(map, V0_RETURN_MAC_PARAMETERS);
			if (getDmpVersion().equals(NEW_DMP_VERSION)) {
				expectedMac = parameterTool.getMD5Hash(map, V1_RETURN_MAC_PARAMETERS);
			}

			String mac = req.getParameter("LKMAC");
			if (mac == null) {
				// Missing mac is allowed if result is failed or cancelled
				if (result == ORDER_FAILED)
					return ORDER_FAILED;
				else if (result == ORDER_CANCELLED)
					return ORDER_CANCELLED;
				else
					return ORDER_PENDING;
			} else if (!mac.toUpperCase().equals(expectedMac.toUpperCase())) {
				// Mac is not matching, fail with invalid mac
				return FAILED_RETURN_MAC;
			} else {
				// Everything is ok, return result
				return result;
			}
		}
		return ORDER_FAILED;
	}

	/**
	 * Format stamp into bank specific format
	 * 
	 * @param timeStamp time of purchase
	 * @param transaction payment transaction
	 */
	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
		return getStamp(transaction);
	}

	/**
	 * Override generic method to provide Luottokunta specific logos.
	 * 
	 * @return TD
	 */
	public TD getAdditionalLogos() {
		LinkedHashMap<String,String> logoParams = new LinkedHashMap<String,String>();
		String baseUrl = ShopEngine.getClientURL(ManagerFactoryLocator.getManagerFactory().getDatabaseName()) + "pics/payment/";
		logoParams.put(VISALOGO, baseUrl + VISALOGO);
		logoParams.put("break-4", null);
		logoParams.put(MASTERCARD_LOGO, baseUrl + MASTERCARD_LOGO);
		if (getParameters().get(String.valueOf(VAR_ELECTRON_LOGO)).equals("1")) {
			logoParams.put(ELECTRONLOGO, baseUrl + ELECTRONLOGO);
		}
		logoParams.put("break-0", null);
		logoParams.put("break-1", null);
		if (getParameters().get(String.valueOf(VAR_VERIFIED_LOGO)).equals("1")) {
			logoParams.put(VERIFIED_BY_VISA_LOGO, baseUrl + VERIFIED_BY_VISA_LOGO);
			logoParams.put("break-2", null);
			logoParams.put(MASTERCARD_SECURE_CODE_LOGO, baseUrl + MASTERCARD_SECURE_CODE_LOGO);
		}
		if (getParameters().get(String.valueOf(VAR_AMEX_LOGO)).equals("1")) {
			logoParams.put("break-3", null);
			logoParams.put(AMEX_LOGO, baseUrl + AMEX_LOGO);
		}
		TD td = new TD().setAlign("center");
		parameterTool.addAdditionalImages(logoParams, td);
		return td;
	}

	/**
	 * Sets language. The language has to be given in Luottokunta's format.
	 */
	public void setLanguage(String language) {
		getParameters().put(VAR_LANGUAGE, language);
	}

	/**
	 * Gets language.
	 * 
	 * @return language (must be in Luottokuntas format)
	 */
	public String getLanguage() {
		return getParameters().get(VAR_LANGUAGE);
	}

	/**
	 * Sets stamp type.
	 * 
	 * @param stamptype stamp type
	 */
	public void setStamp_type(String stamptype) {
		getParameters().put(VAR_STAMP_TYPE, stamptype);
	}

	/**
	 * Gets stamp type.
	 * 
	 * @return stamp type
	 */
	public String getStamp_type() {
		String stampType = getParameters().get(VAR_STAMP_TYPE);
		try {
			Integer.parseInt(stampType);
		} catch (NumberFormatException e) {
			logger.error("Invalid stamp type for Luottokunta payment, defaulting to TransactionId based stamp", e);
			stampType = String.valueOf(STAMPTYPE_TRANSACTION_ID);
		}

		return stampType;
	}
	/**
	 * Sets merchant number.
	 * 
	 * @param number merchant number
	 */
	public void setMerchant_rn(String number) {
		if (number == null || number.equals("")) {
			getParameters().remove(VAR_MERCHANT_NUMBER);
		} else {
			getParameters().put(VAR_MERCHANT_NUMBER, number);
		}
	}

	/**
	 * Gets merchant number.
	 * 
	 * @return merchant number
	 */
	public String getMerchant_rn() {
		return getParameters().get(VAR_MERCHANT_NUMBER);
	}

	/**
	 * Sets transaction type.
	 * 
	 * @param type transaction type
	 */
	public void setTransactionType(String type) {
		getParameters().put(VAR_TRANSACTION_TYPE, type);
	}

	/**
	 * Gets transaction type.
	 * 
	 * @return transaction type
	 */
	public String getTransactionType() {
		return getParameters().get(VAR_TRANSACTION_TYPE);
	}

	/**
	 * Set check_key.
	 * 
	 * @param key check_key
	 */
	public void setCheck_key(String key) {
		if (key == null || key.equals("")) {
			getParameters().remove(VAR_MAC_KEY);
		} else {
			getParameters().put(VAR_MAC_KEY, key);
		}
	}

	/**
	 * Gets check_key.
	 * 
	 * @return key check_key
	 */
	public String getCheck_key() {
		return getParameters().get(VAR_MAC_KEY);
	}

	/**
	 * Gets xml password.
	 * 
	 * @return xml password
	 */
	public String getXmlpassword() {
		return getParameters().get(VAR_XML_PASSWORD);
	}

	/**
	 * Sets xml password.
	 * 
	 * @param pass xml password
	 */
	public void setXmlpassword(String pass) {
		if (pass == null || pass.equals("")) {
			getParameters().remove(VAR_XML_PASSWORD);
		} else {
			getParameters().put(VAR_XML_PASSWORD, pass);
		}
	}
	
	/**
	 * Gets what dmp version is used to process data
	 * @return String Version number
	 */
	public String getDmpVersion() {
		 return getParameters().get(VAR_DMP_VERSION);
	}
	
	/**
	 * Sets what dmp version is used to precess data
	 * @param version dmp version used
	 */
	public void setDmpVersion(String version){
		getParameters().put(VAR_DMP_VERSION, version);
	}

	/**
	 * Gets Luottokunta cards.
	 * 
	 * @return luottokunta cards
	 */
	public Collection getLuottokuntaCards() {
		luottokuntaCards = new LinkedList();
		for (int i = VAR_VERIFIED_LOGO; i < VAR_AMEX_LOGO + 1; i++) {
			if (getParameters().get(String.valueOf(i)).equals("1")) {
				luottokuntaCards.add(new Integer(i));
			}
		}
		return luottokuntaCards;
	}

	/**
	 * Sets Luottokunta cards.
	 * 
	 * @param cards luottokunta cards
	 */
	public void setLuottokuntaCards(Collection cards) {
		luottokuntaCards = cards;
		Iterator iter = cards.iterator();

		for (int i = VAR_VERIFIED_LOGO; i < VAR_AMEX_LOGO + 1; i++) {
			getParameters().put(String.valueOf(i), "0");
		}

		while (iter.hasNext()) {
			getParameters().put("" + iter.next(), "1");
		}
	}

	/**
	 * DummyMethod
	 */
	public Long getTransactionId(HttpServletRequest req) {
		return null;
	}

	/**
	 * getSupportedCurrencies
	 * 
	 * @return EURO
	 */
	public Currency[] getSupportedCurrencies() {
		return new Currency[] { EURO };
	}

	/**
	 * isOnlinePayment()
	 * 
	 * @return true
	 */
	public boolean isOnlinePayment() {
		return true;
	}

	/**
	 * Send request to "/dmp/xml_payments" and retrieve document for 'getOrderRequest' operation.
	 * 
	 * @param transaction payment transaction
	 * @see jalnotia.sse.payment.XmlCheckablePayment#getCheckXml(jalnotia.sse.payment.transaction.PaymentTransaction)
	 */
	public Document getCheckXml(PaymentTransaction transaction) throws IOException, ParserConfigurationException, SAXException {

		String responceString = sendRequest(CHECK_URL, getRequestString(transaction));

		logger.debug("What you get from bank" + responceString);

		return createDocument(responceString);
	}

	private String getRequestString(PaymentTransaction transaction) throws IOException, ParserConfigurationException {
		Document doc = XMLTransformer.createDocument();
		// create the root element and add it to the document

		Element root = doc.createElement("batchRequest");
		root.setAttribute("xmlns", CHECK_URL);
		doc.appendChild(root);

		Element merchantInfoElem = doc.createElement("merchantInfo");
		root.appendChild(merchantInfoElem);

		Element merchantNumberElem = doc.createElement("merchantNumber");
		merchantNumberElem.setTextContent(getMerchant_rn());
		merchantInfoElem.appendChild(merchantNumberElem);

		Element merchantPasswordElem = doc.createElement("merchantPassword");
		merchantPasswordElem.setTextContent(getXmlpassword());

		merchantInfoElem.appendChild(merchantPasswordElem);

		Element requestElem = doc.createElement("request");
		root.appendChild(requestElem);

		Element getOrderRequestElem = doc.createElement("getOrderRequest");
		requestElem.appendChild(getOrderRequestElem);

		Element orderIDElem = doc.createElement("orderID");

		if (Integer.parseInt(getStamp_type()) == STAMPTYPE_TRANSACTION_ID) {
			orderIDElem.setTextContent(transaction.getId().toString());
		} else {
			orderIDElem.setTextContent(transaction.getOrderId().toString());
		}
		getOrderRequestElem.appendChild(orderIDElem);

		// The request contains the merchant password, so only the order id is logged
		logger.debug("Xml that we send to bank for order: " + orderIDElem.getTextContent());

		return XMLTransformer.getXML(doc);
	}

	/**
	 * Sends request.
	 * 
	 * @param link for bank
	 * @param requestString String
	 * @return String
	 * @throws HttpException HttpException
	 * @throws IOException IOException
	 */
	private String sendRequest(String link, String requestString) throws HttpException, IOException {
		// Create an HTTP client and a method that posts the request document

		HttpClient httpClient = new HttpClient();

		PostMethod request = new PostMethod(providerUrl(link));

		request.setRequestEntity(new StringRequestEntity(requestString, "text/xml", "UTF-8"));
		try {
			httpClient.executeMethod(request);
			return request.getResponseBodyAsString();
		} finally {
			request.releaseConnection();
		}
	}

	/**
	 * Creates Document
	 * 
	 * @param responce String
	 * @return Document
	 * @throws ParserConfigurationException ParserConfigurationException
	 * @throws IOException IOException
	 * @throws SAXException SAXException
	 */
	private Document createDocument(String responce) throws ParserConfigurationException, IOException, SAXException {
		InputStream stream = new ByteArrayInputStream(responce.getBytes("ISO-8859-1"));
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations to prevent external entity resolution
		dbfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbfac.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = null;
		Document doc = null;

		docBuilder = dbfac.newDocumentBuilder();

		doc = docBuilder.parse(stream);
		return doc;
	}

	/**
	 * Get content type.
	 * 
	 * @return UTF-8
	 */
	public String getContentTypeEncoding() {
		return "UTF-8";
	}

	public String[] getSupportedLanguages() {
		return new String[] { "sv", "en", "fi" };
	}

	public String convertLanguageFromPGtoBank(String lang) {
		if (lang.equalsIgnoreCase("en")) {
			lang = "EN";
			return "EN";
		}
		if (lang.equalsIgnoreCase("sv")) {
			lang = "SE";
			return "SE";
		}
		if (lang.equalsIgnoreCase("fi")) {
			lang = "FI";
			return "FI";
		}
		return this.getDefaultLanguage();
	}

	/**
	 * Gets selected language.
	 * 
	 * @return default language
	 */
	public String getDefaultLanguage() {
		return getLanguage();
	}
}
