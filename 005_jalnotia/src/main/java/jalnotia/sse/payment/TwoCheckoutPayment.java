/*
 * Builds the POST form that sends an order to a hosted card checkout page, and interprets the
 * signed redirect that comes back. getPaymentForm turns the transaction's order items into
 * numbered product fields and moves shipping items into a separate cost field. It then adds the
 * seller id, order id, total, language and return link from the module parameters. The form itself
 * is not signed. Instead, readPaymentResult rebuilds an MD5 digest from the secret word, seller
 * id, order number and total, and compares it with the returned key before reading the card
 * status. Demo mode, a stored parameter, changes both the form and the digest.
 */
package jalnotia.sse.payment;

import java.text.DecimalFormat;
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

import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.MD5;
import jalnotia.workspace.product.domain.VatCategory;

public class TwoCheckoutPayment extends Payment {

	private static Logger logger = Logger.getLogger(TwoCheckoutPayment.class);

	public static final String paymentId = "2checkout";

	public static final String PAYMENT_URL = "https://www.2checkout.com/2co/buyer/purchase";

	public static final String PAYMENT_BUTTON = "2co-sm.jpg";

	// Payment form parameters

	public static final String SECRET_WORD = "secret_word";

	public static final String SID = "sid";

	public static final String TOTAL = "total";

	public static final String CART_ORDER_ID = "cart_order_id";
	
	public static final String ID_TYPE = "id_type";
	
	public static final String C_PROD = "c_prod_";
	
	public static final String C_NAME = "c_name_";
	
	public static final String C_DESCRIPTION = "c_description_";
	
	public static final String C_PRICE = "c_price_";

	public static final String DEMO = "demo";

	public static final String FIXED = "fixed";

	public static final String LANG = "lang";

	public static final String X_RECEIPT_LINK_URL = "x_receipt_link_url";
	
	public static final String MERCHANT_ORDER_ID = "merchant_order_id";

	// Payment return

	public static final String ORDER_NUMBER = "order_number";

	public static final String CREDIT_CARD_PROCESSED = "credit_card_processed";

	public static final String KEY = "key";
	
	public static final String Y = "Y";
	
	public static final String K = "K";
	
	public static final String VENDOR_PRODUCT_ID = "1";
	
	public static final String ASSIGNED_PRODUCT_ID = "2";

	// Payment module initialization

	private ParameterTool parameterTool = new ParameterTool() {

		// No separator and no hash key: this tool only writes hidden fields here, while
		// readPaymentResult builds the return digest by hand.
		public String getHashSeparator(boolean last) {
			return null;
		}

		public void addHashKey(List hashParameters) {
		}
	};

	public TwoCheckoutPayment() {
		super();
	}

	public TwoCheckoutPayment(VatCategory vatCategory) {
		super("2Checkout.com", "2Checkout.com", vatCategory);

		// Set up default parameters

		HashMap<String, String> param = new HashMap<String, String> ();

		// New modules start in demo mode with English; setDemo(false) removes the flag.
		param.put(DEMO, "Y");
		param.put(LANG, "en");

		setParameters(param);
	}

	// Payment module base information

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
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
		return "INTERNATIONAL";
	}

	public String getDefaultName() {
		return "2Checkout.com";
	}

	public TD getAdditionalLogos() {
		return null;
	}

	// Payment module methods
	
	public String readReferenceNumber(HttpServletRequest req) {
			// Reads no reference, stamp or transaction id from the return; these methods all
			// return null.
			return null;
	}

	public String readStamp(HttpServletRequest req) {
		return null;
	}

	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
		return null;
	}

	public Long getTransactionId(HttpServletRequest req) {
		return null;
	}

	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
		DecimalFormat df = getDecimalFormat("0.00", '.');

		List items = transaction.getItems();
		int index = 1;

		if (transaction.getLanguage() == null) transaction.setLanguage(getDefaultLanguage());

		HashMap<String, String> formParams = new HashMap<String, String>();


		// id_type and fixed are sent on every order; demo is added only while the demo parameter
		// is "Y".
		formParams.put(ID_TYPE, VENDOR_PRODUCT_ID);

		if (getDemo()) formParams.put(DEMO, Y);
		
		formParams.put(FIXED, Y);
		
		if(items != null) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				OrderItem item = (OrderItem) it.next();
				
				// Items named "Shipping method:..." become sh_cost and do not advance the index,
				// so product fields stay numbered without gaps. For example, [Book, Shipping
				// method: Post, Pen] gives c_name_1 Book, c_name_2 Pen and sh_cost. With several
				// shipping items, the last price wins.
				if (!item.getName().startsWith("Shipping method:")) {
					// A null product code is sent as an empty string.
					formParams.put(C_PROD + index, item.getCode() == null ? "" : item.getCode());
					formParams.put(C_NAME + index, item.getName());
					formParams.put(C_DESCRIPTION + index, item.getName() + " Description");
					formParams.put(C_PRICE + index, df.format(item.getPrice()));
					index++;
				} else {
					formParams.put("sh_cost", df.format(item.getPrice()));
				}
			}
		}

		formParams.put(SID, getSid());
		// The same order id is sent under two field names.
		formParams.put(CART_ORDER_ID, transaction.getOrderId());
		formParams.put(MERCHANT_ORDER_ID, transaction.getOrderId());
		// Formats with two decimals and a point, so 12.5 becomes "12.50".
		formParams.put(TOTAL, df.format(transaction.getTotalCost()));

		formParams.put(LANG, transaction.getLanguage());

		formParams.put(X_RECEIPT_LINK_URL, returnURL);

		Form form =
			new Form(providerUrl(PAYMENT_URL), "POST",
					"application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform");

		parameterTool.addHiddenFields(formParams, form);
		return form;
	}

	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {


		// A missing or empty key skips every check and ends as ORDER_FAILED.
		String returnHash = req.getParameter(KEY);
		String hash = "";


		if (returnHash != null && !returnHash.equals("")) {
			
			// Demo comes from this module's setting, not from the request.
			String demo = "";
			if(!getDemo()) {
				demo = "N";
			} else {
				demo = Y;
			}
			
			// Demo orders are hashed with order number 1
			if(demo.equals("Y")) {
				// In demo mode the literal 1 stands in for the order number. For example, secret
				// "abc", sid "123" and total "9.99" hash the string "abc12319.99".
				hash = getSecretWord() + req.getParameter(SID) + 1 + req.getParameter(TOTAL);
			} else {
				hash = getSecretWord() + req.getParameter(SID) + req.getParameter(ORDER_NUMBER) + req.getParameter(TOTAL);
			}
				
			// The digest is upper-cased and compared with equals, so the returned key must be
			// upper case to match.
			String expectedHash = MD5.getAsString(hash).toUpperCase();

			if (!returnHash.equals(expectedHash)) {
				// MD5 Signature mismatch
				logger.info("RETURN MAC FAILED returned mac: " + returnHash);
				return FAILED_RETURN_MAC;
			}
			
			// K gives ORDER_PENDING and Y gives ORDER_ACCEPTED; any other status falls through to
			// ORDER_FAILED below.
			if(req.getParameter(CREDIT_CARD_PROCESSED).equals(K)) {
				// Payment pending
				return ORDER_PENDING;
			} else if (req.getParameter(CREDIT_CARD_PROCESSED).equals(Y)) {
				// Payment complete
				return ORDER_ACCEPTED;
			}
		}

		logger.info("PAYMENT FAILED - no MD5 was returned!");
		return ORDER_FAILED;
	}

	public Currency[] getSupportedCurrencies() {
		// Nine currencies, all passed through unchanged; the form itself sends no currency field.
		return new Currency[] { EURO, NOK, SEK, USD, GBP, JPY, AUD, DKK, CAD };
	}

	// Payment module parameters

	public String getSid() {
		return getParameters().get(SID);
	}

	public void setSid(String sid) {
		if (sid == null || sid.equals("")) {
			getParameters().remove(SID);
		} else {
			getParameters().put(SID, sid);
		}
	}

	public String getSecretWord() {
		return getParameters().get(SECRET_WORD);
	}

	public void setSecretWord(String secretWord) {
		if (secretWord == null || secretWord.equals("")) {
			getParameters().remove(SECRET_WORD);
		} else {
			getParameters().put(SECRET_WORD, secretWord);
		}
	}

	public String getLang() {
		return getParameters().get(LANG);
	}

	public void setLang(String lang) {
		// Unlike the other setters, this stores the value as given, including null or empty.
		getParameters().put(LANG, lang);
	}

	/**
	 * Demo is on only when the stored value is exactly "Y".
	 */
	public boolean getDemo() {
		return getParameters().get(DEMO) != null && getParameters().get(DEMO).equals(Y);
	}

	public void setDemo(boolean demo) {
		if (demo) {
			getParameters().put(DEMO, Y);
		} else {
			getParameters().remove(DEMO);
		}
	}

	public boolean isOnlinePayment() {
		return true;
	}

	public String getContentTypeEncoding() {
		return "UTF-8";
	}

	public String[] getSupportedLanguages() {
		return new String[] { "en", "es" };
	}
	
	public String getDefaultLanguage() {
		return getParameters().get(LANG);
	}

	/**
	 * Maps "en" to "en" and "es" to "sp", ignoring case; any other code falls back to the stored
	 * LANG value.
	 */
	public String convertLanguageFromPGtoBank(String lang) {
		if (lang.equalsIgnoreCase("en")) {
			lang = "en";
			return lang;
		} else if (lang.equalsIgnoreCase("es")) {
			lang = "sp";
			return lang;
		} else {
			return getDefaultLanguage();
		}
	}

}
