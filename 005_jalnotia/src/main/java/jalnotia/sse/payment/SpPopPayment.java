/*
 * Builds the POST form that sends a shopper to an online bank payment page, and checks the signed
 * result the bank sends back. getPaymentForm collects the transaction's stamp, amount, currency
 * and reference, plus the seller id from the stored parameter map. It signs a fixed subset of
 * these with parameterTool and writes all of them as hidden fields; the return, cancel and reject
 * URLs carry result=0, 2 and 1. readPaymentResult recomputes the MAC over the returned fields and
 * passes the result code on only when the MACs match. Both paths share the stored parameters,
 * notably CHECK_KEY.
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

public class SpPopPayment extends Payment {
    private static final Logger logger = Logger.getLogger(SpPopPayment.class);
    
    /**
     * Static constant, so setPaymentId cannot change it; the id read from storage is only compared
     * against it.
     */
    public static final String paymentId = "sppop";
    
    public static final String PAYMENT_URL = "https://verkkomaksu.inetpankki.samlink.fi/vm/login.html";
    public static final String PAYMENT_BUTTON = "sppopmaksu.gif";
    public static final String PAYMENT_VERSION = "001";
    
    public static final String EXPRESS = "EXPRESS";
    
    public static final String NET_VERSION      = "NET_VERSION";
    public static final String NET_STAMP        = "NET_STAMP";
    public static final String NET_SELLER_ID    = "NET_SELLER_ID";
    public static final String NET_SELLER_ACC   = "NET_SELLER_ACC";
    public static final String NET_NAME         = "NET_NAME";
    public static final String NET_LANG         = "NET_LANG";
    public static final String NET_AMOUNT       = "NET_AMOUNT";
    public static final String NET_CUR          = "NET_CUR";
    public static final String NET_REF          = "NET_REF";
    public static final String NET_DATE         = "NET_DATE";
    public static final String NET_MSG          = "NET_MSG";
    public static final String NET_RETURN       = "NET_RETURN";
    public static final String NET_CANCEL       = "NET_CANCEL";
    public static final String NET_REJECT       = "NET_REJECT";
    public static final String NET_MAC          = "NET_MAC";
    public static final String NET_CONFIRM      = "NET_CONFIRM";
    public static final String NET_KEYVERS      = "NET_KEYVERS";
    
    public static final String NET_RETURN_VERSION  = "NET_RETURN_VERSION";
    public static final String NET_RETURN_STAMP    = "NET_RETURN_STAMP";
    public static final String NET_RETURN_REF      = "NET_RETURN_REF";
    public static final String NET_RETURN_PAID     = "NET_RETURN_PAID";
    public static final String NET_RETURN_MAC      = "NET_RETURN_MAC";
    
    public static final String CHECK_KEY        = "CHECK_KEY";
    
    public static final String YES = "YES";
    
    /**
     * Shared static formatter. Callers clone it before formatting because SimpleDateFormat keeps
     * mutable state and is not safe to use from several threads at once.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    // these parameters must be in the same order as in bank's technical specification
    static final String[] PAYMENT_RETURN_MAC_PARAMETERS = new String[]{NET_RETURN_VERSION, NET_RETURN_STAMP, NET_RETURN_REF, NET_RETURN_PAID};
    /**
     * The MAC covers these values in this sequence, so reordering the array changes every
     * signature.
     */
    static final String[] PAYMENT_FORM_MAC_PARAMETERS = new String[]{NET_VERSION, NET_STAMP, NET_SELLER_ID, NET_AMOUNT, NET_REF, NET_DATE, NET_CUR};
    
    public String getPaymentId() {
        return paymentId;
    }
    public void setPaymentId(String paymentId) {
        // Only logs a warning on a mismatch and stores nothing. A null argument throws
        // NullPointerException here.
        if(!paymentId.equals(getPaymentId()))
        {
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }
    
    public String getButton() {
        return PAYMENT_BUTTON;
    }
    
    public String getDefaultName() {
        return "Sp/Pop";
    }
    
    public String getType() {
        return "FIN";
    }
    
    /** Creates a new instance of SpPopPayment */
    public SpPopPayment() {
    }
    
    public SpPopPayment(VatCategory vatCategory) {
        super("Sp/Pop-maksu", "Sp/Pop-maksu", vatCategory);
        // Default parameter map. getPaymentForm reads NET_SELLER_ID and parameterTool reads
        // CHECK_KEY from it. The form's version, date and currency come from constants and the
        // transaction instead.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(CHECK_KEY, "11111111111111111111");
        param.put("CURRENCY_TYPE", "1");
        param.put(NET_CUR, "EUR");
        param.put(NET_DATE, EXPRESS);
        param.put(NET_SELLER_ID, "0000000000");
        param.put(NET_VERSION, PAYMENT_VERSION);
        
        super.setParameters(param);
    }
    
    public String getStamp(PaymentTransaction transaction) {
        // The stamp is the transaction time as yyyyMMddHHmmss, followed by the transaction id made
        // six characters long by Utils.toFixedLengthString with '0' as filler.
        return ((SimpleDateFormat) dateFormat.clone()).format(transaction.getTime()) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    /** Reads the bank specific reference id from the request.
     *  @return Returns the bank specific reference id. If bank does not have
     *  reference id concept and does not that put one into the result page, returns an empty string.
     */
    public String readReferenceNumber(HttpServletRequest req) {
        // A missing parameter yields an empty string rather than null, so callers need not
        // null-check.
        if(req.getParameter(NET_RETURN_REF) != null)
        {
            return req.getParameter(NET_RETURN_REF);
        }
        return "";
    }
    
    /** Reads the bank stamp from the request. */
    public String readStamp(HttpServletRequest req) {
        if(req.getParameter(NET_RETURN_STAMP) != null)
        {
            return req.getParameter(NET_RETURN_STAMP);
        }
        return "";
    }
    
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
    {
        Map<String,String> parameters = getParameters();
        // The amount pattern has two decimals, and ',' is passed to getDecimalFormat as the
        // separator character.
        DecimalFormat df = getDecimalFormat("0.00", ',');
        
        String separator = "";
        // Chooses how to append result=. There is no separator if returnURL already ends in '?' or
        // '&', '?' if it has no query yet, and '&' otherwise. For example, /ret gives
        // /ret?result=0 and /ret?a=1 gives /ret?a=1&result=0.
        if(!returnURL.endsWith("?") && !returnURL.endsWith("&"))
            separator = returnURL.indexOf('?') == -1 ? "?" : "&";
        
        HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put(NET_VERSION, SpPopPayment.PAYMENT_VERSION);
        formParams.put(NET_STAMP, getStamp(transaction));
        formParams.put(NET_SELLER_ID, parameters.get(NET_SELLER_ID));
        formParams.put(NET_AMOUNT, df.format(transaction.getTotalCost()));
        formParams.put(NET_CUR, transaction.getCurrencyCode());
        formParams.put(NET_REF, transaction.getReference());
        formParams.put(NET_DATE, SpPopPayment.EXPRESS);
        formParams.put(NET_MSG, "");
        // readPaymentResult later parses this numeric code from the result parameter: 0 for
        // return, 1 for reject, 2 for cancel.
        formParams.put(NET_RETURN, returnURL + separator + "result=" + 0);
        formParams.put(NET_CANCEL, returnURL + separator + "result=" + 2);
        formParams.put(NET_REJECT, returnURL + separator + "result=" + 1);
        
        // Computed once the seven keys in PAYMENT_FORM_MAC_PARAMETERS are in formParams.
        // NET_CONFIRM, added afterwards, is not among those keys.
        formParams.put(NET_MAC, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS));
        
        formParams.put(NET_CONFIRM, SpPopPayment.YES);
        
        // Targets _top so the bank page replaces the whole window, including any enclosing frames.
        Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");
        parameterTool.addHiddenFields(formParams, form);
        
        return form;
    }
    
    
    /**
     * Hooks used by getMD5Hash for both outgoing and incoming MACs. The separator is '&' whatever
     * isLast is, and the merchant's CHECK_KEY is added to the hashed values. Changing either
     * changes every MAC in both directions.
     */
    private ParameterTool parameterTool = new ParameterTool()
    {
        public String getHashSeparator(boolean isLast) {
            return "&";
        }
        public void addHashKey(List hashParameters) {
            Map<String, String> parameters = SpPopPayment.this.getParameters();
            hashParameters.add(parameters.get(CHECK_KEY));                        
        }
    };
    
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
    {
        String resultStr = req.getParameter("result");
        if (resultStr != null)
        {
            // Recomputed from the request's own values in PAYMENT_RETURN_MAC_PARAMETERS order,
            // with the CHECK_KEY hook. Both sides are upper-cased before comparing, so letter case
            // does not matter.
            String expectedMac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
            String mac = req.getParameter(SpPopPayment.NET_RETURN_MAC);
            boolean success = mac != null && mac.toUpperCase().equals(expectedMac.toUpperCase());
            
            if(success)
            {
                // Parsed only after the MAC matches; a non-numeric result still throws
                // NumberFormatException.
                int result = Integer.parseInt(resultStr);
                String paid = req.getParameter(NET_RETURN_PAID);
                // An accepted result with no NET_RETURN_PAID value is reported as
                // FAILED_RETURN_MAC, so acceptance needs both a matching MAC and a paid value.
                if(result == ORDER_ACCEPTED && (paid == null || paid.length() == 0))
                {
                    return FAILED_RETURN_MAC;
                }
                return result;
            }
            else
            {
                return FAILED_RETURN_MAC;
            }
        }
        // A request with no result parameter at all is reported the same way as a bad MAC.
        return FAILED_RETURN_MAC;
    }
    
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }
    
    /**
     * Returns null, like getDefaultLanguage and getSupportedLanguages; getPaymentForm sends no
     * NET_LANG field.
     */
    public String convertLanguageFromPGtoBank(String lang)
    {
        return null;
    }
    
    public String getContentTypeEncoding()
    {
        return "UTF-8";
    }
    
    public String getDefaultLanguage()
    {
        return null;
    }
    
    public String[] getSupportedLanguages()
    {
        return null;
    }
    
    public TD getAdditionalLogos()
    {
        return null;
    }
    
    public Long getTransactionId(HttpServletRequest req)
    {
        return null;
    }
    
    public Currency[] getSupportedCurrencies()
    {
        // Only euro is offered.
        return new Currency[]{EURO};
    }
    
    public boolean isOnlinePayment()
    {
        return true;
    }
    
}
