package jalnotia.sse.payment;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * OgonePayment.java
 * 
 * This creates credit card payment support for payments using Ogone Payment Gateway. 
 */

public class OgonePayment extends Payment {

	private static Logger logger = Logger.getLogger(OgonePayment.class);

	/*
	 * Parameters for the form post to payment gateway provided by Ogone
	 */	
	
	// Parameters
	public static final String VAR_LANGUAGE = "language";
	public static final String VAR_MERCHANT_ID = "pspID";
	public static final String VAR_FORM_SIGNATURE_KEY = "paymentFormSignatureKey";
	public static final String VAR_POSTPAYMENT_SIGNATURE_KEY = "postPaymentSignatureKey";
	public static final String VAR_TEST_MODE = "testMode";
	public static final String VAR_TEMPLATE_URL = "templateUrl";
	
	public static final String TRANSACTION_ID_PARAMETER = "transid";
	
	private static final String ON = "1";
	private static final String OFF = "0";
	
    public static final String paymentId = "ogone";

	public static final String TEST_PAYMENT_URL = "https://secure.ogone.com/ncol/test/orderstandard.asp";
	public static final String PAYMENT_URL = "https://secure.ogone.com/ncol/prod/orderstandard.asp";
	public static final String PAYMENT_BUTTON = null;

	public static final String ORDER_ID = "orderID";
	public static final String PSP_ID = "pspid";
	public static final String RL = "RL";
	public static final String CURRENCY = "currency";
	public static final String LANGUAGE = "language";
	public static final String AMOUNT = "amount";
	public static final String TEMPLATE_URL = "TP";
	public static final String ACCEPT_URL = "accepturl";
	public static final String DECLINE_URL = "declineurl";
	public static final String CANCEL_URL = "cancelurl";
	public static final String EXCEPTION_URL = "exceptionurl";
	public static final String SHA_SIGN = "SHASign";
	public static final String HOME_URL = "homeurl";
	public static final String CN = "CN";
	public static final String EMAIL = "email";
	public static final String OWNER_CTY = "ownercty";
	public static final String OWNER_ZIP = "ownerZIP";
	public static final String OWNER_ADDRESS = "owneraddress";
	public static final String COMPLUS = "COMPLUS";
	public static final String PARAMPLUS = "paramplus";
	public static final String TEST_MODE = "TEST_MODE";
	
	public static final String PM = "PM";
	public static final String ACCEPTANCE = "ACCEPTANCE";
	public static final String STATUS = "STATUS";
	public static final String CARDNO = "CARDNO";
	public static final String ALIAS = "alias";
	public static final String PAYID = "PAYID";
	public static final String NCERROR = "NCERROR";
	public static final String BRAND = "BRAND";
	public static final String SHASIGN = "SHASIGN";

	// Strings to include in the payment form signature
	private static final String[] PAYMENT_FORM_MAC_PARAMETERS =
	{
		ORDER_ID,
		AMOUNT,
		CURRENCY,
		PSP_ID
	};
	
	// Strings to include in the transaction feedback signature
	static final String[] PAYMENT_RETURN_MAC_PARAMETERS =
	{
		ORDER_ID,
		CURRENCY,
		AMOUNT,
		PM,
		ACCEPTANCE,
		STATUS,
		CARDNO,
		PAYID,
		NCERROR,
		BRAND
	};
	
	// Payment statuses
	static final int PAID = 9;
	static final int WAITING = 51;
	static final int AUTHORIZED = 5;
	
	static final int TECH_ERROR_52 = 52;
	static final int TECH_ERROR_92 = 92;
	
	static final int INVALID = 0;
	static final int REFUSED = 2;
	static final int CANCELLED = 1;
	
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private ParameterTool parameterTool = new ParameterTool() {
		/*
		 * (non-Javadoc)
		 * @see jalnotia.sse.payment.ParameterTool#getHashSeparator()
		 */
		public String getHashSeparator(boolean isLast) 
		{
			return "";
		}
		
		public void addHashKey(List params)
		{
			if (params.size() == PAYMENT_FORM_MAC_PARAMETERS.length)
				params.add(getPaymentFormSignatureKey());
			else
				params.add(getPostPaymentSignatureKey());
		}
	};

	/*
	 * Constructors
	 * 
	 */
	public OgonePayment()
	{
		
	}

	
	public OgonePayment(VatCategory vatCategory) {
        super("Ogone", "Ogone Payment Gateway", vatCategory);
        Map<String, String> param = new HashMap<String, String>();
        param.put(VAR_LANGUAGE, "en_US");
        param.put(VAR_TEST_MODE, OFF);
        super.setParameters(param);
    }
	

	/*
	 * (non-Javadoc)
	 * @see jalnotia.sse.payment.Payment#getPaymentId()
	 */
	public String getPaymentId()
	{
		return paymentId;
	}


	/*
	 * (non-Javadoc)
	 * @see jalnotia.sse.payment.Payment#setPaymentId()
	 */
	public void setPaymentId(String paymentId)
	{
		if (!paymentId.equals(getPaymentId()))
		{
			String msg = "The paymentId in database [ " + paymentId + " ]" +
					" doesn't match with " + getPaymentId();
			
			logger.warn(msg);
		}
	}
    
	
	public String getButton() {
		return PAYMENT_BUTTON;
	}
	
	
	/**
	 * Returns the payment type
	 */
	public String getType() {
		return "INTERNATIONAL";
	}

	
	/**
	 * Returns the default payment name
	 */
	public String getDefaultName()
	{
		return "Ogone";
	}

	/* 
	 * (non-Javadoc)
	 * @see jalnotia.sse.payment.Payment#readReferenceNumber(javax.servlet.http.HttpServletRequest)
	 */
	public String readReferenceNumber(HttpServletRequest req) {
		return null;
	}
	
	
	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.Payment#readStamp(javax.servlet.http.HttpServletRequest)
	 */
	public String readStamp(HttpServletRequest req) {
		return null;
	}
	
	
	public String getStamp(PaymentTransaction transaction) 
	{
		return formatStamp(transaction.getTime(), transaction);
	}
	
	
	public String formatStamp(Date timeStamp, PaymentTransaction transaction)
	{
		return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
	}
	
	
	/**
	 * Gets the payment form (POST) for the credit card payment.
	 * All the required values are created, the authentication key is generated.
	 */
	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
	{
		DecimalFormat df = new DecimalFormat("0");
		String separator = ""; // to separate the parameters if the returnURL doesn't end with ? or &
		if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
			separator = returnURL.indexOf('?') == -1 ? "?" : "&";
		}		
		
    	if(transaction.getLanguage() == null) {
    		transaction.setLanguage(getDefaultLanguage());
    	}
    	
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put(ORDER_ID, String.valueOf(transaction.getOrderId()));
		formParams.put(PSP_ID, getPspID());
		formParams.put(RL, "ncol_2.0");
        formParams.put(CURRENCY, transaction.getCurrencyCode());
        formParams.put(LANGUAGE, transaction.getLanguage());
		formParams.put(AMOUNT, df.format(transaction.getTotalCost() * 100.0));
		formParams.put(TEMPLATE_URL, getTemplateUrl());
		formParams.put(ACCEPT_URL, returnURL + separator + "result=" + 3);
		formParams.put(DECLINE_URL, returnURL + separator + "result=" + CANCELLED);
		formParams.put(CANCEL_URL, returnURL + separator + "result=" + REFUSED);
		formParams.put(EXCEPTION_URL, returnURL + separator + "result=" + CANCELLED);
		
		try {
			formParams.put(SHA_SIGN, parameterTool.getSHAHash(formParams, PAYMENT_FORM_MAC_PARAMETERS));
		}
		catch (NoSuchAlgorithmException nsae) {
			logger.error("Unknown algorithm used, when creating signature for " +
					"payment transaction: [" + transaction.getId() +"]", nsae);
			throw new PaymentException(nsae);
		}
		catch (UnsupportedEncodingException usee) {
			logger.error("Unsupported encoding used, when creating signature for " +
					"transaction: [" + transaction.getId() + "]", usee);
			throw new PaymentException(usee);
		}

		formParams.put(PARAMPLUS, TRANSACTION_ID_PARAMETER + "=" + String.valueOf(transaction.getId()));
		formParams.put(COMPLUS, getStamp(transaction));

		formParams.put(EMAIL, transaction.getPayerInfo().getEmail());
		formParams.put(CN, transaction.getPayerInfo().getFirstName() + " " + transaction.getPayerInfo().getLastName());
		formParams.put(OWNER_CTY, transaction.getPayerInfo().getCountryCode());
		formParams.put(OWNER_ZIP, transaction.getPayerInfo().getZipCode());
		formParams.put(OWNER_ADDRESS, transaction.getPayerInfo().getStreet());
		
		String formURL = PAYMENT_URL;
		if (getTestMode())
		{
			formURL = TEST_PAYMENT_URL;
		}
		
		/* Create and return form */
		Form form =  new Form(providerUrl(formURL), "POST",
	    								"application/x-www-form-urlencoded").
	    								setAcceptCharset("UTF-8").
	    								setName("paymentform").
	    								setTarget("_top");
		
		parameterTool.addHiddenFields(formParams, form);
		return form;


	}
	
	
	/**
	 *	Overuled to implement the complete range of 
	 *  different statuses that Ogone can return.  
	 */
	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) 
			throws PaymentException {

		String resultStr = req.getParameter("result");
		String shaSignStr = req.getParameter(SHASIGN);
		String timeStamp = req.getParameter(COMPLUS);
		String status = req.getParameter(STATUS);
		
		if (resultStr != null) {
			return ORDER_PENDING;
		}
		else if ((shaSignStr != null) && (timeStamp != null) && (status != null)) {
			if (!verifySignature(shaSignStr, req, transaction)) {
				return FAILED_RETURN_MAC;	
			}
			else if (!verifyTimeStamp(timeStamp, transaction)) {
				return ORDER_FAILED;
			}
			else {
				return getFinalPaymentResult(req, transaction);
			}
		}
		else {
			logger.warn("Payment failed due to incomplete POST-PAYMENT request parameters for " +
					"transaction ["+ transaction.getId() +"] in organization " + 
					ManagerFactoryLocator.getManagerFactory().getDatabaseName());
			return ORDER_FAILED;	
		}
		
	}
	
	
	/**
	 *	Verifies the signature from the POST-PAYMENT request parameters 
	 */
	private boolean verifySignature(String signature, HttpServletRequest req, PaymentTransaction transaction) throws PaymentException {
	
		String expectedMac = "";
		try {
			expectedMac = parameterTool.getSHAHash(req, PAYMENT_RETURN_MAC_PARAMETERS, false);
		}
		catch (NoSuchAlgorithmException nsae) {
			logger.error("Unknown algorithm used, when creating verification signature for " +
					"payment transaction: [" + transaction.getId() +"]", nsae);
			throw new PaymentException(nsae);
		}
		catch (UnsupportedEncodingException usee) {
			logger.error("Unsupported encoding used, when creating verification signature for " +
					"transaction: [" + transaction.getId() + "]", usee);
			throw new PaymentException(usee);
		}
		
		if (signature != null && signature.toUpperCase().equals(expectedMac.toUpperCase())) {
			return true;
		}
		else {
			logger.info("Payment signature doesn't match for transaction [" +
					transaction.getId() + "] in organization " +
					ManagerFactoryLocator.getManagerFactory().getDatabaseName());
			return false;
		}
		
	}
	
	
	/**
	 * Verifies the timestamp from the POST-PAYMENT request parameters
	 * @param stamp
	 * @param transaction
	 * @return true if timestamp OK
	 * @return false if timestamp not OK
	 */
	private boolean verifyTimeStamp(String stamp, PaymentTransaction transaction)
	{
		String transactionStamp = getStamp(transaction);
		if (stamp.equals(transactionStamp))
			return true;
		else
			logger.info("Payment timestamp doesn't match for payment transaction " + transaction.getId() +
				" in organization " + ManagerFactoryLocator.getManagerFactory().getDatabaseName() +
				": expected '" + transactionStamp + "' was '" + stamp + "'. It could be just a cancelled payment");		
			return false;
	}	
	
	
	/**
	 * Gets the final payment result based on the data from the POST-PAYMENT request. 
	 * 
	 * @param 	req
	 * 			HttpServletRequest object containing the POST-PAYMENT parameters
	 * 			in this case mostly from ogone
	 * @param 	transaction
	 * 			Payment transaction to be verified.
	 *			
	 * 
	 * @return	Final payment result mapped from the Ogone STATUS code
	 */
	private int getFinalPaymentResult(HttpServletRequest req, PaymentTransaction transaction) {
		
		int result = CANCELLED;
		int status = CANCELLED;
		String statusStr = req.getParameter(STATUS);

		
		if (statusStr != null) {
			try {
				status = Integer.parseInt(statusStr);			
			}
			catch (NumberFormatException nfe) {
				
			}

			switch (status) {
		
				case PAID:
					result = ORDER_ACCEPTED;
					break;
				
				case AUTHORIZED:
					result = ORDER_PENDING;
					break;
		
				case WAITING:
					result = ORDER_PENDING;
					break;
		
				case INVALID:
					result = CANCELLED;
					logger.info("STATUS code " + INVALID + ": Uncompleted or invalid payment for transaction ["+ transaction.getId() + 
							"] in organization " + ManagerFactoryLocator.getManagerFactory().getDatabaseName());
					break;
				
				case REFUSED:
					result = CANCELLED;
					logger.info("STATUS code " + REFUSED + ": Payment authorization refused for transaction ["+ transaction.getId() +
							"] in organization " + ManagerFactoryLocator.getManagerFactory().getDatabaseName());
					break;
			
				case CANCELLED:
					result = REFUSED;
					break;
		
				case TECH_ERROR_52:
					result = CANCELLED;
					logger.info("STATUS code " + TECH_ERROR_52 + ": Technical problem during authorization (payment) process giving an unpredictable result for transaction :["+ transaction.getId() +
							"] in organization " + ManagerFactoryLocator.getManagerFactory().getDatabaseName());
					break;
				
				case TECH_ERROR_92:
					result = CANCELLED;
					logger.info("STATUS code " + TECH_ERROR_92 + ": Technical problem during authorization (payment) process giving an unpredictable result for transaction :["+ transaction.getId() +
							"] in organization " + ManagerFactoryLocator.getManagerFactory().getDatabaseName());
					break;

				default:
					result = CANCELLED;
					break;
			}
		}

		return result;
	}
	
	
	/**
	 * Allows the usage of template for html used in the payment page. When using
	 * template have to make sure all the necessary buttons and links are included
	 * in the html including submit button.
	 * <pre>
	 * input type="submit"
	 * </pre>
	 * 
	 * @param templateUrl is the URL of the template
	 * 
*/
	public void setTemplateUrl(String templateUrl)
	{
		if (templateUrl == null || templateUrl.equals(""))
		{
			getParameters().remove(VAR_TEMPLATE_URL);
		}
		else
		{
			getParameters().put(VAR_TEMPLATE_URL, templateUrl);
		}
	}
	
	
	/**
	 * @return templateUrl value as a string.
	 */
	public String getTemplateUrl() {
		return getParameters().get(VAR_TEMPLATE_URL);
	}
	
	
	/**
	 * Turns on/off testing mode in Ogone
	 * 
	 * @param testMode is boolean
	 */
	public void setTestMode(boolean testMode)
	{
		if (testMode)
			getParameters().put(VAR_TEST_MODE, ON);
		else
			getParameters().put(VAR_TEST_MODE, OFF);
	}

	
	/**
	 * @return 	<code>true</code> if the stored value is ON ("1"),
	 * 			otherwise <code>false</code>
	 */
	public boolean getTestMode() {
		if (getParameters().get(VAR_TEST_MODE).equals(ON))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Setter for pspID (Merchant ID in the Ogone).
	 * 
	 * @param merchandID is a string.
	 */
	public void setPspID(String merchantID)
	{
		if (merchantID == null || merchantID.equals(""))
			getParameters().remove(VAR_MERCHANT_ID);
		else
			getParameters().put(VAR_MERCHANT_ID, merchantID);
	}

	
	/**
	 * Getter for merchantID.
	 * 
	 * @return merchandID as a string.
	 */
	public String getPspID() {
		return getParameters().get(VAR_MERCHANT_ID);
	}
	

	/**
	 * Setter for language.
	 * 
	 * @param language is a string.
	 */
	public void setLanguage(String language) {
		getParameters().put(VAR_LANGUAGE, language);
	}
	
	
	/**
	 * Getter for language
	 * 
	 * @return language as a string.
	 */
	public String getLanguage() {
		return getParameters().get(VAR_LANGUAGE);
	}
	
	
	/**
	 * Setter for payment form signature key used in generating the SHA hash.
	 * 
	 * @param key is a string.
	 */
	public void setPaymentFormSignatureKey(String key) {
		if (key == null || key.equals(""))
			getParameters().remove(VAR_FORM_SIGNATURE_KEY);
		else
			getParameters().put(VAR_FORM_SIGNATURE_KEY, key);
	}
	
	
	/**
	 * @return payment form signature key as a string.
	 */
	public String getPaymentFormSignatureKey() {
		return getParameters().get(VAR_FORM_SIGNATURE_KEY);
	}
	
	
	/**
	 * Setter for postpayment signature key used in verifying the signature for postpayment
	 * messages gotten from Ogone.
	 * 
	 * @param key is a string
	 */
	public void setPostPaymentSignatureKey(String key) {
		if (key == null || key.equals(""))
			getParameters().remove(VAR_POSTPAYMENT_SIGNATURE_KEY);
		else
			getParameters().put(VAR_POSTPAYMENT_SIGNATURE_KEY, key);
	}
	
	
	/**
	 * @return post payment signature key as a string
	 */
	public String getPostPaymentSignatureKey() {
		return getParameters().get(VAR_POSTPAYMENT_SIGNATURE_KEY);
	}
	
	
	/**
	 * This method returns the additional logos to show on the same page than the
	 * payment selection.
	 * Returns null, so nothing is shown on the same page.
	 * 
	 * @return The TD object containing the logos to be adding to the page
	 * 	       or NULL if no logos
	 */
	public TD getAdditionalLogos() {
		return null;
	}


	/**
	 * Returns the transaction id from request. 
	 * 
	 * When Ogone calls back from the transaction, there is user
	 * specific parameter called paramplus. In our case, it contains TRANSACTION_ID_PARAMETER
	 * parameter which is set in the request of the transaction.
	 *
	 * @param req Callback request.
	 * 
	 * @return the transaction id
	 */
	public Long getTransactionId(HttpServletRequest req) {
		return new Long(req.getParameter(TRANSACTION_ID_PARAMETER));
	}


	public Currency[] getSupportedCurrencies() {
		return new Currency[] {
			EURO, DKK, NOK, SEK, USD, GBP, AUD, CAD, JPY, EEK
		};
	}
	
	
	public boolean isOnlinePayment() {
		return true;
	}
	
	
	public String getContentTypeEncoding() {
		return "UTF-8";
	}
	
	public String[] getSupportedLanguages() {
		return new String[] { "en", "fr", "nl", "de", "es", "no" };
	}
	
	
	public String getDefaultLanguage() {
    	return getLanguage();
    }
    
    public String convertLanguageFromPGtoBank(String lang) {
    	if(lang.equalsIgnoreCase("en")) {
    		lang = "en_US";
    		return lang;
    	} else if(lang.equalsIgnoreCase("fr")) {
    		lang = "fr_FR";
    		return lang;
    	} else if(lang.equalsIgnoreCase("nl")) {
    		lang = "nl_NL";
    		return lang;
    	} else if(lang.equalsIgnoreCase("de")) {
    		lang = "de_DE";
    		return lang;
    	} else if(lang.equalsIgnoreCase("es")) {
    		lang = "es_ES";
    		return lang;
    	} else if(lang.equalsIgnoreCase("no")) {
    		lang = "no_NO";
    		return lang;
    	}
    	return getDefaultLanguage();
    }
	
}
