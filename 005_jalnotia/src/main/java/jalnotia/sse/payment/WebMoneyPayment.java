/*
 * Connects the shop's payment flow to an external payment service: it builds a POST form of hidden
 * fields describing a transaction, then checks the service's callback against that same
 * transaction. Settings (payee purse, simulation mode, secret key, test mode) live in the
 * inherited parameter map. The setters here write them, and form building and callback checking
 * read them back. The payment number sent in the form is rebuilt from the transaction when the
 * callback hash is recomputed, so both steps must see the same transaction time and id.
 */
package jalnotia.sse.payment;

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

public class WebMoneyPayment extends Payment {
	private static Logger logger = Logger.getLogger(WebMoneyPayment.class);

	public static final String paymentId = "webmoney";
	public static final String PAYMENT_URL = "https://merchant.wmtransfer.com/lmi/payment.asp";
	public static final String LMI_RESULT_URL = "LMI_RESULT_URL";
	public static final String LMI_SUCCESS_URL = "LMI_SUCCESS_URL";
	public static final String LMI_FAIL_URL = "LMI_FAIL_URL";
	
	public static final String LMI_SUCCESS_METHOD = "LMI_SUCCESS_METHOD";
	public static final String LMI_FAIL_METHOD = "LMI_FAIL_METHOD";
	
	private static final String ON = "1";
	private static final String OFF = "0";
	public static final String VAR_TEST_MODE = "testMode";
	
	public static final String PAYMENT_BUTTON="";
	
	public static final String LMI_PAYEE_PURSE = "LMI_PAYEE_PURSE";
	public static final String LMI_PAYMENT_AMOUNT = "LMI_PAYMENT_AMOUNT";
	public static final String LMI_PAYMENT_NO="LMI_PAYMENT_NO";
	public static final String LMI_PAYMENT_DESC="LMI_PAYMENT_DESC";
	public static final String LMI_SIM_MODE="LMI_SIM_MODE";
	public static final String LMI_PREREQUEST="LMI_PREREQUEST";
	public static final String LMI_MODE="LMI_MODE";
	public static final String LMI_SYS_INVS_NO="LMI_SYS_INVS_NO";
	public static final String LMI_SYS_TRANS_NO="LMI_SYS_TRANS_NO";
	
	public static final String LMI_PAYER_PURSE="LMI_PAYER_PURSE";
	public static final String LMI_PAYER_WM="LMI_PAYER_WM";
	
	public static final String LMI_HASH="LMI_HASH";
	public static final String LMI_SYS_TRANS_DATE="LMI_SYS_TRANS_DATE";
	public static final String LMI_SECRET_KEY="LMI_SECRET_KEY";
	
	public static final String REFERENCE_NUMBER = "REFERENCE_NUMBER";
	public static final String TIMESTAMP = "TIMESTAMP";
	
	/**
	 * SimpleDateFormat is not thread-safe, so formatStamp formats with a clone per call and never
	 * with this shared instance.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	
	/**
	 * Supplies an empty hash separator and adds no key entry. Within this class the instance is
	 * used only to write hidden form fields.
	 */
	private ParameterTool parameterTool = new ParameterTool() {
		@Override
		public String getHashSeparator(boolean isLast) { return ""; }
		@Override
		public void addHashKey(List hashParameters) {
		}		
	};	
		
	public WebMoneyPayment() { }

	/**
	 * Hands the base class a fresh map holding only the test-mode flag, switched on, so a new
	 * instance starts in test mode.
	 */
	public WebMoneyPayment(VatCategory vatCategory) {
		super("WebMoney", "WebMoney", vatCategory);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(VAR_TEST_MODE, ON);
		super.setParameters(param);	
	}

	@Override
	public String getPaymentId() {
		return paymentId;
	}

	@Override
	public void setPaymentId(String paymentId) {
		// The id is fixed by the constant. A differing value from storage is only logged and never
		// kept.
		if (!paymentId.equals(getPaymentId())) {
			String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
			logger.warn(msg);
		}
	}

	@Override
	public String getButton() {
		return null;
	}

	@Override
	public String getType() {
		return "INTERNATIONAL";
	}

	@Override
	public String getDefaultName() {
		return "WebMoney";
	}

	@Override
	public TD getAdditionalLogos() {
		return null;
	}
	
	@Override
	public String readReferenceNumber(HttpServletRequest req) {
		// A missing parameter yields an empty string rather than null.
		if(req.getParameter(REFERENCE_NUMBER)!=null){
			return req.getParameter(REFERENCE_NUMBER);
		}
		else
			return "";
	}
	
	@Override
	public String readStamp(HttpServletRequest req) {
		if(req.getParameter(TIMESTAMP)!=null){
			return req.getParameter(TIMESTAMP);
		}
		else
			return "";
	}
	
	public String getStamp(PaymentTransaction transaction) {
		return formatStamp(transaction.getTime(), transaction);
	}
	
	@Override
	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
		// The stamp is fourteen digits of the time (year down to seconds), followed by the
		// transaction id passed through Utils.toFixedLengthString with length 6 and fill character
		// '0'.
		return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
	}
	
	@Override
	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
		
		DecimalFormat df = new DecimalFormat("0.00");
		
		String separator = "";
		
		// Adds nothing when the URL already ends in "?" or "&". Otherwise it adds "?" if there is
		// no query yet and "&" if there is. For example, "/pay" becomes "/pay?result=0" and
		// "/pay?a=1" becomes "/pay?a=1&result=0".
		if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {	
			separator = (returnURL.indexOf("?") == -1) ? "?" : "&";
		}
				
		HashMap<String, String> formParams = new HashMap<String, String>();
		
		formParams.put(LMI_PAYEE_PURSE, getLMI_PAYEE_PURSE());
		// The "0.00" pattern turns 12.5 into "12.50". The callback check compares the returned
		// amount to this same string, so both formats must stay alike.
		formParams.put(LMI_PAYMENT_AMOUNT, df.format(transaction.getTotalCost()));
		formParams.put(LMI_PAYMENT_NO, getStamp(transaction));
		formParams.put(LMI_PAYMENT_DESC, "Total: "+df.format(transaction.getTotalCost()));
		formParams.put(LMI_SIM_MODE, getLMI_SIM_MODE());
		
		// The result URL gets the bare return URL. The success URL adds result=0 and the fail URL
		// adds result=1.
		formParams.put(LMI_RESULT_URL, returnURL);
		
		formParams.put(LMI_SUCCESS_URL, returnURL + separator + "result=" + 0);
		formParams.put(LMI_FAIL_URL, returnURL + separator + "result=" + 1);
		
		formParams.put(REFERENCE_NUMBER, transaction.getReference());
					
		// Carries the same stamp as LMI_PAYMENT_NO, and readStamp reads it back from the request.
		formParams.put(TIMESTAMP, getStamp(transaction));
		
		Form form = new Form(providerUrl(PAYMENT_URL), "POST", 
				"application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");			
		parameterTool.addHiddenFields(formParams, form);
				
		return form;
	}

	@Override
	public int readPaymentResult(PaymentTransaction transaction,
								HttpServletRequest req, HttpServletResponse res)
								throws PaymentException {
		
		return getNotificationResult(transaction,req);
		
	}

	/**
	 * Returns ORDER_FAILED on an amount or purse mismatch or a wrong key, FAILED_RETURN_MAC on a
	 * hash mismatch, and ORDER_ACCEPTED otherwise.
	 */
	public int getNotificationResult(PaymentTransaction transaction,
			HttpServletRequest req) {
		
		DecimalFormat df = new DecimalFormat("0.00");
		
		String payeePurse = req.getParameter(LMI_PAYEE_PURSE);
		String amount = req.getParameter(LMI_PAYMENT_AMOUNT);
		
		String invs = req.getParameter(LMI_SYS_INVS_NO);
		
		String transactionNumber = req.getParameter(LMI_SYS_TRANS_NO);
		String transactionDate = req.getParameter(LMI_SYS_TRANS_DATE);
		
		String key = req.getParameter(LMI_SECRET_KEY);
		
		String payerPurse = req.getParameter(LMI_PAYER_PURSE);
		String payer = req.getParameter(LMI_PAYER_WM);
	
		String hash = req.getParameter(LMI_HASH);
		String controlCheckHash = null;
		
		int result=ORDER_FAILED;
		
		// Both checks are exact string comparisons. The amount must equal the transaction total in
		// "0.00" form, and the purse must equal the configured one.
		if(!df.format(transaction.getTotalCost()).equals(amount)||!payeePurse.equals(getLMI_PAYEE_PURSE())){
			return result;	
		}else{
			// When the callback carries a secret key, it must equal the configured key. In that
			// case controlCheckHash stays null.
			if(key!=null){
				if(!key.equals(getLMI_SECRET_KEY())){
					return ORDER_FAILED;
				}
			}else{
				// The fields are joined with no separators in this fixed order, and test mode
				// appears as "1" or "0". Reordering them changes the digest. A missing request
				// parameter enters the string as the text "null".
				controlCheckHash = MD5.getAsString(getLMI_PAYEE_PURSE() +
					df.format(transaction.getTotalCost())+
					getStamp(transaction)+
					(getTestMode() ? ON : OFF)+
					invs+
					transactionNumber+
					transactionDate+
					getLMI_SECRET_KEY()+
					payerPurse+
					payer);

			}

			// A matching secret key needs no hash
			if(controlCheckHash == null || controlCheckHash.equals(hash))
				return ORDER_ACCEPTED;
			else
				return FAILED_RETURN_MAC;//Invalid Hash
		}
	}
	
	public String getLMI_PAYEE_PURSE() {
		return getParameters().get(LMI_PAYEE_PURSE);
	}
	
	/**
	 * Null or empty removes the entry, so the getter then returns null. The other two setters
	 * follow the same rule.
	 */
	public void setLMI_PAYEE_PURSE(String lmi_payee_purse) {
		if (lmi_payee_purse == null || lmi_payee_purse.equals("")) {
			getParameters().remove(LMI_PAYEE_PURSE);
		} else {
			getParameters().put(LMI_PAYEE_PURSE, lmi_payee_purse);
		}
	}
		
	public String getLMI_SIM_MODE() {
		return getParameters().get(LMI_SIM_MODE);
	}
	
	public void setLMI_SIM_MODE(String lmi_sim_mode) {
		if (lmi_sim_mode == null || lmi_sim_mode.equals("")) {
			getParameters().remove(LMI_SIM_MODE);
		} else {
			getParameters().put(LMI_SIM_MODE, lmi_sim_mode);
		}
	}

	public String getLMI_SECRET_KEY() {
		return getParameters().get(LMI_SECRET_KEY);
	}
	
	public void setLMI_SECRET_KEY(String lmi_secret_key) {
		if (lmi_secret_key == null || lmi_secret_key.equals("")) {
			getParameters().remove(LMI_SECRET_KEY);
		} else {
			getParameters().put(LMI_SECRET_KEY, lmi_secret_key);
		}
	}
	
	
	/**
	 * Stored as "1" or "0". getTestMode compares against "1", and the callback hash uses the same
	 * digit.
	 */
	public void setTestMode(boolean testMode) {
		if (testMode) {			
			getParameters().put(VAR_TEST_MODE, ON);
		} else {
			getParameters().put(VAR_TEST_MODE, OFF);
		}
	}
	
	public boolean getTestMode() {
		if(getParameters().get(VAR_TEST_MODE).equals(ON)) {
			return true;
		} else {
			return false;
		}		
	}

	@Override
	public Long getTransactionId(HttpServletRequest req) {
		return null;
	}

	@Override
	public Currency[] getSupportedCurrencies() {
		return null;
	}

	@Override
	public boolean isOnlinePayment() {
		return true;
	}

	@Override
	public String getContentTypeEncoding() {
		return "UTF-8";
	}

	@Override
	public String[] getSupportedLanguages() {
		return null;
	}

	@Override
	public String convertLanguageFromPGtoBank(String lang) {
		return null;
	}

	@Override
	public String getDefaultLanguage() {
		return null;
	}
}
