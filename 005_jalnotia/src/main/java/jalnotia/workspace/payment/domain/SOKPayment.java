/*
 * Builds the hidden-field POST form that sends a buyer to a bank payment page, and checks the
 * signed request the bank sends back. getPaymentForm gathers receiver settings from the base
 * class's parameter map, which the setRcv* setters fill. It adds the transaction's stamp, amount,
 * reference and currency, plus three return URLs that differ only in their result value, then
 * signs a fixed subset of fields with parameterTool. readPaymentResult later recomputes the
 * signature over the return fields and picks the status code, while readStamp and
 * readReferenceNumber read the matching identifiers from the same request. Stamps come from one
 * shared date pattern that is cloned on every use.
 */
package jalnotia.workspace.payment.domain;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.ParameterTool;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentException;
import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PaymentTransaction;

/**
 * <p>
 * SOKPayment class
 * </p>
 */
@SuppressWarnings("deprecation")
public class SOKPayment extends Payment {

	private static final Logger logger = Logger
			.getLogger(SOKPayment.class);

	/**
	 * Returned both as the payment id and as the default name, and compared against the id passed
	 * to setPaymentId.
	 */
	public static final String paymentId = "sok";
	public static final String PAYMENT_URL = "https://online.s-pankki.fi/service/paybutton";
	public static final String PAYMENT_BUTTON = "s_pankki_50X50.gif";

	public static final String PAYMENT_VERSION = "0002";
	public static final String AAB_VERSION = "AAB_VERSION";
	public static final String AAB_STAMP = "AAB_STAMP";
	public static final String AAB_RCV_ID = "AAB_RCV_ID";
	public static final String AAB_RCV_ACCOUNT = "AAB_RCV_ACCOUNT";
	public static final String AAB_RCV_NAME = "AAB_RCV_NAME";

	public static final String RCV_NAME = "SOK";

	public static final String AAB_LANGUAGE = "AAB_LANGUAGE";
	public static final String SUOMI = "1";
	public static final String RUOTSI = "2";

	public static final String AAB_AMOUNT = "AAB_AMOUNT";
	public static final String AAB_REF = "AAB_REF";
	public static final String AAB_DATE = "AAB_DATE";
	public static final String EXPRESS = "EXPRESS";
	public static final String AAB_MSG = "AAB_MSG";

	public static final String AAB_RETURN = "AAB_RETURN";
	public static final String AAB_CANCEL = "AAB_CANCEL";
	public static final String AAB_REJECT = "AAB_REJECT";
	public static final String AAB_MAC = "AAB_MAC";
	public static final String AAB_CONFIRM = "AAB_CONFIRM";
	public static final String CONFIRM = "YES";
	public static final String AAB_KEYVERS = "AAB_KEYVERS";
	public static final String KEYVERS = "0001";
	public static final String AAB_CUR = "AAB_CUR";
	public static final String CUR_CODE = "EUR";

	public static final String AAB_RETURN_VERSION="AAB-RETURN-VERSION";
	public static final String AAB_RETURN_STAMP="AAB-RETURN-STAMP";
	public static final String AAB_RETURN_REF="AAB-RETURN-REF";
	public static final String AAB_RETURN_PAID="AAB-RETURN-PAID";
	public static final String AAB_RETURN_MAC = "AAB-RETURN-MAC";


	/**
	 * Shared by every instance and thread, so callers clone it before formatting because
	 * SimpleDateFormat keeps mutable state while it formats; the pattern yields a 14-digit stamp
	 * from year down to second.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Fields covered by the outgoing MAC; receiver account, name, language, message, URLs, confirm
	 * flag and key version are sent but not signed.
	 */
	static final String[] PAYMENT_FORM_MAC_PARAMETERS = { AAB_VERSION,
			AAB_STAMP, AAB_RCV_ID, AAB_AMOUNT, AAB_REF, AAB_DATE, AAB_CUR };
	/**
	 * Return-request fields hashed by readPaymentResult and compared with the value of
	 * AAB-RETURN-MAC.
	 */
	static final String[] PAYMENT_RETURN_MAC_PARAMETERS = {
			AAB_RETURN_VERSION, AAB_RETURN_STAMP,AAB_RETURN_REF,AAB_RETURN_PAID };


	/**
	 *
	 * @param transaction
	 * @return PaymentForm
	 * @throws PaymentException
	 * @see jalnotia.sse.payment.IPayment#getPaymentForm(jalnotia.sse.payment.transaction.PaymentTransaction)
	 */
	@Override
	public Form getPaymentForm(PaymentTransaction transaction)
			throws PaymentException {

		// example how to access parameters
		getParameters();

		DecimalFormat df = getDecimalFormat("0.00", ',');
		String separator = "";
		double totalCost = transaction.getTotalCost();
		// Out-of-range totals are only logged; the form is still built and sent with that amount.
		if (totalCost < 0.01 || totalCost > 20000) {
			logger.warn("Total cost is less than 0.01 or more than 20000: " + totalCost );
		}
		String rcvId = getRcvId ();
		String rcvAcc = getRcvAccount();
		String rcvName = getRcvName();
		// A URL without '?' gets "?", one that already has a query gets "&", and one already
		// ending in '?' or '&' gets nothing, so exactly one separator precedes result=.
		if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
			separator = returnURL.indexOf('?') == -1 ? "?" : "&";
		}

		// The default is written into the transaction itself, so later readers of the transaction
		// see it too.
		if (transaction.getLanguage() == null) {
			transaction.setLanguage(getDefaultLanguage());
		}

		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put(AAB_VERSION, PAYMENT_VERSION);
		formParams.put(AAB_STAMP, getStamp(transaction));
		formParams.put(AAB_RCV_ID, rcvId);
		formParams.put(AAB_RCV_ACCOUNT, rcvAcc);
		formParams.put(AAB_RCV_NAME, rcvName);
		formParams.put(AAB_LANGUAGE, transaction.getLanguage());
		// Same total as checked above, formatted with two decimals by the "0.00" pattern.
		formParams.put(AAB_AMOUNT,df.format(transaction.getTotalCost()));
		formParams.put(AAB_REF, transaction.getReference());
		// The literal EXPRESS value is what the MAC covers for this field.
		formParams.put(AAB_DATE, EXPRESS);
		formParams.put(AAB_MSG, "");
		// The three URLs differ only in result: 0 for return, 2 for cancel, 1 for reject;
		// readPaymentResult parses this value back as the status code once the MAC matches.
		formParams.put(AAB_RETURN, returnURL + separator + "result=" + 0);
		formParams.put(AAB_CANCEL, returnURL + separator + "result=" + 2);
		formParams.put(AAB_REJECT, returnURL + separator + "result=" + 1);
		formParams.put(AAB_CONFIRM, CONFIRM);
		formParams.put(AAB_KEYVERS, KEYVERS);
		formParams.put(AAB_CUR, transaction.getCurrencyCode());
		// Must stay after every signed field is in the map, because the hash reads their stored
		// values, with the check key added and "&" separators supplied by parameterTool below.
		formParams.put(AAB_MAC, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS));

		// The _top target makes the payment page load in the whole window rather than inside a
		// frame.
		Form	form = new Form(providerUrl(PAYMENT_URL), "POST",
			"application/x-www-form-urlencoded")
			.setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");

		// Every map entry, the MAC included, becomes a hidden input of the form.
		parameterTool.addHiddenFields(formParams, form);
		return form;
	}

	@Override
	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
		// Ignores the transaction and formats only the given time; the clone keeps concurrent
		// calls off the shared formatter.
		return (((SimpleDateFormat) dateFormat.clone()).format(timeStamp));
	}

	/**
	 * @return null, no additional logos
	 * @see jalnotia.sse.payment.IPayment#getAdditionalLogos()
	 */

	@Override
	public TD getAdditionalLogos() {
		return null;
	}

	/**
	 * getButton
	 *
	 * @return String
	 *
	 */
	@Override
	public String getButton() {
		return PAYMENT_BUTTON;
	}

	/**
	 * @return default name
	 * @see jalnotia.sse.payment.IPayment#getDefaultName()
	 */

	@Override
	public String getDefaultName() {

		return paymentId;
	}

	/*
	 * Builds one tab-separated line per order item: quantity, name, price and currency.
	 */
	private String createPaymentMessage(PaymentTransaction transaction) {
		// Price and currency code are appended with no separator between them, so quantity 2 of
		// item X gives "2", tab, "X", tab, then the price immediately followed by the code; a null
		// item list yields an empty string.
		StringBuffer buff = new StringBuffer();
		List items = transaction.getItems();
		if (items != null) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				OrderItem item = (OrderItem) it.next();
				buff.append(item.getQuantity()).append('\t').append(item.getName())
					.append('\t').append(item.getPrice())
					.append(transaction.getCurrencyCode()).append('\n');
			}
		}


		return buff.toString();
	}

	/**
	 * @return rcv language
	 */
	public String getRcvLanguage() {
		// These getters and the setters below share one parameter map keyed by rcvLanguage,
		// rcvName, rcvId, rcvCheckKey and rcvAccount.
		return getParameters().get("rcvLanguage");
	}

	/**
	 * @return rcv name
	 */
	public String getRcvName() {
		return getParameters().get("rcvName");
	}

	/**
	 * @return rcv id
	 */
	public String getRcvId() {
		return getParameters().get("rcvId");
	}

	/**
	 * @return MAC check key
	 */
	public String getRcvCheckKey() {
		// The check key is not put into the form fields; it only enters the MAC through
		// parameterTool.addHashKey.
		return getParameters().get("rcvCheckKey");
	}

	/**
	 * @return rcv account
	 */
	public String getRcvAccount() {
		return getParameters().get("rcvAccount");
	}

	public void setRcvLanguage(String rcvLanguage) {
		getParameters().put("rcvLanguage", rcvLanguage);
	}

	public void setRcvName(String rcvName) {
		getParameters().put("rcvName", rcvName);
	}

	public void setRcvId(String rcvID) {
		getParameters().put("rcvId", rcvID);
	}

	public void setRcvCheckKey(String macID) {
		getParameters().put("rcvCheckKey", macID);
	}

	public void setRcvAccount(String rcvAccount) {
		getParameters().put("rcvAccount", rcvAccount);
	}

	/**
	 * @return payment id
	 * @see jalnotia.sse.payment.IPayment#getPaymentId()
	 */
	@Override
	public String getPaymentId() {

		return paymentId;
	}

	/**
	 * @return supported currencies EURO
	 * @see jalnotia.sse.payment.IPayment#getSupportedCurrencies()
	 */

	@Override
	public Currency[] getSupportedCurrencies() {
		return new Currency[] { EURO };
	}

	/**
	 * @param req
	 * @return transaction id
	 * @see jalnotia.sse.payment.IPayment#getTransactionId(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public Long getTransactionId(HttpServletRequest req) {

		//Not supported with this implementation
		return null;
	}

	/**
	 * @return FIN
	 * @see jalnotia.sse.payment.IPayment#getType()
	 */
	@Override
	public String getType() {
		return "FIN";
	}

	/**
	 * @return true
	 * @see jalnotia.sse.payment.IPayment#isOnlinePayment()
	 */
	@Override
	public boolean isOnlinePayment() {
		return true;
	}

	/**
	 * @param transaction
	 * @param req
	 * @param res
	 * @return payment status code
	 * @throws PaymentException
	 * @see jalnotia.sse.payment.IPayment#readPaymentResult(jalnotia.sse.payment.transaction.PaymentTransaction,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public int readPaymentResult(PaymentTransaction transaction,
			HttpServletRequest req, HttpServletResponse res)
			throws PaymentException {

		// Status is decided in three steps: a missing result gives ORDER_FAILED, a missing or
		// mismatching MAC gives FAILED_RETURN_MAC, and only then is the result value parsed.
		String resultStr = req.getParameter("result");
		if(resultStr != null){
			String expectedMac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
			String mac = req.getParameter(AAB_RETURN_MAC);
			// The comparison ignores letter case, so digests that differ only in case still match.
			if(mac != null && mac.toUpperCase().equals(expectedMac.toUpperCase())) {
				// A result that is not an integer throws NumberFormatException out of this method.
				int result = Integer.parseInt(resultStr);
				if (result == ORDER_ACCEPTED) {
					// A successful payment must carry the MAC-covered payment code
					String paid = req.getParameter(AAB_RETURN_PAID);
					// Even with a matching MAC, an accepted result whose AAB-RETURN-PAID is absent
					// or empty is reported as FAILED_RETURN_MAC.
					if (paid == null || paid.length() == 0) {
						return FAILED_RETURN_MAC;
					}
				}
				return result;
			}
			return FAILED_RETURN_MAC;
		}else{
			return ORDER_FAILED;
		}
	}

	/**
	 * @param req
	 * @return reference number, or empty if missing
	 * @see jalnotia.sse.payment.IPayment#readReferenceNumber(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String readReferenceNumber(HttpServletRequest req) {
		// A missing value becomes an empty string rather than null, as in readStamp below.
		if(req.getParameter(AAB_RETURN_REF) != null){
			return req.getParameter(AAB_RETURN_REF);
		}
		return "";
	}

	/**
	 * @param req
	 * @return stamp, or empty if missing
	 * @see jalnotia.sse.payment.IPayment#readStamp(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String readStamp(HttpServletRequest req) {
		if(req.getParameter(AAB_RETURN_STAMP) != null){
			return req.getParameter(AAB_RETURN_STAMP);
		}
		return "";
	}

	/**
	 * @param paymentId
	 * @see jalnotia.sse.payment.IPayment#setPaymentId(java.lang.String)
	 */
	@Override
	public void setPaymentId(String paymentId) {
		// A mismatch is only logged and nothing is stored, so getPaymentId still returns the
		// constant; a null argument throws NullPointerException.
		if (!paymentId.equals(getPaymentId())) {
			String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with "+ getPaymentId();
			logger.warn(msg);
		}
	}

	/**
	 * Same 14-digit pattern as formatStamp but taken from the transaction time; it becomes
	 * AAB_STAMP, one of the signed fields.
	 */
	public String getStamp(PaymentTransaction transaction){
		return ((SimpleDateFormat) dateFormat.clone()).format(transaction.getTime());
	}

	@Override
	public String getContentTypeEncoding() {
		return  "UTF-8";
	}

	/*(non-Javadoc)
	 * @see jalnotia.sse.payment.IPayment#getSupportedLanguages()*/
	@Override
	public String[] getSupportedLanguages() {
		return new String[] { "sv", "fi" };
	}

	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.IPayment#convertLanguageFromPGtoBank()
	 */
	@Override
	public String convertLanguageFromPGtoBank(String lang){
		// Maps "fi" to SUOMI and "sv" to RUOTSI regardless of case; any other code falls back to
		// the configured default, and a null code throws NullPointerException.
		if(lang.equalsIgnoreCase("fi")){
			lang = SUOMI;
			return SUOMI;
		}else if(lang.equalsIgnoreCase("sv")){
			lang = RUOTSI;
			return RUOTSI;
		}else{
			return getDefaultLanguage();
		}


	}

	//(non-Javadoc)
	//@see jalnotia.sse.payment.IPayment#getDefaultLanguage()
	@Override
	public String getDefaultLanguage() {
		// Reads the configuration key literally named "AAB_LANGUAGE", which is a different entry
		// from the rcvLanguage value set through setRcvLanguage.
		return getParameters().get("AAB_LANGUAGE");
	}


	/**
	 * Hashing helper for this payment method: the same "&" separator is returned whether or not a
	 * value is last, and the receiver check key is appended to the list of hashed values.
	 */
	private ParameterTool parameterTool = new ParameterTool(){
		@Override
		public String getHashSeparator(boolean isLast) {
			return "&";
		}

		@Override
		public void addHashKey(List hashParameters) {
			getParameters();

			// Read at hash time, so a key changed through setRcvCheckKey applies to the next form
			// and the next return check.
			String seckey = getRcvCheckKey();
			hashParameters.add(seckey);
		}
	};
}
