/*
 * Builds and checks the messages for a bank's hosted payment button. getPaymentForm builds a
 * hidden-field form that posts to the bank, with an MD5 MAC over a fixed, ordered list of fields.
 * readPaymentResult checks the MAC on the bank's redirect back. Payment status is checked either
 * server to server (checkPayment, XML reply) or through the browser (getCheckForm, then
 * readCheckFormResponse), and both go through getCheckResult. Every MAC is computed by the
 * parameterTool instance, which joins values with "&" and adds the check key. Merchant settings
 * live in the inherited parameter map, and the stamp is built from the transaction's time and id
 * so that a payment and its status checks name the same payment.
 */
package jalnotia.sse.payment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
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
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.xml.binding.ListObjectSink;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;
import jalnotia.xml.binding.mapping.MappingLoader;

public class NorwegianSoloPayment extends Payment implements CheckablePayment, FormCheckablePayment {

	/**
	 * Gives 14 digits (year, month, day, hour, minute, second), which start both the payment stamp
	 * and the check timestamp.
	 */
	private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";

	private static Logger logger = Logger.getLogger(NorwegianSoloPayment.class);

	public static final String paymentId = "norsolo";

	public static final String PAYMENT_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM01";
	public static final String PAYMENT_CHECK_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM010";
	public static final String PAYMENT_URL_TEST = "";
	public static final String PAYMENT_BUTTON = "nordea_logo_100x22.gif";
	public static final String PAYMENT_VERSION = "0002";
	public static final String PAYMENT_ALG = "01";
	public static final String CHECK_KEY = "checkKey";

	public static final String SOLOPMT_VERSION = "SOLOPMT_VERSION";
	public static final String SOLOPMT_STAMP = "SOLOPMT_STAMP";
	public static final String SOLOPMT_RCV_ID = "SOLOPMT_RCV_ID";
	public static final String SOLOPMT_RCV_ACCOUNT = "SOLOPMT_RCV_ACCOUNT";
	public static final String SOLOPMT_RCV_NAME = "SOLOPMT_RCV_NAME";
	public static final String SOLOPMT_LANGUAGE = "SOLOPMT_LANGUAGE";
	public static final String SOLOPMT_AMOUNT = "SOLOPMT_AMOUNT";
	public static final String SOLOPMT_REF = "SOLOPMT_REF";
	public static final String SOLOPMT_DATE = "SOLOPMT_DATE";
	public static final String SOLOPMT_MSG = "SOLOPMT_MSG";
	public static final String SOLOPMT_RETURN = "SOLOPMT_RETURN";
	public static final String SOLOPMT_CANCEL = "SOLOPMT_CANCEL";
	public static final String SOLOPMT_REJECT = "SOLOPMT_REJECT";
	public static final String SOLOPMT_BUTTON = "SOLOPMT_BUTTON";
	public static final String SOLOPMT_IMAGE = "SOLOPMT_IMAGE";
	public static final String SOLOPMT_MAC = "SOLOPMT_MAC";
	public static final String SOLOPMT_CONFIRM = "SOLOPMT_CONFIRM";
	public static final String SOLOPMT_KEYVERS = "SOLOPMT_KEYVERS";
	public static final String SOLOPMT_CUR = "SOLOPMT_CUR";

	public static final String SOLOPMT_RETURN_VERSION = "SOLOPMT-RETURN-VERSION";
	public static final String SOLOPMT_RETURN_STAMP = "SOLOPMT-RETURN-STAMP";
	public static final String SOLOPMT_RETURN_REF = "SOLOPMT-RETURN-REF";
	public static final String SOLOPMT_RETURN_PAID = "SOLOPMT-RETURN-PAID";
	public static final String SOLOPMT_RETURN_MAC = "SOLOPMT-RETURN-MAC";

	public static final String SOLOPMT_TIMESTMP = "SOLOPMT_TIMESTMP";
	public static final String SOLOPMT_RESPTYPE = "SOLOPMT_RESPTYPE";
	public static final String SOLOPMT_RESPDATA = "SOLOPMT_RESPDATA";
	public static final String SOLOPMT_RESPDETL = "SOLOPMT_RESPDETL";
	public static final String SOLOPMT_ALG = "SOLOPMT_ALG";
	public static final String SOLOPMT_RESPCODE = "SOLOPMT_RESPCODE";
	public static final String SOLOPMT_STATUS = "SOLOPMT_STATUS";
	public static final String SOLOPMT_PAID = "SOLOPMT_PAID";


	/**
	 * The MAC is computed over these values in this order, so adding, removing or reordering
	 * entries changes every form MAC. SOLOPMT_KEYVERS is not listed, so it never affects the form
	 * MAC.
	 */
	public static final String[] PAYMENT_FORM_MAC_PARAMETERS = {
			SOLOPMT_VERSION,
			SOLOPMT_STAMP,
			SOLOPMT_RCV_ID,
			SOLOPMT_AMOUNT,
			SOLOPMT_REF,
			SOLOPMT_DATE,
			SOLOPMT_CUR
	};

	/**
	 * Fields of the bank's return redirect that are hashed and compared against SOLOPMT_RETURN_MAC
	 * in readPaymentResult.
	 */
	public static final String[] PAYMENT_RETURN_MAC_PARAMETRES = {
			SOLOPMT_RETURN_VERSION,
			SOLOPMT_RETURN_STAMP,
			SOLOPMT_RETURN_REF,
			SOLOPMT_RETURN_PAID
	};

	/**
	 * Shared by checkPayment and getCheckForm, so both status-check paths hash the same fields in
	 * the same order.
	 */
	static final String[] PAYMENT_CHECK_MAC_PARAMETERS = {
			SOLOPMT_VERSION,
			SOLOPMT_TIMESTMP,
			SOLOPMT_RCV_ID,
			SOLOPMT_LANGUAGE,
			SOLOPMT_RESPTYPE,
			SOLOPMT_RESPDATA,
			SOLOPMT_RESPDETL,
			SOLOPMT_STAMP,
			SOLOPMT_REF,
			SOLOPMT_KEYVERS,
			SOLOPMT_ALG
	};

	static final String[] CHECK_RETURN_MAC_PARAMETERS = {
			SOLOPMT_VERSION,
			SOLOPMT_TIMESTMP,
			SOLOPMT_RCV_ID,
			SOLOPMT_RESPCODE,
			SOLOPMT_STAMP,
			SOLOPMT_RCV_ACCOUNT,
			SOLOPMT_REF,
			SOLOPMT_DATE,
			SOLOPMT_AMOUNT,
			SOLOPMT_CUR,
			SOLOPMT_PAID,
			SOLOPMT_STATUS,
			SOLOPMT_KEYVERS,
			SOLOPMT_ALG
	};

	/**
	 * Shared by all instances and appended to each check timestamp, so two checks made in the same
	 * second still send different timestamps. It is read and incremented only under the class lock
	 * in getCheckTimestamp.
	 */
	static int checkCounter = 0;

	/**
	 * Returns "&" whatever isLast is, and adds the check key to the hashed values, so every MAC in
	 * this class depends on getCheckKey().
	 */
	private ParameterTool parameterTool = new ParameterTool() {

		@Override
		public String getHashSeparator(boolean isLast) {
			return "&";
		}

		@Override
		public void addHashKey(List hashParameters) {
			hashParameters.add(getCheckKey());
		}
	};

	public NorwegianSoloPayment() {
	}

	/**
	 * Fills the parameter map with default merchant settings, which the setters below replace. The
	 * default key version equals PAYMENT_VERSION.
	 */
	public NorwegianSoloPayment(VatCategory vatCategory) {
		super("Nordea", null, vatCategory);
		HashMap<String,String> param = new HashMap<String, String>();
		param.put(CHECK_KEY, "LEHTI");
		param.put(SOLOPMT_RCV_ID, "12345678");
		param.put(SOLOPMT_DATE, "EXPRESS");
		param.put(SOLOPMT_LANGUAGE, "4");
		param.put(SOLOPMT_KEYVERS, PAYMENT_VERSION);
		param.put(SOLOPMT_RCV_NAME, "Testaajaa");
		param.put(SOLOPMT_RCV_ACCOUNT, "29501800000014");
		super.setParameters(param);
	}

	public String getPaymentId() {
		return paymentId;
	}

	/**
	 * The id is a constant, so a stored value is never applied; a mismatch is only logged. A null
	 * argument throws NullPointerException.
	 */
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
		return "NOR";
	}

	public String getDefaultName() {
		return "Nordea";
	}

	public TD getAdditionalLogos() {
		return null;
	}

	/**
	 * Returns "" rather than null when the parameter is absent, so callers can compare it without
	 * a null check.
	 */
	public String readReferenceNumber(HttpServletRequest req) {
		if (req.getParameter(SOLOPMT_RETURN_REF) != null) {
			return req.getParameter(SOLOPMT_RETURN_REF);
		} else {
			return "";
		}
	}

	public String readStamp(HttpServletRequest req) {
		if (req.getParameter(SOLOPMT_RETURN_STAMP) != null) {
			return req.getParameter(SOLOPMT_RETURN_STAMP);
		} else {
			return "";
		}
	}

	// SOLOPMT_STAMP Transaction ID
	public String getStamp(PaymentTransaction transaction) {
		// Because the stamp comes from the stored transaction time, not the current time, repeated
		// calls for one transaction give the same stamp, and this is what ties status checks to
		// the original payment.
		return formatStamp(transaction.getTime(), transaction);
	}

	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
		// The timestamp is followed by the transaction id, passed through
		// Utils.toFixedLengthString with width 6 and fill '0'.
		return getDateFormat().format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
	}

	synchronized String getCheckTimestamp() {
		// The class lock is needed because checkCounter is static; the method's own instance lock
		// would not stop two different instances from incrementing it at once.
		synchronized (NorwegianSoloPayment.class) {
			return getDateFormat().format(new Date()) + Utils.toFixedLengthString(checkCounter++, 4, '0', false);
		}
	}

	private DateFormat getDateFormat() {
		// A new SimpleDateFormat is made on each call because SimpleDateFormat is not thread-safe
		// and cannot be shared.
		return new SimpleDateFormat(TIMESTAMP_FORMAT);
	}

	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
		// With pattern "0.00" and separator ',', a total of 12.5 is sent as "12,50".
		DecimalFormat df = getDecimalFormat("0.00", ',');
		String separator = "";
		// Picks how the result parameter is joined to returnURL: "/pay" gets "?", "/pay?id=3" gets
		// "&", and a URL that already ends in "?" or "&" gets nothing.
		if (!this.returnURL.endsWith("?") && !this.returnURL.endsWith("&")) {
			separator = (this.returnURL.indexOf('?') == -1) ? "?" : "&";
		}
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put(SOLOPMT_VERSION, PAYMENT_VERSION);
		formParams.put(SOLOPMT_STAMP, getStamp(transaction));
		formParams.put(SOLOPMT_RCV_ID, getSOLOPMT_RCV_ID());
		formParams.put(SOLOPMT_RCV_ACCOUNT, getSOLOPMT_RCV_ACCOUNT());
		formParams.put(SOLOPMT_RCV_NAME, getSOLOPMT_RCV_NAME());
		formParams.put(SOLOPMT_LANGUAGE, getSOLOPMT_LANGUAGE());
		formParams.put(SOLOPMT_AMOUNT, df.format(transaction.getTotalCost()));
		formParams.put(SOLOPMT_REF, transaction.getReference());
		formParams.put(SOLOPMT_DATE, getSOLOPMT_DATE());
		// The result values 0, 2 and 1 mark return, cancel and reject; readPaymentResult reads
		// them back from the "result" parameter.
		formParams.put(SOLOPMT_RETURN, returnURL + separator + "result=" + 0);
		formParams.put(SOLOPMT_CANCEL, returnURL + separator + "result=" + 2);
		formParams.put(SOLOPMT_REJECT, returnURL + separator + "result=" + 1);
		formParams.put(SOLOPMT_CONFIRM, "YES");
		formParams.put(SOLOPMT_CUR, transaction.getCurrencyCode());
		// needs to be after others
		formParams.put(SOLOPMT_MAC, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS));
		// Added after the MAC, and absent from PAYMENT_FORM_MAC_PARAMETERS, so it is sent but not
		// hashed.
		formParams.put(SOLOPMT_KEYVERS, getSOLOPMT_KEYVERS());

		// The "_top" target makes the bank page replace the whole window rather than a frame. The
		// UTF-8 accept-charset matches getContentTypeEncoding.
		Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");
		parameterTool.addHiddenFields(formParams, form);
		return form;
	}

	/**
	 * Outcomes: no "result" parameter gives ORDER_FAILED, and a missing MAC gives
	 * FAILED_RETURN_MAC. A MAC that does not match gives ORDER_CANCELLED when result is the cancel
	 * code, otherwise FAILED_RETURN_MAC. A matching MAC returns the parsed result, except that an
	 * accepted result without SOLOPMT-RETURN-PAID gives FAILED_RETURN_MAC. MACs are compared
	 * without regard to case, and a non-numeric result throws NumberFormatException.
	 */
	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {

		String resultStr = req.getParameter("result");
		if (resultStr != null) {
			String expectedMac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETRES);
			String mac = req.getParameter(SOLOPMT_RETURN_MAC);

			if (mac != null && !mac.toUpperCase().equals(expectedMac.toUpperCase())) {
				if (Integer.parseInt(resultStr) == ORDER_CANCELLED) {
					return ORDER_CANCELLED;
				} else {
					return FAILED_RETURN_MAC;
				}
			} else if (mac == null) {
				return FAILED_RETURN_MAC;
			} else {
				int result = Integer.parseInt(resultStr);
				String paid = req.getParameter(SOLOPMT_RETURN_PAID);
				if (result == ORDER_ACCEPTED && (paid == null || paid.length() == 0)) {
					return FAILED_RETURN_MAC;
				}
				return result;
			}
		}
		return ORDER_FAILED;
	}

	/**
	 * Server-to-server status query. It builds and hashes the request, URL-encodes it as UTF-8,
	 * sends it to the check URL, parses the XML reply and maps it with getCheckResult. It sends
	 * version "0001" rather than PAYMENT_VERSION and asks for an "xml" reply.
	 */
	public PaymentCheckResult checkPayment(PaymentTransaction transaction) throws PaymentException {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(SOLOPMT_VERSION, "0001");
		data.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
		data.put(SOLOPMT_RCV_ID, getSOLOPMT_RCV_ID());
		data.put(SOLOPMT_LANGUAGE, getSOLOPMT_LANGUAGE());
		data.put(SOLOPMT_RESPTYPE, "xml");
		data.put(SOLOPMT_RESPDETL, "Y");
		data.put(SOLOPMT_STAMP, getStamp(transaction));
		data.put(SOLOPMT_KEYVERS, getSOLOPMT_KEYVERS());
		data.put(SOLOPMT_ALG, PAYMENT_ALG);
		// needs to be after others
		data.put(SOLOPMT_MAC, parameterTool.getMD5Hash(data, PAYMENT_CHECK_MAC_PARAMETERS));

		URL url = null;

		String parameters = null;

		try {
			url = new URL(providerUrl(PAYMENT_CHECK_URL));
		} catch (MalformedURLException mue) {
			throw new PaymentException(mue);
		}
		try {
			parameters = parameterTool.getUrlParameters(data, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			throw new PaymentException("Payment charset 'UTF-8' is not supported!!", uee);
		}

		NordeaRefundAndCheckResponse response = null;
		InputStream input = null;
		try {
			// I/O failures in sending or reading are wrapped as PaymentException. Parse failures
			// come out of readCheckXML as RuntimeException instead.
			input = makeConnectionAndReceive(url, parameters);
			response = readCheckXML(input);
		} catch (IOException e) {
			throw new PaymentException(e);
		} finally {
			// The stream is closed in finally even when parsing fails; an error while closing is
			// ignored so it cannot hide the earlier outcome.
			if (input != null) {
				try {
					input.close();
				} catch (IOException toughLuck) {}
			}
		}
		return getCheckResult(response, transaction);
	}
	
	/**
	 * Loads the mapping resource found next to NordeaRefundAndCheckResponse again on every call,
	 * and closes its stream in finally.
	 */
	private static Map readMappings() throws IOException, UnmarshallingException {
		InputStream s = NordeaRefundAndCheckResponse.class.getResourceAsStream("solocheckresponseMapping.xml");
		try {
			Map xmlMapping = MappingLoader.loadMappings(s);
			return xmlMapping;
		} finally {
			s.close();
		}
	}

	/**
	 * Reads the whole reply into a string, using the platform default charset because the reader
	 * is given none, then unmarshals it and keeps the first object. Any exception, including an
	 * empty result list, is rethrown as RuntimeException.
	 */
	private NordeaRefundAndCheckResponse readCheckXML(InputStream input) {
		
		Object result = null;
		try {			
			StringBuffer strB = new StringBuffer();
			InputStreamReader reader = new InputStreamReader(input);
			int c;
			while ((c = reader.read()) != -1) {
				strB.append((char) c);
			}
			
			String str = strB.toString();
			StringReader strReader = new StringReader(str);
			
			Map xmlMapping = readMappings();
			Unmarshaller u = new Unmarshaller(xmlMapping);
			ListObjectSink theKitchenSink = new ListObjectSink();
			u.unmarshal(strReader, theKitchenSink);
			result = theKitchenSink.getList().get(0);
		} catch (Exception ioe) {
			throw new RuntimeException("Problem reading object.", ioe);
		}		
		return (NordeaRefundAndCheckResponse)result;
	}

	/**
	 * The MAC is checked before the response code is read, so a forged "OK" gives
	 * FAILED_RETURN_MAC. Code matching is exact and case-sensitive: "Notfound", "error" and "OK".
	 */
	private PaymentCheckResult getCheckResult(NordeaRefundAndCheckResponse response, PaymentTransaction transaction) {

		if (response == null || response.getSolopmtRespcode() == null) {
			return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
		} else {
			if (!response.isMacOk(getCheckKey())) {
				return new PaymentCheckResult(PaymentCheckResult.Code.FAILED_RETURN_MAC);
			}
			if (response.getSolopmtRespcode().equals("Notfound")) {
				return new PaymentCheckResult(PaymentCheckResult.Code.PAYMENT_NOT_FOUND);
			} else if (response.getSolopmtRespcode().equals("error")) {
				return new PaymentCheckResult(PaymentCheckResult.Code.BANK_ERROR);
			} else if (response.getSolopmtRespcode().equals("OK")) {
				int respAmount = 0;
				if (response.getSolopmtAmount() == null) {
					logger.error("Response code is OK, but SOLOPMT_AMOUNT is missing in payment check response!");
					return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
				}
				try {
					// The amount is read in hundredths, so "1250" gives 12.5 in the result; a
					// missing or non-integer amount gives FAILED.
					respAmount = new Integer(response.getSolopmtAmount()).intValue();
				} catch (NumberFormatException nfe) {
					logger.error("Invalid SOLOPMT_AMOUNT (" + response.getSolopmtAmount() + ") in payment check response!");
					return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
				}
				return new PaymentCheckResult(PaymentCheckResult.Code.OK, respAmount / 100.00);


			} else {
				logger.error("Unknown SOLOPMT_RESPCODE in payment check response:" + response.getSolopmtRespcode());
				return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
			}
		}
	}

	/**
	 * Browser-based form of the status check: an "html" reply, with returnUrl sent as
	 * SOLOPMT_RESPDATA for the bank to send the browser back to. Its charset comes from
	 * WorkspaceDefaults, unlike the payment form's fixed UTF-8.
	 */
	public Form getCheckForm(PaymentTransaction transaction, String returnUrl) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(SOLOPMT_VERSION, "0001");
		data.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
		data.put(SOLOPMT_RCV_ID, getSOLOPMT_RCV_ID());
		data.put(SOLOPMT_LANGUAGE, getSOLOPMT_LANGUAGE());
		data.put(SOLOPMT_RESPTYPE, "html");
		data.put(SOLOPMT_RESPDATA, returnUrl);
		data.put(SOLOPMT_RESPDETL, "Y");
		data.put(SOLOPMT_STAMP, getStamp(transaction));
		data.put(SOLOPMT_KEYVERS, getSOLOPMT_KEYVERS());
		data.put(SOLOPMT_ALG, PAYMENT_ALG);
		// needs to be after others
		data.put(SOLOPMT_MAC, parameterTool.getMD5Hash(data, PAYMENT_CHECK_MAC_PARAMETERS));

		Form checkForm = new Form(providerUrl(PAYMENT_CHECK_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
		parameterTool.addHiddenFields(data, checkForm);
		return checkForm;
	}

	/**
	 * Builds the response from the returned request parameters and applies the same rules as the
	 * server-to-server check.
	 */
	public PaymentCheckResult readCheckFormResponse(HttpServletRequest req, PaymentTransaction transaction) throws Exception {
		NordeaRefundAndCheckResponse response = new NordeaRefundAndCheckResponse(req);
		return getCheckResult(response, transaction);
	}

	public Long getTransactionId(HttpServletRequest req) {
		// Always returns null, so no transaction id is read from the request here.
		return null;
	}

	public boolean supportsCurrency(Currency curr) {
		// Compares Currency objects by reference, not by currency code.
		return (curr == NOK);
	}

	public Currency[] getSupportedCurrencies() {
		return new Currency[] { NOK };
	}

	public String getSOLOPMT_RCV_ACCOUNT() {
		return getParameters().get(SOLOPMT_RCV_ACCOUNT);
	}

	/**
	 * This setter and the others like it remove the key when given null or "", so the matching
	 * getter then returns null.
	 */
	public void setSOLOPMT_RCV_ACCOUNT(String solopmt_rcv_account) {
		if (solopmt_rcv_account != null && !solopmt_rcv_account.equals("")) {
			getParameters().put(SOLOPMT_RCV_ACCOUNT, solopmt_rcv_account);
		} else {
			getParameters().remove(SOLOPMT_RCV_ACCOUNT);
		}
	}

	public String getSOLOPMT_RCV_ID() {
		return getParameters().get(SOLOPMT_RCV_ID);
	}

	public void setSOLOPMT_RCV_ID(String solopmt_rcv_id) {
		if (solopmt_rcv_id != null && !solopmt_rcv_id.equals("")) {
			getParameters().put(SOLOPMT_RCV_ID, solopmt_rcv_id);
		} else {
			getParameters().remove(SOLOPMT_RCV_ID);
		}
	}

	public String getSOLOPMT_RCV_NAME() {
		return getParameters().get(SOLOPMT_RCV_NAME);
	}

	public void setSOLOPMT_RCV_NAME(String solopmt_rcv_name) {
		if (solopmt_rcv_name != null && !solopmt_rcv_name.equals("")) {
			getParameters().put(SOLOPMT_RCV_NAME, solopmt_rcv_name);
		} else {
			getParameters().remove(SOLOPMT_RCV_NAME);
		}
	}

	public String getSOLOPMT_KEYVERS() {
		return getParameters().get(SOLOPMT_KEYVERS);
	}

	public void setSOLOPMT_KEYVERS(String solopmt_keyvers) {
		if (solopmt_keyvers != null && !solopmt_keyvers.equals("")) {
			getParameters().put(SOLOPMT_KEYVERS, solopmt_keyvers);
		} else {
			getParameters().remove(SOLOPMT_KEYVERS);
		}
	}

	public String getSOLOPMT_LANGUAGE() {
		return getParameters().get(SOLOPMT_LANGUAGE);
	}

	public void setSOLOPMT_LANGUAGE(String solopmt_language) {
		// Unlike the other setters, stores the value as given, with no removal for null or "".
		getParameters().put(SOLOPMT_LANGUAGE, solopmt_language);
	}

	/**
	 * The key used by parameterTool for outgoing MACs and by isMacOk for replies, so changing it
	 * affects both sending and checking.
	 */
	public String getCheckKey() {
		return getParameters().get(CHECK_KEY);
	}

	public void setCheckKey(String check_key) {
		if (check_key != null && !check_key.equals("")) {
			getParameters().put(CHECK_KEY, check_key);
		} else {
			getParameters().remove(CHECK_KEY);
		}
	}

	public String getSOLOPMT_DATE() {
		return getParameters().get(SOLOPMT_DATE);
	}

	public void setSOLOPMT_DATE(String solopmt_date) {
		if (solopmt_date != null && !solopmt_date.equals("")) {
			getParameters().put(SOLOPMT_DATE, solopmt_date);
		} else {
			getParameters().remove(SOLOPMT_DATE);
		}
	}

	public boolean isOnlinePayment() {
		return true;
	}

	public String getContentTypeEncoding() {
		return "UTF-8";
	}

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
