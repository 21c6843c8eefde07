/*
 * Builds the signed POST form for a bank direct payment and checks the bank's signed reply.
 * getPaymentForm joins receiver id, stamp, amount, currency and reference with '&' and signs that
 * string with Maa under CHECK_KEY. It posts the same values as hidden fields to the live or test
 * URL, chosen by the testMode parameter. readPaymentResult rebuilds the reply string from the
 * NB_RETURN_* fields and NB_PAID, then compares MACs before passing on the result code carried in
 * the return URL. Configuration lives in the inherited parameter map, read and written through the
 * CHECK_KEY, NB_* and testMode getters and setters.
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
import jalnotia.util.Maa;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

public class SwedenSoloPayment extends Payment {
    
    private static Logger logger = Logger.getLogger(SwedenSoloPayment.class);

    public static final String paymentId = "sesolo";
    
    public static final String PAYMENT_URL = "https://gfs.nb.se/e-betalning/direktbetalning";
    public static final String PAYMENT_TEST_URL = "https://gfs.nb.se/e-betalning/test_direktbetalning";
    public static final String PAYMENT_CONTROL_URL = "https://gfs.nb.se/e-betalning/betalningkontroll";
    public static final String PAYMENT_BUTTON = "nordea_logo_100x22.gif";
    
    /**
     * Stored text values of the testMode parameter; getTestMode treats only ON as test mode.
     */
    private static final String ON  = "1"; 
    private static final String OFF = "0"; 

    public static final String CHECK_KEY = "CHECK_KEY";
    public static final String VAR_TEST_MODE    = "testMode";
    public static final String NB_VERSION		= "NB_VERSION";
    public static final String NB_RCV_ID		= "NB_RCV_ID";
    public static final String NB_STAMP			= "NB_STAMP";
    public static final String NB_DB_AMOUNT		= "NB_DB_AMOUNT";
    public static final String NB_DB_CUR		= "NB_DB_CUR";
    public static final String NB_DB_REF		= "NB_DB_REF";
    public static final String NB_RETURN        = "NB_RETURN";
    public static final String NB_CANCEL        = "NB_CANCEL";
    public static final String NB_REJECT        = "NB_REJECT";
    public static final String NB_MAC			= "NB_MAC";
    
    /**
     * Has the same field name as NB_MAC, so the reply's MAC arrives under the name used for the
     * request MAC; readPaymentResult reads it through NB_MAC.
     */
    public static final String NB_RETURN_MAC = "NB_MAC";
    public static final String NB_RETURN_STAMP		= "NB_RETURN_STAMP";
	public static final String NB_RETURN_DB_AMOUNT = "NB_RETURN_DB_AMOUNT"; 
	public static final String NB_RETURN_DB_CUR = "NB_RETURN_DB_CUR"; 
	public static final String NB_RETURN_DB_REF = "NB_RETURN_DB_REF"; 
    public static final String NB_PAID = "NB_PAID";    
    
    /**
     * Lists the same fields, in the same order, that getPaymentForm concatenates by hand into
     * hashString.
     */
    public static final String[] PAYMENT_FORM_MAC_PARAMETRES = new String[]
        { NB_RCV_ID, NB_STAMP, NB_DB_AMOUNT, NB_DB_CUR, NB_DB_REF };

    // these parameters must be in the same order as in bank's technical specification
    public static final String[] PAYMENT_RETURN_MAC_PARAMETRES = new String[]
        { NB_RETURN_STAMP, NB_RETURN_DB_AMOUNT, NB_RETURN_DB_CUR, NB_RETURN_DB_REF, NB_PAID };
    
    /**
     * Shared static formatter that getStamp and formatStamp clone before each use, because
     * SimpleDateFormat is not safe for concurrent use.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    public SwedenSoloPayment() {
    }
    
    public SwedenSoloPayment(VatCategory vatCategory) {
        super("Nordea sweden", null, vatCategory);
        HashMap<String, String> param = new HashMap<String, String>();
        // With testMode "1" as a default, a new instance posts to PAYMENT_TEST_URL until
        // setTestMode(false) is called. getPaymentForm reads CHECK_KEY and NB_RCV_ID back through
        // their getters.
        param.put(CHECK_KEY, "12345678901234567890123456789012345");
        param.put(NB_RCV_ID, "123456789");
        param.put(NB_VERSION, "0001");
        param.put(VAR_TEST_MODE, "1");
        super.setParameters(param);
    }
    
    public String getPaymentId() {
        return paymentId;
    }
    public void setPaymentId(String paymentId){

        // Only logs a warning on a mismatch and stores nothing. A null argument throws
        // NullPointerException.
        if(!paymentId.equals(getPaymentId()))
        {
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }        
    }
    
    public String getButton() {
        return PAYMENT_BUTTON;
    }
    
    public String getType() {
        return "SWE";
    }
    
    public String getDefaultName() {
        return "Nordea Sweden";
    }
    
    public TD getAdditionalLogos() {
        return null;
    }
    
    /** Reads the bank specific reference id from the request.
     *  @return Returns the bank specific reference id. If bank does not have
     *  reference id concept and does not that put one into the result page, returns an empty string.
     */
    
    public String readReferenceNumber(HttpServletRequest req) {
        // A missing parameter yields an empty string rather than null.
        if(req.getParameter(NB_RETURN_DB_REF) != null) {
            return req.getParameter(NB_RETURN_DB_REF);
        }
        return "";
    }
    
    /** Reads the bank stamp from the request. */
    public String readStamp(HttpServletRequest req) {
        if(req.getParameter(NB_RETURN_STAMP) != null) {
            return req.getParameter(NB_RETURN_STAMP);
        }
        return "";
    }
    
    public String getStamp(PaymentTransaction transaction) {
        // Transaction time as yyyyMMddHHmmss, followed by the transaction id made six characters
        // long by Utils.toFixedLengthString with '0' as filler.
        return ((SimpleDateFormat) dateFormat.clone()).format(transaction.getTime()) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    /**
     * Same format as getStamp, but uses an explicit time in place of the transaction's own.
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }
    
    private String getMac(String key, String parametres) {
        
        // Returns null rather than throwing when Maa fails, and logs the error. In getPaymentForm
        // that leaves NB_MAC null. In readPaymentResult, a null expected MAC makes the comparison
        // false, so the reply is reported as FAILED_RETURN_MAC.
        Maa maa = new Maa();
        String mac;
        
        try {
            mac = maa.createMac(key, parametres);
        } catch(Maa.MaaException ex) {
            logger.error("Unable to create Maa-code.", ex);            
            return null;
        }
        
        return mac;
    }      
    
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
    {
        String hashString;
        DecimalFormat df = getDecimalFormat("0.00", ',');
        
        String separator = "";
        
        String formURL = PAYMENT_URL;
        // Test mode is read from the stored parameter on every form build, so switching it takes
        // effect without rebuilding the object.
        if (getTestMode())
            formURL = PAYMENT_TEST_URL;
        
        // Picks no separator when returnURL already ends in '?' or '&', '?' when it has no query,
        // and '&' otherwise. For example, /ret becomes /ret?result=0.
        if(!returnURL.endsWith("?") && !returnURL.endsWith("&"))
            separator = returnURL.indexOf("?") == -1 ? "?" : "&";
        
        HashMap<String, String> formParams = new HashMap<String, String>();

        // The signed string joins five values with '&' in PAYMENT_FORM_MAC_PARAMETRES order, with
        // no trailing separator. The key is passed to Maa separately rather than appended, and
        // NB_VERSION is left out.
        hashString = getNB_RCV_ID() 
            + "&" + getStamp(transaction) 
            + "&" + df.format(transaction.getTotalCost()) 
            + "&" + transaction.getCurrencyCode() 
            + "&" + transaction.getReference();
        
        formParams.put(NB_VERSION, getNB_VERSION());
        formParams.put(NB_RCV_ID, getNB_RCV_ID());
        formParams.put(NB_STAMP, getStamp(transaction));
        formParams.put(NB_DB_AMOUNT, df.format(transaction.getTotalCost()));
        formParams.put(NB_DB_CUR, transaction.getCurrencyCode());
        formParams.put(NB_DB_REF, transaction.getReference());
        // Result codes for readPaymentResult to parse: 0 for return, 1 for reject, 2 for cancel.
        formParams.put(NB_RETURN, returnURL + separator + "result=" + 0);
        formParams.put(NB_CANCEL, returnURL + separator + "result=" + 2);
        formParams.put(NB_REJECT, returnURL + separator + "result=" + 1);
        formParams.put(NB_MAC, getMac(getCHECK_KEY(), hashString));
        
        Form form = new Form(providerUrl(formURL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");
        parameterTool.addHiddenFields(formParams, form);
        
        return form;
    }

    /**
     * Used here only to write hidden fields. The MACs are built with Maa, so this tool's hash
     * hooks add nothing.
     */
    private ParameterTool parameterTool = new ParameterTool()
    {
        public String getHashSeparator(boolean isLast) {
            return "&";
        }
        public void addHashKey(List hashParameters) {
        }
    };
    
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
    {
        String resultStr = req.getParameter("result");
        String hashString;
        
        if (resultStr != null)
        {
            // Built in PAYMENT_RETURN_MAC_PARAMETRES order. A missing parameter is concatenated as
            // the text "null", and the expected MAC then covers that text.
            hashString = req.getParameter(NB_RETURN_STAMP)
                + "&" + req.getParameter(NB_RETURN_DB_AMOUNT) 
                + "&" + req.getParameter(NB_RETURN_DB_CUR) 
                + "&" + req.getParameter(NB_RETURN_DB_REF) 
                + "&" + req.getParameter(NB_PAID);

            String expectedMac = getMac(getCHECK_KEY(), hashString);
            String mac = req.getParameter(SwedenSoloPayment.NB_MAC);
            // Exact, case-sensitive comparison; a missing NB_MAC counts as a mismatch.
            boolean success = mac != null && mac.equals(expectedMac);


            if(success) {
                // Parsed only once the MAC matches; non-numeric input throws
                // NumberFormatException.
                int result = Integer.parseInt(resultStr);
                String paid = req.getParameter(NB_PAID);
                // An accepted result needs a non-empty NB_PAID as well as a matching MAC.
                if(result == ORDER_ACCEPTED && (paid == null || paid.length() == 0)) {
                    return FAILED_RETURN_MAC;
                }
                return result;
            } else {
                return FAILED_RETURN_MAC;
            }
        }
        // A request with no result parameter returns ORDER_FAILED, not FAILED_RETURN_MAC.
        return ORDER_FAILED;
    }
    
    /**
     * Returns null when the key is absent. The setters below remove a key for null or empty input
     * instead of storing an empty value, so an emptied field reads back as null.
     */
    public String getCHECK_KEY() {        
        return getParameters().get(CHECK_KEY);
    }
    public void setCHECK_KEY(String checkKey) {
        if(checkKey == null || checkKey.equals("")) {
            getParameters().remove(CHECK_KEY);
        } else {
            getParameters().put(CHECK_KEY, checkKey);
        }
    }
    
    public String getNB_RCV_ID() {
        return getParameters().get(NB_RCV_ID);
    }

    public void setNB_RCV_ID(String nbRcvId) {
        if(nbRcvId == null || nbRcvId.equals("")) {
            getParameters().remove(NB_RCV_ID);
        } else {
            getParameters().put(NB_RCV_ID, nbRcvId);
        }
    }
    
    public String getNB_VERSION() {
        return getParameters().get(NB_VERSION);
    }

    public void setNB_VERSION(String nbVersion) {
        if(nbVersion == null || nbVersion.equals("")) {
            getParameters().remove(NB_VERSION);
        } else {
            getParameters().put(NB_VERSION, nbVersion);
        }
    }
    
    
    /** Set the testmode parameter.
     */
    public void setTestMode(boolean testMode) {
        // Stored as the text ON or OFF in the parameter map, which getTestMode reads.
        if(testMode)
            getParameters().put(VAR_TEST_MODE, SwedenSoloPayment.ON);
        else
            getParameters().put(VAR_TEST_MODE, SwedenSoloPayment.OFF);
    }
    
    
    /** Get the testmode parameter.
     */
    public boolean getTestMode() {
        // True only for a stored ON value; a missing key or any other value selects PAYMENT_URL.
        if((getParameters().get(VAR_TEST_MODE) != null) && getParameters().get(VAR_TEST_MODE).equals(SwedenSoloPayment.ON)) 
            return true;
        else
            return false;
    }    
    
    public Long getTransactionId(HttpServletRequest req)
    {
        return null;
    }
    
    public Currency[] getSupportedCurrencies()
    {
        // Only Swedish krona is offered.
        return new Currency[]{SEK};
    }
    
    public boolean isOnlinePayment()
    {
        return true;
    }
    
    public String getContentTypeEncoding()
    {
        return "UTF-8";
    }
    
    public String[] getSupportedLanguages()
    {
        return null;
    }
    
    public String convertLanguageFromPGtoBank(String lang)
    {
        return null;
    }
    
    public String getDefaultLanguage()
    {
        return null;
    }
}
