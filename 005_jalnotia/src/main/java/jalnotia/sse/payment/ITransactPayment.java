/*
 * Builds the HTML POST form that sends a shopper and their order to a hosted card-payment page,
 * and reads back the values that page returns. getPaymentForm gathers merchant settings, payer
 * fields, accepted-card flags and numbered order lines into one map. It adds paired passback
 * inputs directly to the form, then writes the map out as hidden fields through the anonymous
 * ParameterTool. The transaction id, vendor id, stamp and reference go out as passback values and
 * come back as request parameters, where readPaymentResult, readStamp and readReferenceNumber look
 * them up. Merchant settings come from the parameter map that the constructor fills with defaults.
 */
package jalnotia.sse.payment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PayerInfo;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

public class ITransactPayment extends Payment {
    private static final Logger logger = Logger.getLogger(ITransactPayment.class);

    /**
     * setPaymentId compares a stored id against this value. Only a mismatch is logged, and nothing
     * is overwritten.
     */
    public static final String  paymentId = "itransact";

    /**
     * The form action. It is passed through providerUrl before being placed on the form.
     */
    public static final String PAYMENT_URL = "https://secure.paymentclearing.com/cgi-bin/mas/split.cgi";

    public static final String PAYMENT_BUTTON = "itransact_logo1.gif";

    /** The ITransact vendor id.  */
    public static final String VENDOR_ID = "vendor_id";

    public static final String HOME_PAGE = "home_page";

    public static final String RET_ADDR = "ret_addr";

    public static final String SHOWCVV = "showcvv";

    public static final String MERNAME = "mername";

    public static final String ACCEPTCARDS = "acceptcards";

    public static final String RET_MODE = "ret_mode";

    public static final String EMAIL = "email";

    public static final String COUNTRY = "country";

    public static final String PHONE = "phone";

    public static final String FIRST_NAME = "first_name";

    public static final String LAST_NAME = "last_name";

    public static final String ALLOWREG = "allowreg";

    public static final String ACCEPTCHECKS = "acceptchecks";

    public static final String ACCEPTEFT = "accepteft";

    public static final String ADDRESS = "address";

    public static final String CITY = "city";

    public static final String STATE = "state";

    public static final String ZIP = "zip";

    /**
     * Name of the passback tag in the cgi call.
     */
    public static final String PASSBACK = "passback";

    /**
     * Field that carries the transaction id out and back. readPaymentResult cancels the order
     * unless it equals the current transaction's id.
     */
    public static final String PASS_TRANSACTION_ID = "pass_transaction_id";

    public static final String PASS_VENDOR_ID = "pass_vendor_id";

    public static final String PASS_STAMP = "pass_stamp";

    public static final String PASS_REFERENCE = "pass_reference";

    public static final String REDIRECT = "redirect";

    public static final String POST = "post";

    /**
     * Keys for the card brand flags. The constructor stores "0" or "1" under each, and
     * addAcceptableCards copies them unchanged into the form fields.
     */
    public static final String MASTERCARD = "mcimage";

    public static final String VISA = "visaimage";

    public static final String AMERICANEXP = "ameximage";

    public static final String DINNERS = "dinerimage";

    public static final String DISCOVER = "discimage";

    /**
     * Shared static formatter that produces a 14-digit year-to-second string. SimpleDateFormat
     * keeps mutable state and is not thread-safe, so getStamp and formatStamp each format with a
     * clone.
     */
    static SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * This tool supplies no hash separator and no hash key, so nothing is signed. Here it serves
     * to turn inputList into hidden form fields.
     */
    private ParameterTool parameterTool = new ParameterTool() {

        /*
         * (non-Javadoc)
         * 
         * @see jalnotia.sse.payment.ParameterTool#getHashSeparator(boolean)
         */
        public String getHashSeparator(boolean field) {
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see jalnotia.sse.payment.ParameterTool#addHashKey(java.util.List)
         */
        public void addHashKey(List fieldList) {
        }

    };

    /**
     * Empty constructor.
     */
    public ITransactPayment() {

    }

    /** 
     * Constructs a new payment object and stores defalt parameters.
     */
    public ITransactPayment(VatCategory vatCategory) {
        super("ITransact", "ITransact Credit Card Payment", vatCategory);
        // Default settings: cards and checks accepted, EFT off, Visa as the only card flag set to
        // "1". Later calls to setParameters can replace them.
        HashMap param = new HashMap();
        param.put(ACCEPTCARDS, "1");
        param.put(ACCEPTCHECKS, "1");
        param.put(ACCEPTEFT, "0");
        param.put(AMERICANEXP, "0");
        param.put(DINNERS, "0");
        param.put(DISCOVER, "0");
        param.put(MASTERCARD, "0");
        param.put(MERNAME, "TEST ACCOUNT");
        param.put(VENDOR_ID, "xxx");
        param.put(VISA, "1");

        super.setParameters(param);
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getPaymentId()
     */
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Sets the payment id. Warns the user if the given paymentId doesn't match
     * the real paymentId.
     * 
     * @param paymentId
     *            the paymentId
     */
    public void setPaymentId(String paymentId) {
        // Only logs on a mismatch; the field is not changed. A null argument throws
        // NullPointerException.
        if (!paymentId.equals(getPaymentId())) {
            String msg = "The paymentId in database [ " + paymentId
                    + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getButton()
     */
    public String getButton() {
        return PAYMENT_BUTTON;
    }

    public String getDefaultName() {
        return "ITransact";
    }

    public String getType() {
        return "INTERNATIONAL";
    }

    public String getStamp(PaymentTransaction transaction) {
        // Stamp is the transaction time in yyyyMMddHHmmss followed by the id run through
        // Utils.toFixedLengthString with length 6 and fill '0'. formatStamp builds the same string
        // from any given date, so the two agree when that date equals transaction.getTime().
        return ((SimpleDateFormat) dateFormat.clone()).format(transaction.getTime()) +
        Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#readReferenceNumber(javax.servlet.http.HttpServletRequest)
     */
    public String readReferenceNumber(HttpServletRequest req) {
        // Reads the passback reference echoed by the payment page. A missing parameter gives ""
        // rather than null.
        if (req.getParameter(PASS_REFERENCE) != null) {
            return req.getParameter(PASS_REFERENCE);
        } else {
            return "";
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#readStamp(javax.servlet.http.HttpServletRequest)
     */
    public String readStamp(HttpServletRequest req) {
        // Missing stamp gives "", which lets callers compare without a null check.
        if (req.getParameter(PASS_STAMP) != null) {
            return req.getParameter(PASS_STAMP);
        } else {
            return "";
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getPaymentForm(jalnotia.sse.payment.transaction.PaymentTransaction)
     */
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {

        // Parameters are read once here and shared by the merchant, card and passback steps.
        Map parameters = getParameters();
        PayerInfo payer = transaction.getPayerInfo();

        HashMap inputList = new HashMap();

        // Each add* call writes distinct keys into the same map, so their order does not change
        // the result. Because the map is a HashMap, the order of the hidden fields on the form is
        // not fixed.
        addMerchantData(inputList, parameters);
        // addCustomerData changes the transaction's PayerInfo in place, filling empty fields with
        // "n/a".
        addCustomerData(inputList, payer);
        addAcceptableCards(inputList, parameters);

        List orderItems = transaction.getItems();
        addOrderItems(inputList, orderItems);

        Form form = new Form(providerUrl(PAYMENT_URL), "POST",
        "application/x-www-form-urlencoded")
            .setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");

        // Passback inputs go straight onto the form before the map's fields. They must be separate
        // because each uses the repeated name "passback", which a map key cannot hold twice.
        addPassbackData(form, parameters, transaction);

        parameterTool.addHiddenFields(inputList, form);

        return form;
    }

    /**
     * Items are numbered from 1 in list order: the first item yields item_1_desc, item_1_cost and
     * item_1_qty. A null list adds no item fields.
     */
    private void addOrderItems(HashMap inputList, List orderItems) {

        // Price text uses pattern "0.00" with '.' as the separator, so a price of 12.5 is sent as
        // 12.50.
        DecimalFormat df = getDecimalFormat("0.00", '.');

        if (orderItems != null) {
            int i = 0;
            Iterator iter = orderItems.iterator();
            while (iter.hasNext()) {
                i++;
                OrderItem item = (OrderItem) iter.next();

                inputList.put("item_" + i + "_desc", item.getName());
                inputList.put("item_" + i + "_cost", String.valueOf(df.format(
                item.getPrice())));
                inputList.put("item_" + i + "_qty", String.valueOf(item.getQuantity()));
            }
        }
    }

    private void addPassbackData(Form form, Map parameters,
    PaymentTransaction transaction) {

        // Each value field is preceded by a "passback" input naming it. This gives four name/value
        // pairs, and their values come back as request parameters.
        form.addElement(new Input("HIDDEN", PASSBACK, PASS_TRANSACTION_ID));
        form.addElement(new Input("HIDDEN", PASS_TRANSACTION_ID, transaction
        .getId().toString()));
        form.addElement(new Input("HIDDEN", PASSBACK, PASS_VENDOR_ID));
        form
        .addElement(new Input("HIDDEN", PASS_VENDOR_ID, (String) parameters
        .get(VENDOR_ID)));
        form.addElement(new Input("HIDDEN", PASSBACK, PASS_STAMP));
        form.addElement(new Input("HIDDEN", PASS_STAMP, this
                .getStamp(transaction)));
        form.addElement(new Input("HIDDEN", PASSBACK, PASS_REFERENCE));
        form.addElement(new Input("HIDDEN", PASS_REFERENCE, transaction
                .getReference()));
    }

    private void addAcceptableCards(HashMap inputList, Map map) {
        inputList.put(MASTERCARD, map.get(MASTERCARD));
        inputList.put(VISA, map.get(VISA));
        inputList.put(AMERICANEXP, map.get(AMERICANEXP));
        inputList.put(DINNERS, map.get(DINNERS));
        inputList.put(DISCOVER, map.get(DISCOVER));
    }

    private void addCustomerData(HashMap inputList, PayerInfo payer) {

        // Blank or null payer fields become "n/a", so every customer field is sent with a
        // non-empty value. A null payer throws NullPointerException.
        if (payer.getCity() == null || payer.getCity().equals("")) {
            payer.setCity("n/a");
        }
        if (payer.getStreet() == null || payer.getStreet().equals("")) {
            payer.setStreet("n/a");
        }
        if (payer.getZipCode() == null || payer.getZipCode().equals("")) {
            payer.setZipCode("n/a");
        }
        if (payer.getState() == null || payer.getState().equals("")) {
            payer.setState("n/a");
        }
        if (payer.getEmail() == null || payer.getEmail().equals("")) {
            payer.setEmail("n/a");
        }
        if (payer.getCountryCode() == null || payer.getCountryCode().equals("")) {
            payer.setCountryCode("n/a");
        }
        if (payer.getPhone() == null || payer.getPhone().equals("")) {
            payer.setPhone("n/a");
        }
        if (payer.getFirstName() == null || payer.getFirstName().equals("")) {
            payer.setFirstName("n/a");
        }
        if (payer.getLastName() == null || payer.getLastName().equals("")) {
            payer.setLastName("n/a");
        }

        inputList.put(ADDRESS, payer.getStreet());
        inputList.put(ZIP, payer.getZipCode());
        inputList.put(STATE, payer.getState());
        inputList.put(EMAIL, payer.getEmail());
        inputList.put(COUNTRY, payer.getCountryCode());
        inputList.put(PHONE, payer.getPhone());
        inputList.put(FIRST_NAME, payer.getFirstName());
        inputList.put(LAST_NAME, payer.getLastName());
        inputList.put(CITY, payer.getCity());
    }

    private void addMerchantData(HashMap inputList, Map parameters) {

        inputList.put(VENDOR_ID, parameters.get(VENDOR_ID));
        // returnURL is inherited and must be non-null; the endsWith calls below would throw on
        // null.
        inputList.put(HOME_PAGE, returnURL);

        // Chooses the separator before "result=0". For "/checkout" it picks "?", giving
        // "/checkout?result=0". For "/checkout?id=7" it picks "&". For a URL already ending in "?"
        // or "&" it adds nothing.
        String param = "";
        if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
            if (returnURL.indexOf('?') == -1) {
                param = "?";
            } else {
                param = "&";
            }
        }
        inputList.put(RET_ADDR, new StringBuilder().append(returnURL).append(
        param).append("result=").append(0).toString());
        // Always asks the page to show the card verification field and to return by post, whatever
        // the parameters hold.
        inputList.put(SHOWCVV, "1");
        inputList.put(MERNAME, parameters.get(MERNAME));
        inputList.put(ACCEPTCHECKS, parameters.get(ACCEPTCHECKS));
        inputList.put(ACCEPTEFT, parameters.get(ACCEPTEFT));
        inputList.put(RET_MODE, "post");
        inputList.put(ACCEPTCARDS, parameters.get(ACCEPTCARDS));
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#readPaymentResult(jalnotia.sse.payment.transaction.PaymentTransaction,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public int readPaymentResult(PaymentTransaction transaction,
    HttpServletRequest req, HttpServletResponse res) throws PaymentException {

        Map parameters = getParameters();

        // The result value arrives through the query string that addMerchantData appended to
        // ret_addr.
        String resultStr = req.getParameter("result");
        // Absent passback values become "" so the equals checks below run without null checks and
        // fail on a missing value.
        String transactionId = req.getParameter(PASS_TRANSACTION_ID) != null ? req
        .getParameter(PASS_TRANSACTION_ID) : "";
        String vendorID = req.getParameter(PASS_VENDOR_ID) != null ? req
        .getParameter(PASS_VENDOR_ID) : "";

        if (resultStr != null) {
            // Passback values must match this transaction and vendor
            if (!transactionId.equals(transaction.getId().toString())) {
                return ORDER_CANCELLED;
            }
            // If no vendor id is configured, parameters.get returns null, the comparison fails and
            // the order is cancelled.
            if (!vendorID.equals(parameters.get(VENDOR_ID))) {
                return ORDER_CANCELLED;
            }
            // A non-numeric result makes Integer.parseInt throw NumberFormatException. The parsed
            // number is returned as the status code.
            return Integer.parseInt(resultStr);
        } else {
            // Without a result parameter the request is treated as an unverified return.
            return FAILED_RETURN_MAC;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#formatStamp(java.util.Date,
     *      jalnotia.sse.payment.transaction.PaymentTransaction)
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) +
        Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getAdditionalLogos()
     */
    public TD getAdditionalLogos() {
        // No additional logos
        return null;
    }
    
    /** 
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getTransactionId(javax.servlet.http.HttpServletRequest)
     */
    public Long getTransactionId(HttpServletRequest req) {
        // No transaction id for itransact
        return null;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getSupportedCurrencies()
     */
    public Currency[] getSupportedCurrencies() {
        // USD is the only currency offered for this payment method.
        return new Currency[] {Payment.USD};
    }

    /**
     * {@inheritDoc}
     *
     * @see jalnotia.sse.payment.Payment#isOnlinePayment()
     */
    public boolean isOnlinePayment() {
        return true;
    }
    
    /** 
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getContentTypeEncoding()
     */
    public String getContentTypeEncoding() {
        return "UTF-8";
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getSupportedLanguages()
     */

    public String[] getSupportedLanguages() {
        return null;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#convertLanguageFromPGtoBank(java.lang.String)
     */
    public String convertLanguageFromPGtoBank(String lang) {
        return null;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getDefaultLanguage()
     */

    public String getDefaultLanguage() {
        return null;
    }
}
