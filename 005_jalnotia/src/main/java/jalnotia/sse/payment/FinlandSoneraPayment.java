/*
 * Pays through a gateway that receives a GET form carrying an MD5 check code and returns a status
 * with its own check code. getPaymentForm builds a billing event name from the cpid and the amount
 * in cents. It then hashes a query string of transaction id, event name and details with the
 * secret check key appended, and sends the URL-encoded values as hidden fields. readPaymentResult
 * recomputes the MD5 over the returned id and status plus the check key, confirms the id is this
 * transaction's id, and maps the status to a result code. The cpid, check key and test-mode flag
 * live in the inherited parameter map through their setters and getters.
 */
package jalnotia.sse.payment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.MD5;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Teliasonera payment gateway class.
 */
public class FinlandSoneraPayment extends Payment {

	private static Logger logger = org.apache.log4j.Logger.getLogger(FinlandSoneraPayment.class);

	public static final String paymentId = "fisonera";
	public static final String PAYMENT_URL = "https://www4.sonera.fi/bbi/confirm.do";
	public static final String PAYMENT_URL_TEST = "https://www4sonerafi.test.soneraplaza.fi/bbi/confirm.do";
	public static final String PAYMENT_BUTTON = "teliasonera.gif";
	/**
	 * Test mode is stored as the strings 1 and 0 in the parameter map.
	 */
	private static final String ON = "1";
	private static final String OFF = "0";
	final static String EVENT_PREFIX = "E_AUD_";
	public static final String PARAMETER_ID = "cpid";
	public static final String VAR_TEST_MODE = "testMode";
	public static final String CHECK_KEY = "checkKey";

	public static final String VAR_TRANSACTION_ID = "TransactionId";
	public static final String VAR_BILLING_EVENT_NAME = "BillingEventName";
	public static final String VAR_DETAILS = "Details";
	public static final String VAR_CHECK_CODE = "Code";
	public static final String VAR_ID = "Cpid";

	public static final String VAR_RESP_TRANSACTION_ID = "TransactionId";
	public static final String VAR_RESP_STATUS = "Status";
	public static final String VAR_RESP_CHECK_CODE = "Code";

	public static final String VAR_RESP_STATUS_BILLED = "BILLED";
	public static final String VAR_RESP_STATUS_OK = "OK";
	public static final String VAR_RESP_STATUS_CANCEL = "CANCEL";

	public static final String[] PAYMENT_FORM_MAC_PARAMETERS = new String[] {
		VAR_TRANSACTION_ID,
		VAR_BILLING_EVENT_NAME,	VAR_DETAILS
	};

	public static final String[] PAYMENT_RETURN_MAC_PARAMETRES = new String[] {
		VAR_TRANSACTION_ID, VAR_RESP_STATUS
	};

	/**
	 * Shared by all instances, so formatStamp formats inside a lock on it.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Joins hash parts with & and adds no hash key; this class uses it only to add the hidden
	 * fields.
	 */
	private ParameterTool parameterTool = new ParameterTool() {
		@Override
		public String getHashSeparator(boolean isLast) {
			return "&";
		}

		@Override
		public void addHashKey(List hashParameters) {
		}
	};

	public FinlandSoneraPayment() {
	}

	/**
	 * Sets test mode off so getTestMode finds a value; the no-arg constructor sets nothing.
	 */
	public FinlandSoneraPayment(VatCategory vatCategory) {
		super("Sonera Finland", "Sonera Finland", vatCategory);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(VAR_TEST_MODE, OFF);
		super.setParameters(param);
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		if (!paymentId.equals(getPaymentId())) {
			String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
			logger.warn(msg);
		}
	}

	public String getButton() {
		return PAYMENT_BUTTON;
	}

	public String getType() {
		return "FIN";
	}

	public String getDefaultName() {
		return "TeliaSonera";
	}

	/**
	 * @return no additional logos or symbols
	 */
	public TD getAdditionalLogos() {
		return null;
	}

	/**
	 * This gateway returns no reference number or stamp, so both readers return null.
	 */
	public String readReferenceNumber(HttpServletRequest req) {
		return null;
	}

	public String readStamp(HttpServletRequest req) {
		return null;
	}

	public String getStamp(PaymentTransaction transaction) {
		return formatStamp(transaction.getTime(), transaction);
	}

	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
		String formattedTime;
		synchronized (dateFormat) {
			formattedTime = dateFormat.format(timeStamp);
		}
		// Fourteen time digits followed by the id padded with '0' to six characters.
		return formattedTime + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
	}

	/**
	 * Reads the transaction id returned in the request
	 */
	@Override
	public Long getTransactionId(HttpServletRequest req) {
		// A missing TransactionId parameter throws NumberFormatException.
		return new Long(req.getParameter(VAR_RESP_TRANSACTION_ID));
	}

	public Currency[] getSupportedCurrencies() {
		return new Currency[] { EURO };
	}

	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {

		// The pattern "0" rounds to a whole number. For example, 12.34 × 100 gives
		// 1233.9999999999998 in double arithmetic and is formatted as 1234, so the cent amount
		// comes out right.
		DecimalFormat df = new DecimalFormat("0");
		HashMap<String, String> formParams = new HashMap<String, String>();
		String formURL = PAYMENT_URL;
		if (getTestMode())
			formURL = PAYMENT_URL_TEST;

		// Example: cpid ABC and 12.34 give E_AUD_ABC_ followed by 1234 padded with '0' to five
		// characters.
		String eventName = EVENT_PREFIX + getCpid() + "_" + Utils.toFixedLengthString(df.format(transaction.getTotalCost() * 100.0), 5, '0', false);
		String details = "";

		// The check key is appended directly after the empty details value, with no separator; a
		// missing key appends the text null. These are the values before URL encoding.
		String hashQueryString = VAR_TRANSACTION_ID + "=" + transaction.getId() + "&"
								+VAR_BILLING_EVENT_NAME+"="+eventName+"&"
								+ VAR_DETAILS+"=" + details + getCheckKey();
		try {

			formParams.put(VAR_ID, URLEncoder.encode(getCpid(), "UTF-8"));
			formParams.put(VAR_BILLING_EVENT_NAME, URLEncoder.encode(eventName, "UTF-8"));
			formParams.put(VAR_TRANSACTION_ID, URLEncoder.encode(transaction.getId().toString(), "UTF-8"));
			formParams.put(VAR_DETAILS, URLEncoder.encode(details, "UTF-8"));
			// The MD5 hex digest is uppercased before encoding; readPaymentResult also compares in
			// upper case.
			formParams.put(VAR_CHECK_CODE, URLEncoder.encode(MD5.getAsString(hashQueryString).toUpperCase(), "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			logger.error("Unsupported encoding used, when encoding payment parameters for transaction: ["+transaction.getId()+"]", e);
			throw new PaymentException(e);
		}

		// Test mode switches only the target URL; the fields and hash stay the same.
		Form form = new Form(providerUrl(formURL), "GET", "application/x-www-form-urlencoded")
			.setAcceptCharset("UTF-8")
			.setName("paymentform")
			.setTarget("_top");

		
		parameterTool.addHiddenFields(formParams, form);

		return form;
	}

	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {

		String responseStatus = req.getParameter(VAR_RESP_STATUS);
		String checkCode = req.getParameter(VAR_RESP_CHECK_CODE);
		String transactionId = req.getParameter(VAR_RESP_TRANSACTION_ID);

		// Any of the three fields missing fails the order before the MAC is checked; the log names
		// the organization's database.
		if (responseStatus == null || checkCode == null || transactionId == null) {
			logger.warn("Payment failed due to incomplete POST-PAYMENT request parameters for transaction ["
							+ transaction.getId() + "] in organization ["
							+ ManagerFactoryLocator.getManagerFactory().getDatabaseName() + "]");
			return ORDER_FAILED;
		}

		
		// Built from the values exactly as the request returned them, with the same appended-key
		// layout used when sending.
		String hashQueryString = VAR_TRANSACTION_ID + "=" + transactionId + "&"
							+ VAR_RESP_STATUS + "=" + responseStatus
							+ getCheckKey();

		String expectedMac = MD5.getAsString(hashQueryString).toUpperCase();

		// Both sides are uppercased, so a lowercase hex code from the gateway still matches.
		if (!checkCode.toUpperCase().equals(expectedMac.toUpperCase())){
			logger.warn("Payment MAC verification for transaction ["+transaction.getId()+"] failed.");
			return FAILED_RETURN_MAC;
		}

		// The returned transaction id must match the transaction being processed
		if (!verifyTimeStamp(transactionId, transaction)) {
			return ORDER_FAILED;
		}

		return getNotificationResult(responseStatus, transaction);
	}

	/**
	 * Checks that the returned transaction id is the id of the given transaction.
	 */
	private boolean verifyTimeStamp(String transactionId, PaymentTransaction transaction) {
		// Compares the returned id string with the transaction id's text; no time value is
		// checked.
		if (transactionId.equals(transaction.getId().toString())) {
			return true;
		} else {
			logger.warn("Incorrect payment transaction ["+transaction.getId()+"] in organization ["
					+ ManagerFactoryLocator.getManagerFactory().getDatabaseName() + "]: expected '" + transaction.getId() + "' was '"
					+ transactionId + "'. It could be just a cancelled payment");
			return false;
		}
	}

	/**
	 * @param responseStatus status returned by the payment service
	 * @param transaction the transaction being processed
	 * @return notification identifier
	 */
	private int getNotificationResult(String responseStatus, PaymentTransaction transaction) {
		// Exact, case-sensitive matches: BILLED gives ORDER_PENDING, OK gives ORDER_ACCEPTED,
		// CANCEL gives ORDER_CANCELLED, and any other status leaves ORDER_FAILED.
		int result = ORDER_FAILED;

		if (responseStatus.equals(VAR_RESP_STATUS_BILLED)) {
			return ORDER_PENDING;
		}
		if (responseStatus.equals(VAR_RESP_STATUS_OK)) {
			result = ORDER_ACCEPTED;
		}

		if (responseStatus.equals(VAR_RESP_STATUS_CANCEL)) {
			result = ORDER_CANCELLED;
		}

		return result;
	}

	public void setCpid(String cpid) {
		// A null or empty cpid removes the entry, so getCpid then returns null.
		if (cpid == null || cpid.equals("")) {
			this.getParameters().remove(PARAMETER_ID);
		} else {
			this.getParameters().put(PARAMETER_ID, cpid);
		}
	}

	public String getCpid() {
		return this.getParameters().get(PARAMETER_ID);
	}

	public void setCheckKey(String checkKey) {
		// A null or empty key removes the entry, so getCheckKey then returns null.
		if (checkKey == null || checkKey.equals("")) {
			this.getParameters().remove(CHECK_KEY);
		} else {
			this.getParameters().put(CHECK_KEY, checkKey);
		}
	}

	public String getCheckKey() {
		return this.getParameters().get(CHECK_KEY);
	}

	public void setTestMode(boolean testMode) {
		if (testMode) {
			this.getParameters().put(VAR_TEST_MODE, ON);
		} else {
			this.getParameters().put(VAR_TEST_MODE, OFF);
		}
	}

	public boolean getTestMode() {
		// Throws NullPointerException when the parameters hold no test-mode entry, as after the
		// no-arg constructor alone.
		if (this.getParameters().get(VAR_TEST_MODE).equals(ON)){
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isOnlinePayment() {
		return true;
	}

	/**
	 * @return name of the encoding, which is used by the contents of incoming notifications
	 */
	public String getContentTypeEncoding(){
		return "UTF-8";
	}
	
	/**
	 * The gateway has no language handling, so these three methods return null.
	 */
	public String[] getSupportedLanguages() {
		return null;
	}

	public String convertLanguageFromPGtoBank(String lang) {
		return null;
	}

	public String getDefaultLanguage() {	
    	return null;
	}

}
