/*
 * Builds the Ålandsbanken e-payment form and checks the bank's answer when it returns.
 * getPaymentForm collects the receiver settings stored by the constructor, plus transaction data,
 * into hidden POST fields. It signs them with an MD5-based MAC produced by the parameterTool.
 * readPaymentResult later recomputes the MAC over the return fields and passes on the result code
 * that was placed in the return URLs. The static dateFormat is shared by every instance, so each
 * use of it is guarded by a lock on that object.
 */
package jalnotia.sse.payment;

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

/**
 * Class implements Ålandsbanken e-payment.
 */
public class AlandsBankenPayment extends Payment {
    
    private static Logger logger = Logger.getLogger(AlandsBankenPayment.class);
	
	/**
	 * Returned by getPaymentId; setPaymentId compares stored ids against it.
	 */
	public static final String paymentId = "alandsbanken";
    public static final String PAYMENT_URL = "https://online.alandsbanken.fi/ebank/auth/initLogin.do";
    public static final String PAYMENT_VERSION = "0002";
    public static final String PAYMENT_BUTTON = "betalknapp.gif";

    // request parameter names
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
    
    /**
     * Key under which the shared secret sits in the parameter map; it is mixed into every MAC and
     * never sent as a form field.
     */
    public static final String CHECK_KEY = "CHECK_KEY";
    
    // return parameter names
    public static final String AAB_RETURN_VERSION = "AAB-RETURN-VERSION";
    public static final String AAB_RETURN_STAMP = "AAB-RETURN-STAMP";
    public static final String AAB_RETURN_REF = "AAB-RETURN-REF";
    public static final String AAB_RETURN_PAID = "AAB-RETURN-PAID";
    public static final String AAB_RETURN_MAC = "AAB-RETURN-MAC";
    
    // datetime format for stamping
    static SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmm");

    // Fields used for mac calculation during form submit.
    public static final String[] PAYMENT_FORM_MAC_PARAMETERS = {
        AAB_VERSION, AAB_STAMP, AAB_RCV_ID, AAB_AMOUNT, AAB_REF, AAB_DATE, AAB_CUR
    };

    // Fields used for mac calculation during on-line call-back.
    public static final String[] PAYMENT_RETURN_MAC_PARAMETERS = {
        AAB_RETURN_VERSION, AAB_RETURN_STAMP, AAB_RETURN_REF, AAB_RETURN_PAID
    };
	
	/**
     * Defines how mac is computed in payments that return a mac hash as a response.
     */
    private ParameterTool parameterTool = new ParameterTool () {

    	/**
    	 * Return separator between hash string values
    	 */
    	@Override
    	public String getHashSeparator(boolean isLast) {
            // The same separator is used whether or not the value is the last one.
            return "&";
    	}

    	/**
    	 * Additional key that must be added to end of mac string before
    	 * hash creation.
    	 */
    	@Override
    	public void addHashKey(List hashParameters) {
    		// Reads the secret from the enclosing payment's parameters at hash time, so a changed
    		// CHECK_KEY takes effect on the next form or return check.
    		Map parameters = AlandsBankenPayment.this.getParameters();
            hashParameters.add(parameters.get(CHECK_KEY));
    	}
    };

	/**
	 * Sets no parameters here.
	 */
	public AlandsBankenPayment() {
		
	}

    public AlandsBankenPayment(VatCategory vatCategory) {
        super("Ålandsbanken", "Ålandsbanken e-maksu", vatCategory);

        // Default receiver settings; AAB_LANGUAGE "1" also becomes the fallback in
        // getDefaultLanguage and convertLanguageFromPGtoBank.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(AAB_RCV_NAME, "Testaaja");
        params.put(AAB_RCV_ID, "AABESHOPID");
        params.put(CHECK_KEY, "CHECK_KEY_PLACEHOLDER"); // key
		params.put("ABB_RCV_ACCOUNT", "660100-1130855");
		params.put(AAB_RCV_ACCOUNT, "660100-1130855");
        params.put(AlandsBankenPayment.AAB_KEYVERS, "0001");
        params.put(AlandsBankenPayment.AAB_LANGUAGE, "1");
        
        super.setParameters(params);
	}	

    @Override
    public String getPaymentId() {
        return AlandsBankenPayment.paymentId;
    }
    
    @Override
    public void setPaymentId(String paymentId) {
        // A mismatch is only logged, and nothing is stored; a null argument throws
        // NullPointerException.
        if (!paymentId.equals(getPaymentId())) {
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }    

    /*
     * Payment image on the payment method selection page.
     * @see jalnotia.sse.payment.Payment#getButton()
     */
    @Override
    public String getButton() {
        return PAYMENT_BUTTON;
    }

    @Override
    public String getType() {
        return "FIN";
    }    

    @Override
    public String getDefaultName() {
        return "Ålandsbanken";
    }
    
    @Override
    public String readReferenceNumber(HttpServletRequest req) {
        // Gives an empty string rather than null when the bank sent no reference.
        if (req.getParameter(AAB_RETURN_REF) != null) {
            return req.getParameter(AAB_RETURN_REF);
        }
        return "";
    }

    /*
     * @see jalnotia.sse.payment.Payment#readStamp(javax.servlet.http.HttpServletRequest)
     */    
    @Override
    public String readStamp(HttpServletRequest req) {
        if (req.getParameter(AAB_RETURN_STAMP) != null) {
            return req.getParameter(AAB_RETURN_STAMP);
        }
        return "";
    }    
    
    /**
     * The date part is 8 characters; for example, 5 March 14:07 gives "03051407", followed by the
     * transaction id made 7 characters long with '0'. SimpleDateFormat is not thread-safe, hence
     * the lock on the shared instance.
     */
    public String getStamp(PaymentTransaction transaction) {
        synchronized (dateFormat) {
            return dateFormat.format(transaction.getTime()) + Utils.toFixedLengthString(transaction.getId().toString(), 7, '0', false);
        }
    }
    
    @Override
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        synchronized (dateFormat) {
            return dateFormat.format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 7, '0', false);
        }
    }
    
    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#getPaymentForm(jalnotia.sse.transaction.PaymentTransaction)
     */
    @Override
    public Form getPaymentForm(PaymentTransaction transaction)
            throws PaymentException {
        
        Map parameters = getParameters();
        
        // Amounts are formatted with pattern "0.00", with ',' passed as the separator.
        DecimalFormat df = getDecimalFormat("0.00", ',');
        
        // get correctly appended the result code to the returnURL
        String separator = "";
        
        if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
            separator = (returnURL.indexOf('?') == -1) ? "?" : "&";
        }
                        
        // This changes the caller's transaction, so the chosen default language stays on it after
        // the form is built.
        if (transaction.getLanguage() == null) {
            transaction.setLanguage(getDefaultLanguage());
        }
        
        HashMap<String, String> formParams = new HashMap<String, String>();
        
        formParams.put(AlandsBankenPayment.AAB_VERSION, AlandsBankenPayment.PAYMENT_VERSION);
        formParams.put(AlandsBankenPayment.AAB_STAMP, getStamp(transaction));
        formParams.put(AlandsBankenPayment.AAB_RCV_ID, (String) parameters.get(AAB_RCV_ID));
        formParams.put(AlandsBankenPayment.AAB_RCV_ACCOUNT, (String) parameters.get(AAB_RCV_ACCOUNT));
        formParams.put(AlandsBankenPayment.AAB_RCV_NAME, (String) parameters.get(AAB_RCV_NAME));
        formParams.put(AlandsBankenPayment.AAB_LANGUAGE, transaction.getLanguage());
        formParams.put(AlandsBankenPayment.AAB_AMOUNT, df.format(transaction.getTotalCost()));
        formParams.put(AlandsBankenPayment.AAB_REF, transaction.getReference());
        formParams.put(AlandsBankenPayment.AAB_DATE, "EXPRESS");
        // result codes: 0 = ok, 2 = cancelled, 1 = rejected
        formParams.put(AlandsBankenPayment.AAB_RETURN, returnURL + separator + "result=" + 0);
        formParams.put(AlandsBankenPayment.AAB_CANCEL, returnURL + separator + "result=" + 2);
        formParams.put(AlandsBankenPayment.AAB_REJECT, returnURL + separator + "result=" + 1);
        formParams.put(AlandsBankenPayment.AAB_CUR, transaction.getCurrencyCode());
        // Computed after every MAC field above is set; fields added below, such as AAB_CONFIRM,
        // are outside the MAC.
        formParams.put(AlandsBankenPayment.AAB_MAC, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS).toUpperCase());
        formParams.put(AlandsBankenPayment.AAB_CONFIRM, "YES");
        formParams.put(AlandsBankenPayment.AAB_KEYVERS, (String) parameters.get(AAB_KEYVERS));
        formParams.put(AlandsBankenPayment.BV_USEBV_COOKIE, "no");
        
        // The form posts at the top window so the bank page replaces any frames of the shop.
        Form form = new Form(providerUrl(AlandsBankenPayment.PAYMENT_URL), "POST", "application/x-www-form-urlencoded")
            .setAcceptCharset("UTF-8") 
            .setName("paymentform")
            .setTarget("_top");

        parameterTool.addHiddenFields(formParams, form);
        
        return form;
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#readPaymentResult(jalnotia.sse.payment.transaction.PaymentTransaction, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public int readPaymentResult(PaymentTransaction transaction,
            HttpServletRequest req, HttpServletResponse res)
            throws PaymentException {
        
        String resultStr = req.getParameter("result");
        
        // A return with no "result" parameter, meaning it did not come from one of the three URLs,
        // is treated as a MAC failure.
        if (resultStr != null) {
            
            // The separator and secret come from parameterTool, the same ones used when the form
            // was signed.
            String expectedMac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
            String mac = req.getParameter(AAB_RETURN_MAC);
            
            // Both sides are upper-cased, so the MAC comparison ignores case.
            if (mac != null && mac.toUpperCase().equals(expectedMac.toUpperCase())) {
                // A "result" value that is not numeric throws NumberFormatException here.
                // Otherwise the code set in the return URLs (0, 1 or 2) is passed on; 0 also needs
                // the MAC-covered paid code.
                int result = Integer.parseInt(resultStr);
                String paid = req.getParameter(AAB_RETURN_PAID);
                if (result == ORDER_ACCEPTED && (paid == null || paid.length() == 0)) {
                    return FAILED_RETURN_MAC;
                }
                return result;
            } else {
                // missing or invalid mac
                return FAILED_RETURN_MAC;
            }
            
        } else {

            // All failure paths give the same code, so callers cannot tell a missing result from a
            // bad MAC.
            return FAILED_RETURN_MAC;
        }
    }


    @Override
    public TD getAdditionalLogos() {
        // No extra logos are shown for this method.
        return null;
    }

    @Override
    public Long getTransactionId(HttpServletRequest req) {
        // No transaction id is read from the request, so it returns null.
        return null;
    }

    @Override
    public Currency[] getSupportedCurrencies() {
        // Only euro is offered.
        return new Currency [] {EURO};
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
        return new String[] {"sv", "fi"};
    }

    @Override
    public String convertLanguageFromPGtoBank(String networkServerLan) {
        // Maps "fi" to "1" and "sv" to "2", ignoring case; any other code falls back to the
        // configured AAB_LANGUAGE, and a null argument throws NullPointerException.
        if (networkServerLan.equalsIgnoreCase("fi")){
			networkServerLan="1";
		} else if (networkServerLan.equalsIgnoreCase("sv")){
			networkServerLan="2";		
		} else {
            networkServerLan = getDefaultLanguage();
        }
        
		return networkServerLan;
	}
	
	@Override
	public String getDefaultLanguage(){
		Map parameters = getParameters();
        // Gives null when AAB_LANGUAGE was never set in the parameter map.
        return (String) parameters.get(AAB_LANGUAGE);
	}	
}
