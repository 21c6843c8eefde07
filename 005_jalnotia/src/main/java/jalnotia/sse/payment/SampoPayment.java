/*
 * Builds the HTML forms a shop sends to a bank for online payment, payment status checks and
 * refunds, and verifies the replies the bank posts back. Each outgoing form follows the same path:
 * fields go into a map, an MD5 MAC is taken over an ordered list of field names through the inner
 * ParameterTool, whose addHashKey puts the stored CHECK_KEY first, and the map becomes hidden
 * fields of a POST form aimed at providerUrl(...). Each reply is handled in reverse: the MAC is
 * recomputed from request parameters and compared with the received one, then the reference and
 * merchant number are matched against the transaction and stored parameters, and the bank's return
 * code is mapped to a result. All three flows share the parameter map inherited from Payment
 * (KNRO, CHECK_KEY, LANG, CHECK_TRANSACTION).
 */
package jalnotia.sse.payment;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.refund.PaymentRefundResult;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * Payment subclass for Sampo payments
 */
public class SampoPayment extends Payment implements FormCheckablePayment {

    private static Logger logger = Logger.getLogger(SampoPayment.class);

    /**
     * Identifier returned by getPaymentId; setPaymentId compares values loaded from storage
     * against it.
     */
    public static final String paymentId = "sampo";

    /**
     * The three endpoint constants are never posted to directly; each form passes its URL through
     * providerUrl first.
     */
    public static final String PAYMENT_URL = "https://verkkopankki.sampopankki.fi/SP/vemaha/VemahaApp";

    public static final String CHECK_URL = "https://netbank.danskebank.dk/HB";

    public static final String REFUND_URL = "https://www514.sampopankki.fi/A115/vemapaWeb/VemapaApp";

    public static final String PAYMENT_BUTTON = "logoverkkomaksu.gif";

    /**
     * Field names below serve both as form or reply field names and as entries in the MAC lists,
     * where list order fixes the order of the hashed values.
     */
    public static final String SUMMA = "SUMMA";

    public static final String VIITE = "VIITE";

    public static final String KNRO = "KNRO";

    public static final String VALUUTTA = "VALUUTTA";

    public static final String VERSIO = "VERSIO";

    public static final String OKURL = "OKURL";

    public static final String VIRHEURL = "VIRHEURL";

    public static final String TARKISTE = "TARKISTE";

    public static final String LANG = "lng";

    public static final String STATUS = "STATUS";

    public static final String MTAPA = "MTAPA";

    /**
     * Key in the stored parameter map for the merchant value that addHashKey inserts at the front
     * of every MD5 input.
     */
    public static final String CHECK_KEY = "CHECK_KEY";

    public static final String APVIITE = "APVIITE";

    public static final String SANOMA = "SANOMA";

    public static final String PALURL = "PALURL";

    private static final String PALKOODI = "PALKOODI";

    private static final String ARKTUNNUS = "ARKTUNNUS";

    /**
     * VERSIO value sent in refund requests; payment forms send "3" instead.
     */
    public static final String PAYMENT_REFUND_VERSION = "0003";

    public static final String VASTAUS_TYYPPI = "VastausTyyppi";

    /**
     * Key in the stored parameter map whose value is sent as gsAftlnr in the status check form.
     */
    public static final String CHECK_TRANSACTION = "CHECK_TRANSACTION";
    
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Parameters to hash in the payment result hash
     */
    final static String PAYMENT_RETURN_MAC_PARAMETERS[] = {VIITE, SUMMA, STATUS, KNRO, VERSIO, VALUUTTA};

    /**
     * Field names of the status check reply, read by readCheckFormResponse.
     */
    final static String CHECK_RETURN_CODE = "Returncode"; 

    final static String CHECK_RETURN_TEXT = "ReturnText";

    final static String CHECK_REFNO = "Refno";

    final static String CHECK_AMOUNT = "Amount"; 

    final static String CHECK_MERCHANT_ID = "MerchantID"; 

    final static String CHECK_CURRENCY = "Currency";

    /**
     * readCheckFormResponse copies each of these request parameters into a map, so a field absent
     * from the reply maps to null.
     */
    protected final static String [] CHECK_RESPONSE = {
        CHECK_RETURN_CODE,
        CHECK_RETURN_TEXT,
        CHECK_REFNO,
        CHECK_AMOUNT,
        CHECK_MERCHANT_ID,
        CHECK_CURRENCY
    };

    /**
     * Payment form MAC order; lng and TARKISTE itself are added to the form but stay outside the
     * hash.
     */
    final static String PAYMENT_FORM_MAC_PARAMETERS[] = {SUMMA, VIITE, KNRO, VERSIO, VALUUTTA, OKURL, VIRHEURL};
    
    /**
     * The status check signature covers only the merchant id and the reference, in this order.
     */
    final static String PAYMENT_CHECK_MAC_PARAMETERS[] = {CHECK_MERCHANT_ID, CHECK_REFNO};
    
    /**
     * Refund request MAC order; the return URL in PALURL is part of the hash.
     */
    private static final String[] REFUND_FORM_MAC_PARAMETERS = {VERSIO, KNRO, VIITE, SUMMA, VALUUTTA, APVIITE, SANOMA, PALURL};
    
    /**
     * Refund reply MAC order, including the bank's PALKOODI, ARKTUNNUS and STATUS fields.
     */
    private static final String[] REFUND_RETURN_MAC_PARAMETERS = {VERSIO, KNRO, VIITE, PALKOODI, SUMMA, VALUUTTA, APVIITE, ARKTUNNUS, STATUS};

    /**
     * Parameter tool to implement the MD5 hash
     */
    private ParameterTool parameterTool = new ParameterTool() {
        // Values are joined with no separator, whether or not the value is the last one.
        @Override
        public String getHashSeparator(boolean last) {
            if (last) {
                return "";
            }
            else {
                return "";
            }
        }

        /**
         * @see jalnotia.sse.payment.ParameterTool#addHashKey(java.util.List)
         */
        @Override
        public void addHashKey(List hashParameters) {
            // Reads the enclosing payment's parameters, so the key comes from whatever the
            // instance currently holds.
            Map parameters = SampoPayment.this.getParameters();
            // Index 0 places the key before all form values, for example key, SUMMA, VIITE, ...
            // for a payment form.
            hashParameters.add(0, parameters.get(CHECK_KEY));
        }
    };

    @Override
    public String getPaymentId() {
        return paymentId;
    }

    @Override
    public void setPaymentId(String id) {
        // Only logs a mismatch and stores nothing, because the id is fixed by the constant; a null
        // id throws NullPointerException from equals.
        if(!id.equals(getPaymentId())) {
            String msg = "The paymentId in database [ " + id + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }

    @Override
    public String getButton() {
        return PAYMENT_BUTTON;
    }

    @Override
    public String getDefaultName() {
        return "Sammon Verkkomaksu";
    }

    @Override
    public String getType() {
        return "FIN";
    }

    public SampoPayment() {
    }

    public SampoPayment(VatCategory vat) {
        super("Sammon VerkkoMaksu", "Sammon VerkkoMaksu", vat);

        // Default parameters for a new instance; VERSIO and VALUUTTA defaults are overridden per
        // form, because getPaymentForm writes VERSIO "3" and the transaction's currency directly.
        HashMap<String,String> param = new HashMap<String,String>();
        param.put(CHECK_KEY, "testi");
        param.put("CURRENCY_TYPE", "1");
        param.put(KNRO, "000000000000");
        // "1" is the bank code that convertLanguageFromPGtoBank gives for "fi", and
        // getDefaultLanguage returns this entry.
        param.put(LANG, "1");
        param.put(VALUUTTA, "EUR");
        param.put(VERSIO, "3");
        super.setParameters(param);
    }
    
    //////////////////////////////////////////////////////////////////
    //// Methods for getting the payment form

    @Override
    public String readReferenceNumber(HttpServletRequest req) {
        String viite = null;

        // Returns an empty string instead of null when VIITE is absent, so callers can always call
        // string methods on the result.
        if ((req.getParameter( VIITE)) != null) {
            viite = req.getParameter( VIITE);
        }
        else {
            viite = "";
        }

        return viite;
    }

    @Override
    public String readStamp(HttpServletRequest req) {
        // The reply carries no separate stamp, so there is nothing to read.
        return null; //No internal stamp
    }

    @Override
    public boolean supportsChecking() {
        return true;
    }
    
    @Override
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
        Map parameters = getParameters();
        // Pattern 0.00 gives two decimals, with ',' passed as the separator character for the sum
        // sent to the bank.
        DecimalFormat df = getDecimalFormat("0.00", ',');
        String separator = "";

        //Return url
        if ((returnURL.endsWith("?") == false) && (returnURL.endsWith("&") == false)) {
            separator = (returnURL.indexOf('?') == -1) ? "?" : "&";
        }

        // Set language code if not set
        if (transaction.getLanguage() == null) transaction.setLanguage(getDefaultLanguage());

        // Form parameters; the MAC covers PAYMENT_FORM_MAC_PARAMETERS
        Map params = new LinkedHashMap();
        // The LinkedHashMap above keeps insertion order, so hidden fields are written in exactly
        // this order.
        params.put(SUMMA, df.format(transaction.getTotalCost()));
        params.put(VIITE, transaction.getReference());
        params.put(KNRO, parameters.get(KNRO));
        params.put(VALUUTTA, transaction.getCurrencyCode());
        params.put(VERSIO, "3");
        // The result values 0 and 2 come back as the "result" query parameter that
        // readPaymentResult reads.
        params.put(OKURL, returnURL + separator + "result=" + 0);
        params.put(VIRHEURL, returnURL + separator + "result=" + 2);

        // The MAC is taken before lng is added, so lng is not covered, and it is lower-cased
        // before sending.
        params.put(TARKISTE, parameterTool.getMD5Hash(params, PAYMENT_FORM_MAC_PARAMETERS).toLowerCase());
        params.put("lng", transaction.getLanguage());

        // Target _top makes the bank page replace the whole browser window rather than a frame.
        Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8")
            .setName("paymentform").setTarget("_top");
        parameterTool.addHiddenFields(params, form);

        return form;
    }

    //////////////////////////////////////////////////////////
    //// Result codes in the return URLs
    //
    // 0 Payment success
    // 2 Payment failure
    //
    // A missing result or an invalid MAC gives 4.

    @Override
    public int readPaymentResult(PaymentTransaction transaction,
        HttpServletRequest req, HttpServletResponse res) throws PaymentException {
        // The result comes from the query string built into OKURL or VIRHEURL, not from the bank's
        // signed fields.
        String resultStr = req.getParameter("result");
        if (resultStr != null) {
            // Recomputes the MAC from the reply fields VIITE, SUMMA, STATUS, KNRO, VERSIO and
            // VALUUTTA, with the stored key first.
            String expectedMAC = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
            
            String MAC = req.getParameter(TARKISTE);
            // Comparison ignores case because the MAC may come back in either case; a missing
            // TARKISTE counts as a failed MAC.
            if (MAC != null && MAC.toUpperCase().equals(expectedMAC.toUpperCase())) {
                // A matching reply returns 0 or 2 as written into the return URLs; a non-numeric
                // result makes Integer.parseInt throw NumberFormatException.
                return Integer.parseInt(resultStr);
            } else {
                return FAILED_RETURN_MAC;
            }
        }
        else {
            return FAILED_RETURN_MAC;
        }
    }

    @Override
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        // SS pads milliseconds to at least two digits, so 5 ms prints "05" and 123 ms prints
        // "123", giving 16 or 17 characters.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSS");
        return format.format(timeStamp);
    }
    
    //////////////////////////////////////////////////////////////////////
    //// Methods implementing checking the payment status
    
    /**
     * Payment check was arranged in FormCheckablePayment interface
     */
    public Form getCheckForm(PaymentTransaction transaction, String returnUrl) {
        Map parameters = getParameters();
        Map params = new LinkedHashMap();
        
        //parameters for request
        params.put(CHECK_REFNO, transaction.getReference());
        // The bank expects the merchant number under the name MerchantID here, taken from the
        // stored KNRO.
        params.put(CHECK_MERCHANT_ID, parameters.get(KNRO));
        params.put("gsAftlnr", parameters.get(CHECK_TRANSACTION));
        params.put("gsSprog", "EN");
        params.put("gsProdukt", "IBV");
        params.put("gsNextObj", "InetPayV");
        params.put("gsNextAkt", "InetPaySt");
        params.put("Version", "0001");
        params.put("gsResp", "S");
        // VerifyCode hashes the key, MerchantID and Refno in the order of
        // PAYMENT_CHECK_MAC_PARAMETERS, lower-cased like the payment form MAC.
        params.put("VerifyCode", parameterTool.getMD5Hash(params, PAYMENT_CHECK_MAC_PARAMETERS).toLowerCase());
        
        // Unlike the payment form, no target or name is set, so the browser's default target
        // applies.
        Form form = new Form(providerUrl(CHECK_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8");
        parameterTool.addHiddenFields(params, form);

        return form;
    }

    public PaymentCheckResult readCheckFormResponse(HttpServletRequest req,
            PaymentTransaction transaction) throws Exception {
        Map parameters = getParameters();

        // Read values from parameters & check them against given transaction
        Map checkResponse = new HashMap();
        // Missing reply fields are stored as null; a null MerchantID, Refno or Returncode then
        // throws NullPointerException at the equals calls below.
        for (int i = 0; i < CHECK_RESPONSE.length; i++) {
            checkResponse.put(CHECK_RESPONSE[i], req.getParameter(CHECK_RESPONSE[i]));
        }
        // Merchant number and reference are checked before the return code, so a reply for another
        // merchant or transaction fails whatever its code.
        if (!checkResponse.get(CHECK_MERCHANT_ID).equals(parameters.get(KNRO))) {
            logger.error("Transaction check returned MerchantID [" 
                    + checkResponse.get(CHECK_MERCHANT_ID) + "] which does not match with given transaction ["
                    + transaction.getId() + "]");
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        }
        if (!checkResponse.get(CHECK_REFNO).equals(transaction.getReference())) {
            logger.error("Transaction check returned reference number [" 
                    + checkResponse.get(CHECK_REFNO) + "] which does not match reference number "
                    + " for transaction [" + transaction.getId() + "]");
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        }
        // Return code "000" is success with the charged amount, "001" or "002" means the payment
        // is not found, and every other code, listed or not, gives FAILED.
        if (checkResponse.get(CHECK_RETURN_CODE).equals("000")) {
            // Payment success
            Number chargedAmount = null;
            DecimalFormat sumFormatter = getDecimalFormat("0.00", ',');
            try {
                // DecimalFormat.parse signals unparsable text with ParseException, which reaches
                // the caller through this method's throws Exception.
                chargedAmount = sumFormatter.parse((String)checkResponse.get(CHECK_AMOUNT));
            } catch (NumberFormatException nfe) {
                logger.warn("Could not parse the charged amount returned by Sampo payment check: " + checkResponse.get(CHECK_AMOUNT));
                return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
            } 
            // The parsed Number is converted to double, so an amount of 12,50 reaches the result
            // as 12.5.
            return new PaymentCheckResult(PaymentCheckResult.Code.OK, chargedAmount.doubleValue());
        } else if (checkResponse.get(CHECK_RETURN_CODE).equals("001")
                || checkResponse.get(CHECK_RETURN_CODE).equals("002")) {
            return new PaymentCheckResult(PaymentCheckResult.Code.PAYMENT_NOT_FOUND);
        } else if (checkResponse.get(CHECK_RETURN_CODE).equals("003")
                || checkResponse.get(CHECK_RETURN_CODE).equals("004")) {
            logger.warn("Payment check failure: MerchantID not valid");
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        } else if (checkResponse.get(CHECK_RETURN_CODE).equals("005")) {
            logger.warn("Payment check failure: Signature is not valid");
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        } else if (checkResponse.get(CHECK_RETURN_CODE).equals("006")) {
            logger.warn("Payment check failure: Merchant contract is not valid");
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        } else if (checkResponse.get(CHECK_RETURN_CODE).equals("008")) {
            logger.warn("Payment check failure: signature is missing");
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        } else if (checkResponse.get(CHECK_RETURN_CODE).equals("009")) {
            logger.warn("Payment check failure: Encoding error");
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        } else if (checkResponse.get(CHECK_RETURN_CODE).equals("010")) {
            logger.warn("Payment check failure: reference number is not unique");
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        }
        //otherwise payment failed
        return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
    }
    
    /**
     * Returns image(s) that should be displayed in the payment selection page.
     * If no additional bank logos need to be displayed, then this method
     * should return <code>null</code>.
     *
     * @return HTML code for additional images for payment logos, null if none.
     */
    @Override
    public TD getAdditionalLogos() {
        // No extra bank logos are shown for this payment method.
        return null;
    }

    @Override
    public Long getTransactionId(HttpServletRequest req) {
        // The bank's reply carries no transaction id, so none is returned.
        return null;
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#getSupportedCurrencies()
     */
    @Override
    public Currency[] getSupportedCurrencies() {
        // Only euro is offered, matching the fixed EUR sent in refund requests.
        return new Currency[]{EURO};
    }
    
    
    public Form getRefundForm(PaymentTransaction transaction, String returnUrl,
            double sum) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        Map parameters = getParameters();
        DecimalFormat df = getDecimalFormat("0.00", ',');
        // A plain HashMap is enough here because the MAC follows REFUND_FORM_MAC_PARAMETERS, but
        // the hidden field order in the form is not fixed.
        Map params = new HashMap();

        params.put(VERSIO, PAYMENT_REFUND_VERSION);
        params.put(KNRO, parameters.get(KNRO));
        // A fresh refund reference is made on every call, while APVIITE below ties the refund to
        // the original payment reference.
        params.put(VIITE, getRefundReference(transaction));
        params.put(SUMMA, df.format(sum));
        params.put(VALUUTTA, "EUR");
        params.put(APVIITE, transaction.getReference());
        params.put(SANOMA, "html");
        params.put(PALURL, returnUrl);

        // The MAC is stored as getMD5Hash returns it, without lower-casing, and readRefundResponse
        // compares reply MACs case-sensitively.
        String mac = parameterTool.getMD5Hash(params, REFUND_FORM_MAC_PARAMETERS);
        params.put(TARKISTE, mac);

        Form form = new Form(providerUrl(REFUND_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8")
            .setTarget("_top");
        parameterTool.addHiddenFields(params, form);

        return form;
    }

    /**
     * Returns VIITE parameter of refund request: the current time in milliseconds
     * followed by the transaction id, cut to its last 20 characters.
     * 
     * @param transaction The transaction for which the refund is done
     * @return VIITE field value for the refund request
     */
    private String getRefundReference(PaymentTransaction transaction) {
        // A 13-digit millisecond count plus id 12345 gives 18 characters, which are kept whole;
        // with id 12345678 it gives 21, and the leading digit is dropped to keep the last 20.
        String reference = String.valueOf(System.currentTimeMillis()) + transaction.getId().toString();
        if (reference.length() > 20) {
            reference = reference.substring(reference.length() - 20);
            assert(reference.length() == 20);
        }
        return reference;
    }

    public PaymentRefundResult readRefundResponse(HttpServletRequest req, PaymentTransaction transaction) throws Exception {
        
        // The MAC is checked before any field is trusted, then APVIITE, KNRO and PALKOODI in turn;
        // the first failing check decides the result.
        Map parameters = getParameters();

        String mac = req.getParameter(TARKISTE);
        String calculatedMac = parameterTool.getMD5Hash(req, REFUND_RETURN_MAC_PARAMETERS);
        
        // Case-sensitive comparison, unlike readPaymentResult; a missing TARKISTE gives
        // FAILED_MAC.
        if (mac == null || !mac.equals(calculatedMac)) {
            return PaymentRefundResult.FAILED_MAC;
        }

        String originalReference = req.getParameter(APVIITE);
        // APVIITE must equal the reference of the payment being refunded.
        if (originalReference == null || !originalReference.equals(transaction.getReference())) {
            logger.warn("Invalid APVIITE in SampoPayment's refund response. Expected '"
                    + transaction.getReference() + "' but was '" + originalReference + "'");
            return PaymentRefundResult.FAILED;
        }

        String merchantNumber = req.getParameter(KNRO);
        // KNRO must equal the merchant number stored in this payment's parameters.
        if (merchantNumber == null || !merchantNumber.equals(parameters.get(KNRO))) {
            logger.warn("Invalid KNRO in SampoPayment's refund response. Expected '"
                    + parameters.get(KNRO) + "' but was '" + merchantNumber + "'");
            return PaymentRefundResult.FAILED;
        }

        String returnCode = req.getParameter(PALKOODI);
        if (returnCode == null) {
            logger.warn("Return code missing from Sampo refund response!");
            return PaymentRefundResult.FAILED;
        }

        // "00" means refunded, "01" means the payment was not found, "02" means a bank error, and
        // any other code gives FAILED with a warning.
        if (returnCode.equals("00")) {
            return PaymentRefundResult.OK;
        } else if (returnCode.equals("01")) {
            return PaymentRefundResult.NOTFOUND;
        } else if (returnCode.equals("02")) {
            return PaymentRefundResult.BANK_ERROR;
        } else {
            logger.warn("Unknown return code in Sampo payment refund: '" + returnCode + "'");
            return PaymentRefundResult.FAILED;
        }
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#isOnlinePayment()
     */
    @Override
    public boolean isOnlinePayment() {
        // The customer pays through the bank's site during checkout, so the payment is handled
        // online.
        return true;
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#getContentTypeEncoding()
     */
    @Override
    public String getContentTypeEncoding() {
        // Matches the UTF-8 accept-charset set on every form this class builds.
        return "UTF-8";
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#getSupportedLanguages()
     */
    @Override
    public String[] getSupportedLanguages() {
        // These are the three languages that convertLanguageFromPGtoBank maps to bank codes.
        return new String[]{"sv", "en", "fi"};
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#convertLanguageFromPGtoBank(java.lang.String)
     */
    @Override
    public String convertLanguageFromPGtoBank(String lang) {
        
        // Matching ignores case: "fi" gives "1", "sv" gives "2" and "en" gives "3"; anything else
        // falls back to the stored LANG, and a null lang throws NullPointerException.
        if (lang.equalsIgnoreCase("fi")) {lang="1"; return "1";}
        if (lang.equalsIgnoreCase("sv")) {lang="2"; return "2";}
        if (lang.equalsIgnoreCase("en")) {lang="3"; return "3";}
        return getDefaultLanguage();
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#getDefaultLanguage()
     */
    @Override
    public String getDefaultLanguage() {
        
        // Returns the stored LANG entry, "1" from the constructor's defaults; getPaymentForm uses
        // it when a transaction has no language.
        return getParameters().get(LANG);
    }

}
