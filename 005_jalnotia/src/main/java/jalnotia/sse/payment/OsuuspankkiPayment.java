/*
 * Builds the hidden-field HTML forms for a bank web payment service (payment, status inquiry and
 * refund) and checks the bank's signed replies to each. Every outgoing form is signed the same
 * way: the values named in one of the field-name arrays are joined in array order by a
 * ParameterTool, the configured TARKISTE secret is appended last, and the string is digested.
 * Payment and inquiry use MD5 with no separators, and refunds use SHA with field names and '&'
 * separators. Replies are checked by recomputing the digest over the reply fields and comparing it
 * with the returned TARKISTE before any result code is used. The MAKSUTUNNUS stamp, built from the
 * transaction time and id, ties forms and replies to a transaction.
 */
package jalnotia.sse.payment;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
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

import jalnotia.sse.payment.refund.FormRefundingPayment;
import jalnotia.sse.payment.refund.PaymentRefundResult;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * Osuuspankin Verkkomaksu, Kultarahan web-versio.
 */
public class OsuuspankkiPayment extends Payment implements FormCheckablePayment, FormRefundingPayment {

    private static final Logger logger = Logger.getLogger(OsuuspankkiPayment.class);

    /**
     * Fixed id returned by getPaymentId; setPaymentId only compares against it and never replaces
     * it.
     */
    public static final String paymentId = "osuuspankki";

    public static final String PAYMENT_URL = "https://kultaraha.op.fi/cgi-bin/krcgi";
    public static final String PAYMENT_BUTTON = "op_coloured_bgr.gif";

    public static final String PAYMENT_VERSION = "1";
    public static final String PAYMENT_MAC_KEY_VERSION = "1";

    /**
     * Sent as action_id in the payment form; getCheckForm and getRefundForm both send
     * PAYMENT_CHECK_ACTION_ID instead.
     */
    public static final String PAYMENT_ACTION_ID = "701";

    public static final String PAYMENT_CHECK_ACTION_ID = "708";
    public static final String PAYMENT_CHECK_VERSION = "0006";
    public static final String PAYMENT_CHECK_KEY_VERSION = "6";

    // viite for both payment and refunding
    public static final String VIITE = "VIITE";

    // payment sum for both payment and refunding
    public static final String SUMMA = "SUMMA";

    // payment due date
    public static final String ERAPVM = "ERAPVM";

    /**
     * Sent with every form and is the last field of every hash array; the value differs per form:
     * "1" for payment, "6" for inquiry, "8" for refund.
     */
    public static final String TARKISTE_VERSIO = "TARKISTE-VERSIO";

    // payment parameters MAC
    public static final String TARKISTE = "TARKISTE";

    // return url
    public static final String PALUU_LINKKI = "PALUU-LINKKI";

    /**
     * Cancel return link; getPaymentForm points it at returnURL with result=2.
     */
    public static final String PERUUTUS_LINKKI = "PERUUTUS-LINKKI";

    public static final String VAHVISTUS = "VAHVISTUS";

    // seller id
    public static final String MYYJA = "MYYJA";

    /**
     * Payment stamp from getStamp; readStamp reads it back and getRefundForm reuses the getStamp
     * value as MAKSUTUNAP.
     */
    public static final String MAKSUTUNNUS = "MAKSUTUNNUS";

    public static final String VERSIO = "VERSIO";

    public static final String VALUUTTALAJI = "VALUUTTALAJI";

    public static final String ARKISTOINTITUNNUS = "ARKISTOINTITUNNUS";

    public static final String VALUUTTA_TYYPPI = "VALUUTTA_TYYPPI";

    public static final String VIEST1 = "VIEST1";

    public static final String VIEST2 = "VIEST2";

    public static final String TAPTUNNUS = "TAPTUNNUS";

    public static final String MAKSUTUNAP = "MAKSUTUNAP";

    public static final String VIITEAP = "VIITEAP";

    public static final String SYOTTOVIRHE = "SYOTTOVIRHE";

    /**
     * Shared by all instances and only incremented inside getRefundTimestamp under the class lock;
     * it gives the last four characters of a refund stamp.
     */
    static int counter = 0;
    static SimpleDateFormat refundDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    public static final String ACTION_ID = "action_id";

    public static final String KYSELYTUNNUS = "KYSELYTUNNUS";

    public static final String VASTAUSKOODI = "VASTAUSKOODI";

    /**
     * Order matters, because the SHA input is built in this order; fields whose value is null or
     * empty are dropped from the input entirely, not hashed as blanks.
     */
    protected static final String[] REFUND_HASH_PARAMETERS = { VERSIO, MYYJA, TAPTUNNUS, MAKSUTUNNUS, SUMMA, VIITE, VIEST1, VIEST2,
            MAKSUTUNAP, VIITEAP, TARKISTE_VERSIO };

    protected static final String[] REFUND_RETURN_MAC_PARAMETERS = { VERSIO, MYYJA, TAPTUNNUS, VASTAUSKOODI, MAKSUTUNNUS, VIITE, ARKISTOINTITUNNUS,
            SYOTTOVIRHE, TARKISTE_VERSIO };

    /**
     * VIEST1 and VIEST2 are always empty in getPaymentForm and so never reach the hash, which is
     * VERSIO+MAKSUTUNNUS+MYYJA+SUMMA+VIITE+VALUUTTALAJI+TARKISTE_VERSIO+secret.
     */
    protected static final String[] PAYMENT_FORM_HASH_PARAMETERS = { VERSIO, MAKSUTUNNUS, MYYJA, SUMMA, VIITE, VIEST1, VIEST2, VALUUTTALAJI,
            TARKISTE_VERSIO };

    /**
     * Read straight from the return request by readPaymentResult; any of these missing from the
     * request is skipped when hashing.
     */
    protected static final String[] PAYMENT_RETURN_MAC_PARAMETERS = { VERSIO, MAKSUTUNNUS, VIITE, ARKISTOINTITUNNUS, TARKISTE_VERSIO };

    protected static final String[] INQUIRY_PARAMETERS = { VERSIO, MYYJA, KYSELYTUNNUS, MAKSUTUNNUS, VIITE, TARKISTE_VERSIO };

    /**
     * All of these are copied from the inquiry reply into a map, and the same order is used to
     * recompute the reply MAC.
     */
    protected static final String[] INQUIRY_RESPONSE = { VERSIO, MYYJA, KYSELYTUNNUS, VASTAUSKOODI, MAKSUTUNNUS, SUMMA, VALUUTTALAJI,
            ARKISTOINTITUNNUS, TARKISTE_VERSIO };

    static final String INQUIRY_RESP_CODE_PAID = "0000";
    static final String INQUIRY_RESP_CODE_UNPAID = "0001";

    /**
     * SimpleDateFormat is not thread-safe, so every user clones this shared instance before
     * formatting.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Per-instance formatter, used both to write SUMMA into the payment form and to parse SUMMA
     * from an inquiry reply.
     */
    DecimalFormat sumFormatter;

    /**
     * Sets up only the sum formatter; no default provider parameters are stored here.
     */
    public OsuuspankkiPayment() {
        sumFormatter = getDecimalFormat("0.00", ',');
    }

    public OsuuspankkiPayment(VatCategory vatCategory) {
        this("Osuuspankin Verkkomaksupainike", "Osuuspankin Verkkomaksupainike", vatCategory);
    }

    /**
     * Seeds the provider parameters; MYYJA and the TARKISTE secret are read from them each time a
     * form is built or a reply is checked.
     */
    public OsuuspankkiPayment(String name, String description, VatCategory vatCategory) {
        super(name, description, vatCategory);
        HashMap param = new HashMap();
        param.put(ERAPVM, "14");
        param.put(MYYJA, "Esittelymyyja");
        param.put(TARKISTE, "Esittelykauppiaansalainentunnus");
        param.put(TARKISTE_VERSIO, "1");
        param.put(VALUUTTALAJI, "EUR");
        param.put(VALUUTTA_TYYPPI, "1");
        param.put(VERSIO, "1");
        super.setParameters(param);
        sumFormatter = getDecimalFormat("0.00", ',');
    }

    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Stores nothing; a differing id is only logged, and a null argument throws
     * NullPointerException.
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

    public String getDefaultName() {
        return "Osuuspankin Verkkomaksupainike";
    }

    public String getType() {
        return "FIN";
    }

    /**
     * yyyyMMddHHmmss of the transaction time followed by the transaction id made six characters
     * long with '0'; because it depends only on the transaction, later inquiry and refund forms
     * regenerate the same stamp.
     */
    public String getStamp(PaymentTransaction transaction) {
        return ((SimpleDateFormat) dateFormat.clone()).format(transaction.getTime()) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    /**
     * Returns "" instead of null when the bank sent no reference.
     */
    public String readReferenceNumber(HttpServletRequest req) {
        if (req.getParameter(VIITE) != null) {
            return req.getParameter(VIITE);
        }
        return "";
    }

    public String readStamp(HttpServletRequest req) {
        if (req.getParameter(MAKSUTUNNUS) != null) {
            return req.getParameter(MAKSUTUNNUS);
        }
        return "";
    }

    public boolean supportsChecking() {
        return true;
    }

    /**
     * TARKISTE is computed once all signed fields are in the map, and PALUU_LINKKI is added
     * afterwards; action_id and the return link are outside INQUIRY_PARAMETERS and are not signed.
     */
    public Form getCheckForm(PaymentTransaction transaction, String returnUrl) {
        Map parameters = this.getParameters();
        HashMap formParams = new HashMap();
        formParams.put(ACTION_ID, PAYMENT_CHECK_ACTION_ID);
        formParams.put(VERSIO, PAYMENT_CHECK_VERSION);
        formParams.put(MYYJA, parameters.get(MYYJA));
        // Inquiry id taken from the current time in milliseconds, so two inquiries in the same
        // millisecond get the same id.
        formParams.put(KYSELYTUNNUS, String.valueOf(System.currentTimeMillis()));
        formParams.put(MAKSUTUNNUS, getStamp(transaction));
        formParams.put(VIITE, transaction.getReference());
        formParams.put(TARKISTE_VERSIO, PAYMENT_CHECK_KEY_VERSION);
        formParams.put(TARKISTE, parameterTool.getMD5Hash(formParams, INQUIRY_PARAMETERS));
        formParams.put(PALUU_LINKKI, returnUrl);

        Form checkForm = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8");
        parameterTool.addHiddenFields(formParams, checkForm);

        return checkForm;
    }

    /**
     * Missing reply fields become null map entries, which the hash skips; the MAC comparison is
     * case-sensitive against the uppercase MD5 from parameterTool.
     */
    public PaymentCheckResult readCheckFormResponse(HttpServletRequest req, PaymentTransaction transaction) throws Exception {
        HashMap responseParams = new HashMap();
        for (int i = 0; i < INQUIRY_RESPONSE.length; i++) {
            responseParams.put(INQUIRY_RESPONSE[i], req.getParameter(INQUIRY_RESPONSE[i]));
        }

        String mac = req.getParameter(TARKISTE);
        if (mac != null && mac.equals(parameterTool.getMD5Hash(responseParams, INQUIRY_RESPONSE))) {
            // Only "0001" (unpaid) and "0000" (paid) are recognised; any other code gives FAILED.
            if (responseParams.get(VASTAUSKOODI).equals(INQUIRY_RESP_CODE_UNPAID)) {
                return new PaymentCheckResult(PaymentCheckResult.Code.PAYMENT_NOT_FOUND);
            } else if (responseParams.get(VASTAUSKOODI).equals(INQUIRY_RESP_CODE_PAID)) {
                Number chargedAmount = null;
                try {
                    // Parsed with the same pattern used to write SUMMA, so the charged amount
                    // comes back as a Number.
                    chargedAmount = sumFormatter.parse((String) responseParams.get(SUMMA));
                } catch (NumberFormatException nfe) {
                    logger.warn("Could not parse the charged amount returned by Kultaraha payment check: " + (String) responseParams.get(SUMMA));
                    return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
                }
                return new PaymentCheckResult(PaymentCheckResult.Code.OK, chargedAmount.doubleValue());
            } else {
                return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
            }
        } else {
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED_RETURN_MAC);
        }
    }

    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {

        Map parameters = getParameters();
        String separator = "";

        // Picks how result= is appended: a return URL with no '?' gets "?result=0", one that
        // already has a query gets "&result=0", and one ending in '?' or '&' gets nothing extra.
        if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
            separator = returnURL.indexOf('?') == -1 ? "?" : "&";
        }

        HashMap formParams = new HashMap();

        formParams.put(ACTION_ID, PAYMENT_ACTION_ID);
        formParams.put(VERSIO, PAYMENT_VERSION);
        formParams.put(VIITE, transaction.getReference());
        formParams.put(SUMMA, sumFormatter.format(transaction.getTotalCost()));
        formParams.put(TARKISTE_VERSIO, PAYMENT_MAC_KEY_VERSION);
        // result=0 marks the normal return and result=2 the cancel return; readPaymentResult
        // parses this number back.
        formParams.put(PALUU_LINKKI, returnURL + separator + "result=" + 0);
        formParams.put(PERUUTUS_LINKKI, returnURL + separator + "result=" + 2);
        formParams.put(VAHVISTUS, "K");
        formParams.put(MAKSUTUNNUS, getStamp(transaction));
        formParams.put(MYYJA, parameters.get(MYYJA));
        formParams.put(VALUUTTALAJI, transaction.getCurrencyCode());
        // Empty values still become hidden inputs, since addHiddenFields skips only nulls, but
        // they are left out of the MAC.
        formParams.put(VIEST1, "");
        formParams.put(VIEST2, "");

        // Must stay after every signed field is put, because the hash reads them from this same
        // map.
        formParams.put(TARKISTE, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_HASH_PARAMETERS));

        // _top makes the posted form replace the whole browser window rather than a frame.
        Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");
        parameterTool.addHiddenFields(formParams, form);
        return form;
    }

    /**
     * A request without a result parameter, without TARKISTE, or with a MAC that differs ignoring
     * case gives FAILED_RETURN_MAC.
     */
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {
        String resultStr = req.getParameter("result");
        if (resultStr != null) {
            String expectedMac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
            String mac = req.getParameter(TARKISTE);
            if (mac != null && mac.toUpperCase().equals(expectedMac.toUpperCase())) {
                int result = Integer.parseInt(resultStr);
                // An accepted result also needs a non-blank ARKISTOINTITUNNUS, otherwise it is
                // treated as a MAC failure.
                if (result == ORDER_ACCEPTED) {
                    // a completed payment is always confirmed with the bank's archive id, which is covered by the MAC
                    String archiveId = req.getParameter(ARKISTOINTITUNNUS);
                    if (archiveId == null || archiveId.trim().length() == 0) {
                        return FAILED_RETURN_MAC;
                    }
                }
                return result;
            } else {
                return FAILED_RETURN_MAC;
            }
        }

        return FAILED_RETURN_MAC;
    }

    /**
     * Same layout as getStamp, but with the caller's timestamp in place of the transaction time.
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    public TD getAdditionalLogos() {
        return null;
    }

    /**
     * Returns null, so the transaction is never identified from the request here.
     */
    public Long getTransactionId(HttpServletRequest req) {
        return null;
    }

    public boolean isOnlinePayment() {
        return true;
    }

    /**
     * EURO is the only supported currency.
     */
    public Currency[] getSupportedCurrencies() {
        return new Currency[] { EURO };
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

    /**
     * Joins hash items with no separator and appends the current TARKISTE secret, so values "A"
     * and "B" with secret K hash "ABK"; getParameters is read at hash time, not at construction.
     */
    protected ParameterTool parameterTool = new ParameterTool() {
        public String getHashSeparator(boolean isLast) {
            return "";
        }

        public void addHashKey(List hashParameters) {
            Map parameters = getParameters();
            hashParameters.add(parameters.get(TARKISTE));
        }
    };

    /**
     * Puts '&' after every item except the last, and the secret is always last, so refund input
     * reads like "VERSIO0005&MYYJA<seller>&...&TARKISTE-VERSIO8&<secret>".
     */
    private ParameterTool refundParameterTool = new ParameterTool() {
        public String getHashSeparator(boolean isLast) {
            if (!isLast) {
                return "&";
            } else {
                return "";
            }
        }

        public void addHashKey(List hashParameters) {
            Map parameters = getParameters();
            hashParameters.add(parameters.get(TARKISTE));
        }
    };

    /**
     * The class lock serialises counter++ across all instances; the result is a 14-character time
     * plus a 4-character counter.
     */
    synchronized String getRefundTimestamp() {
        synchronized (OsuuspankkiPayment.class) {
            return ((SimpleDateFormat) dateFormat.clone()).format(new Date()) + Utils.toFixedLengthString(counter++, 4, '0', false);
        }
    }

    /**
     * Refunds sum against an earlier payment: MAKSUTUNAP and VIITEAP identify the original,
     * MAKSUTUNNUS is a fresh refund stamp, and the SHA MAC is taken before PALUU_LINKKI is added.
     */
    public Form getRefundForm(PaymentTransaction transaction, String returnUrl, double sum) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {

        Map parameters = this.getParameters();
        // A new formatter per call with the same pattern as sumFormatter.
        DecimalFormat df = getDecimalFormat("0.00", ',');

        HashMap map = new HashMap();
        map.put(ACTION_ID, PAYMENT_CHECK_ACTION_ID);
        map.put(VERSIO, "0005");
        map.put(MYYJA, parameters.get(MYYJA));
        map.put(TAPTUNNUS, String.valueOf(System.currentTimeMillis()));
        map.put(MAKSUTUNNUS, getRefundTimestamp());
        map.put(SUMMA, df.format(sum));
        // VIITE is trimmed while VIITEAP keeps the reference untrimmed, and both are covered by
        // the MAC.
        map.put(VIITE, transaction.getReference().trim());
        map.put(VIEST1, "-");
        map.put(VIEST2, "-");
        map.put(MAKSUTUNAP, getStamp(transaction));
        map.put(VIITEAP, transaction.getReference());
        map.put(TARKISTE_VERSIO, "8");

        map.put(TARKISTE, refundParameterTool.getSHAHash(map, REFUND_HASH_PARAMETERS, true));

        map.put(PALUU_LINKKI, returnUrl);

        // The charset comes from WorkspaceDefaults here, while the payment and inquiry forms use
        // UTF-8.
        Form refundForm = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
        refundParameterTool.addHiddenFields(map, refundForm);

        return refundForm;
    }

    /**
     * Both VASTAUSKOODI and TARKISTE must be present; the SHA is recomputed from the request with
     * field names and compared ignoring case before the code is mapped.
     */
    public PaymentRefundResult readRefundResponse(HttpServletRequest req, PaymentTransaction transaction) throws Exception {
        String resultCode = req.getParameter(VASTAUSKOODI);
        String returnedMac = req.getParameter(TARKISTE);
        if (resultCode != null && returnedMac != null) {
            String expectedMac = refundParameterTool.getSHAHash(req, REFUND_RETURN_MAC_PARAMETERS, true);
            if (!returnedMac.toUpperCase().equals(expectedMac.toUpperCase())) {
                return PaymentRefundResult.FAILED_MAC;
            }

            if (resultCode.equals("0000")) {
                return PaymentRefundResult.OK;
            } else if (resultCode.equals("0001")) {
                // earlier payment not found
                return PaymentRefundResult.NOTFOUND;
            } else if (resultCode.equals("0002")) {
                // "0002" maps to UNKNOWN.
                return PaymentRefundResult.UNKNOWN;
            } else if (resultCode.equals("0003")) {
                // earlier payment was already refunded
                return PaymentRefundResult.REFUNDED_ALREADY;
            } else if (resultCode.equals("0004")) {
                // bank couldn't make the refunding
                return PaymentRefundResult.BANK_ERROR;
            } else if (resultCode.equals("0005")) {
                // "0005", any unlisted code, and a missing code or MAC all end as FAILED.
                return PaymentRefundResult.FAILED;
            }
        }

        return PaymentRefundResult.FAILED;
    }

}
