/*
 * Builds the bank's POST payment form for one transaction and checks the signed return request
 * that the bank sends back to the shop. getPaymentForm fills a map of request fields from the
 * merchant settings held in the inherited parameter map. It signs a fixed subset of those fields
 * with an MD5 MAC through the anonymous ParameterTool, then renders every field as a hidden input.
 * The return URL carries a result code, and readPaymentResult accepts that code only after
 * recomputing the MAC over the returned fields. The stamp built here goes out as AAB_STAMP and
 * comes back as AAB-RETURN-STAMP, which readStamp reads.
 */
package jalnotia.sse.payment;

import java.text.DateFormat;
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
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

public class TapiolaPayment extends Payment {

	private static Logger logger = Logger.getLogger(TapiolaPayment.class);

	/**
	 * Pattern for the stamp prefix: month, day, hour and minute, with no year or seconds, so 5
	 * March at 14:07 gives "03051407".
	 */
	private static final String TIMESTAMP_FORMAT = "MMddHHmm";

	public static final String paymentId = "tapiola";

	public static final String PAYMENT_URL = "https://pankki.tapiola.fi/tap_bv/ebank/auth/initLogin.do";

	public static final String PAYMENT_BUTTON = "oma_ja_tapiola.gif";

	// Payment form parameters

	public static final String PAYMENT_VERSION = "0002";

	public static final String AAB_VERSION = "AAB_VERSION";

	public static final String AAB_STAMP = "AAB_STAMP";

	public static final String AAB_RCV_ID = "AAB_RCV_ID";

	public static final String AAB_RCV_ACCOUNT = "AAB_RCV_ACCOUNT";

	public static final String AAB_RCV_NAME = "AAB_RCV_NAME";

	public static final String AAB_LANGUAGE = "AAB_LANGUAGE";

	public static final String AAB_AMOUNT = "AAB_AMOUNT";

	public static final String AAB_REF = "AAB_REF";

	public static final String AAB_DATE = "AAB_DATE";

	public static final String AAB_MSG = "AAB_MSG";

	public static final String AAB_RETURN = "AAB_RETURN";

	public static final String AAB_CANCEL = "AAB_CANCEL";

	public static final String AAB_REJECT = "AAB_REJECT";

	public static final String AAB_MAC = "AAB_MAC";

	public static final String AAB_CONFIRM = "AAB_CONFIRM";

	public static final String AAB_KEYVERS = "AAB_KEYVERS";

	public static final String AAB_CUR = "AAB_CUR";

	public static final String BV_USEBV_COOKIE = "BV_UseBVCookie";

	// Payment return

	public static final String AAB_RETURN_VERSION = "AAB-RETURN-VERSION";

	public static final String AAB_RETURN_STAMP = "AAB-RETURN-STAMP";

	public static final String AAB_RETURN_REF = "AAB-RETURN-REF";

	public static final String AAB_RETURN_PAID = "AAB-RETURN-PAID";
	
	public static final String AAB_RETURN_MAC = "AAB-RETURN-MAC";


	// Payment form MAC parameters in hash order (the check key is appended by the parameter tool)

	public static final String[] PAYMENT_FORM_MAC_PARAMETERS = {
			AAB_VERSION, AAB_STAMP, AAB_RCV_ID, AAB_AMOUNT, AAB_REF, AAB_DATE, AAB_CUR
	};

	// Payment return MAC parameters in hash order

	public static final String[] PAYMENT_RETURN_MAC_PARAMETERS = {
			AAB_RETURN_VERSION, AAB_RETURN_STAMP, AAB_RETURN_REF, AAB_RETURN_PAID
	};

	// Payment module parameters

	public static final String RCV_ID = "rcvId";

	public static final String RCV_ACCOUNT = "rcvAccount";

	public static final String RCV_NAME = "rcvName";

	public static final String RCV_LANGUAGE = "rcvLanguage";

	public static final String RCV_KEYVERSION = "rcvKeyVersion";

	public static final String RCV_CHECK_KEY = "rcvCheckKey";

	// Constructor and payment module initialization

	private ParameterTool parameterTool = new ParameterTool() {

		// Joins hashed values with "&" whatever their position, for both the form MAC and the
		// return MAC.
		public String getHashSeparator(boolean last) {
			return "&";
		}

		// Appends the merchant check key after the listed fields, so the key is the last value
		// hashed; getPaymentForm never puts it into the form map.
		public void addHashKey(List hashParameters) {
			hashParameters.add(getRcvCheckKey());
		}
	};

	/**
	 * Sets no defaults, unlike the VAT category constructor, so the merchant values must come
	 * through the setters.
	 */
	public TapiolaPayment() {
		super();
	}

	public TapiolaPayment(VatCategory vatCategory) {
		super("Tapiola", "Tapiola Payment", vatCategory);

		// Set up default parameters

		HashMap<String, String> param = new HashMap<String , String>();

		// Defaults for a new module, each of which can be replaced through the matching setter;
		// language "1" is the code that convertLanguageFromPGtoBank produces for "fi".
		param.put(RCV_ACCOUNT, "363630-01652643");
		param.put(RCV_CHECK_KEY, "CHECK_KEY_PLACEHOLDER");
		param.put(RCV_ID, "MERCHANT_ID_PLACEHOLDER");
		param.put(RCV_KEYVERSION, "0002");
		param.put(RCV_LANGUAGE, "1");
		param.put(RCV_NAME, "Tapiola Merchant");

		setParameters(param);
	}

	// Payment module base information

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		// Only logs a mismatch; the id stays the constant, because getPaymentId reads no field.
		if (!paymentId.equals(getPaymentId())) {
			String msg = "The paymentId in database [ " + paymentId +
					" ] doesn't match with " + getPaymentId();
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
		return "Tapiola";
	}

	public TD getAdditionalLogos() {
		return null;
	}

	// Payment module methods

	public String readReferenceNumber(HttpServletRequest req) {
		// Returns an empty string, not null, when the bank sent no reference; readStamp follows
		// the same rule.
		if (req.getParameter(AAB_RETURN_REF) != null) {
			return req.getParameter(AAB_RETURN_REF);
		} else {
			return "";
		}
	}

	public String readStamp(HttpServletRequest req) {
		if (req.getParameter(AAB_RETURN_STAMP) != null) {
			return req.getParameter(AAB_RETURN_STAMP);
		} else {
			return "";
		}
	}

	/**
	 * The stamp is the 8-character time prefix followed by the transaction id passed through
	 * toFixedLengthString with length 7 and fill character '0'. formatStamp builds the same shape
	 * from a given time instead of the transaction's own time.
	 */
	public String getStamp(PaymentTransaction transaction) {
		return getDateFormat().format(transaction.getTime()) +
		Utils.toFixedLengthString(transaction.getId().toString(),7,'0', false);
	}

	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
		return getDateFormat().format(timeStamp) +
		Utils.toFixedLengthString(transaction.getId().toString(),7,'0', false);
	}

	/**
	 * Returns date format used in stamp
	 * @return the date format used in stamp
	 */
	private DateFormat getDateFormat() {
		// Creates a new formatter on each call, because SimpleDateFormat is not thread-safe and is
		// not shared here.
		return new SimpleDateFormat(TIMESTAMP_FORMAT);
	}

	/**
	 * Reads no transaction id from the request; readStamp and readReferenceNumber supply the
	 * identifying values instead.
	 */
	public Long getTransactionId(HttpServletRequest req) {
		return null;
	}

	public Form getPaymentForm(PaymentTransaction transaction) 
	throws PaymentException {
		// Formats the amount with a comma decimal mark and two places, so 12.5 becomes "12,50".
		DecimalFormat df = getDecimalFormat("0.00", ',');
		String separator = "";
		if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) 
			separator = (returnURL.indexOf('?') == -1) ? "?" : "&";

		// Sets the language before it is copied into AAB_LANGUAGE, so the field holds the module
		// default rather than null; this also changes the transaction object.
		if (transaction.getLanguage() == null) {
			transaction.setLanguage(getDefaultLanguage());
		}

		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put(AAB_VERSION, PAYMENT_VERSION);
		formParams.put(AAB_STAMP, getStamp(transaction));
		formParams.put(AAB_RCV_ID, getRcvId());
		formParams.put(AAB_RCV_ACCOUNT, getRcvAccount());
		formParams.put(AAB_RCV_NAME, getRcvName());
		formParams.put(AAB_LANGUAGE, transaction.getLanguage());
		formParams.put(AAB_AMOUNT, df.format(transaction.getTotalCost()));
		formParams.put(AAB_REF, transaction.getReference());
		formParams.put(AAB_DATE, "EXPRESS");
		// The result value tells readPaymentResult which link the bank followed: 0 for return, 2
		// for cancel, 1 for reject.
		formParams.put(AAB_RETURN, returnURL + separator + "result=" + 0);
		formParams.put(AAB_CANCEL, returnURL + separator + "result=" + 2);
		formParams.put(AAB_REJECT, returnURL + separator + "result=" + 1);
		formParams.put(AAB_CUR, transaction.getCurrencyCode());
		// The MAC is computed here, after every field named in PAYMENT_FORM_MAC_PARAMETERS has
		// been put. The three fields added below are sent but not signed, so moving any of these
		// puts across this line changes the signature.
		formParams.put(AAB_MAC, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS).toUpperCase());
		formParams.put(AAB_CONFIRM, "YES");
		formParams.put(AAB_KEYVERS, getRcvKeyVersion());
		formParams.put(BV_USEBV_COOKIE, "no");

		Form form =
			new Form(providerUrl(PAYMENT_URL), "POST",
					"application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");
		// Every map entry becomes a hidden input, including the MAC.
		parameterTool.addHiddenFields(formParams, form);
		return form;
	}

	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws
	PaymentException {
		// The result comes from the query string that getPaymentForm added; if it is missing, the
		// method returns the same code as for a bad MAC.
		String resultStr = req.getParameter("result");
		if (resultStr != null) {
			// Recomputes the MAC from the four returned fields in hash order plus the check key.
			// The comparison ignores case. The result value itself is not covered by the MAC.
			String expectedMac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
			String mac = req.getParameter(AAB_RETURN_MAC);

			if (mac != null && mac.toUpperCase().equals(expectedMac.toUpperCase())) {
				// A result that is not numeric throws NumberFormatException here instead of
				// returning a failure code.
				int result = Integer.parseInt(resultStr);
				// An accepted result also needs a non-empty paid code. Cancel and reject results
				// pass through unchanged once the MAC matches.
				if (result == ORDER_ACCEPTED) {
					// A completed payment carries the paid code covered by the return MAC
					String paid = req.getParameter(AAB_RETURN_PAID);
					if (paid == null || paid.equals("")) {
						return FAILED_RETURN_MAC;
					}
				}
				return result;
			} else {
				return FAILED_RETURN_MAC;
			}
		} else {
			return FAILED_RETURN_MAC;
		}
	}

	public Currency[] getSupportedCurrencies() {
		return new Currency[] { EURO };
	}

	// Payment module parameters

	public void setRcvId(String id) {
		// Null or empty removes the entry instead of storing "", so the getter then returns null;
		// each setter below follows the same rule.
		if (id == null || id.equals("")) {
			getParameters().remove(RCV_ID);
		} else {
			getParameters().put(RCV_ID, id);
		}
	}

	public String getRcvId() {
		return getParameters().get(RCV_ID);
	}

	public void setRcvAccount(String account) {
		if (account == null || account.equals("")) {
			getParameters().remove(RCV_ACCOUNT);
		} else {
			getParameters().put(RCV_ACCOUNT, account);
		}
	}

	public String getRcvAccount() {
		return getParameters().get(RCV_ACCOUNT);
	}

	public void setRcvName(String name) {
		if (name == null || name.equals("")) {
			getParameters().remove(RCV_NAME);
		} else {
			getParameters().put(RCV_NAME, name);
		}
	}

	public String getRcvName() {
		return getParameters().get(RCV_NAME);
	}

	public void setRcvLanguage(String language) {
		if (language == null || language.equals("")) {
			getParameters().remove(RCV_LANGUAGE);
		} else {
			getParameters().put(RCV_LANGUAGE, language);
		}
	}

	public String getRcvLanguage() {
		return getParameters().get(RCV_LANGUAGE);
	}

	public void setRcvKeyVersion(String version) {
		if (version == null || version.equals("")) {
			getParameters().remove(RCV_KEYVERSION);
		} else {
			getParameters().put(RCV_KEYVERSION, version);
		}
	}

	public String getRcvKeyVersion() {
		return getParameters().get(RCV_KEYVERSION);
	}

	/**
	 * The check key enters only the MAC, through addHashKey, and is never placed in the form.
	 */
	public void setRcvCheckKey(String key) {
		if (key == null || key.equals("")) {
			getParameters().remove(RCV_CHECK_KEY);
		} else {
			getParameters().put(RCV_CHECK_KEY, key);
		}
	}

	public String getRcvCheckKey() {
		return getParameters().get(RCV_CHECK_KEY);
	}

	public boolean isOnlinePayment() {
		return true;
	}

	public String getContentTypeEncoding() {
		return "UTF-8";
	}

	public String[] getSupportedLanguages() {
		return new String[] { "fi", "sv" };
	}

	/**
	 * Maps "fi" to "1" and "sv" to "2", ignoring case; any other code falls back to the stored
	 * RCV_LANGUAGE value.
	 */
	public String convertLanguageFromPGtoBank(String lang) {
		if (lang.equalsIgnoreCase("fi")) {
			lang = "1";
			return lang;
		} else if (lang.equalsIgnoreCase("sv")) {
			lang = "2";
			return lang;
		} else {
			return getDefaultLanguage();
		}
	}

	/**
	 * Returns the bank's numeric language code as stored, so getPaymentForm can put it straight
	 * into AAB_LANGUAGE.
	 */
	public String getDefaultLanguage() {
		return getParameters().get(RCV_LANGUAGE);
	}
}
