/*
 * Implements a bank e-payment provider. It builds signed HTML forms that send the buyer to the
 * bank's payment, status-check and refund endpoints, and it checks the signed values the bank
 * sends back. It can also query a payment's status directly over HTTP and read an XML reply. Every
 * outgoing request is a map of SOLOPMT_* fields whose MAC the shared parameterTool computes over
 * one of the static name arrays; the fields then become hidden inputs on a Form or URL parameters.
 * Incoming results are accepted only after their MAC is recomputed or verified with the configured
 * CHECK_KEY. Stamps tie requests to a transaction by its time and id, while check and refund
 * timestamps draw on a class-wide counter.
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

import jalnotia.sse.payment.refund.FormRefundingPayment;
import jalnotia.sse.payment.refund.PaymentRefundResult;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.xml.binding.ListObjectSink;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;
import jalnotia.xml.binding.mapping.MappingLoader;

public class SoloPayment extends Payment implements 
        CheckablePayment, FormCheckablePayment, FormRefundingPayment {
    /**
     * Year-to-second pattern giving 14 digits, shared by transaction stamps and check timestamps;
     * both put it in front of a padded number.
     */
    private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
    private static final Logger logger = Logger.getLogger(SoloPayment.class);
    public static final String paymentId = "solo";
    public static final String PAYMENT_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM01";
    public static final String CHECK_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM10";
    public static final String REFUND_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM09";
    public static final String PAYMENT_BUTTON = "nordea_button_70x70px.gif";
    public static final String PAYMENT_VERSION = "0003";
    public static final String PAYMENT_ALG = "01";
    public static final String SOLOPMT_VERSION = "SOLOPMT_VERSION";
    public static final String SOLOPMT_STAMP = "SOLOPMT_STAMP";
    public static final String SOLOPMT_RCV_ID = "SOLOPMT_RCV_ID";
    public static final String SOLOPMT_RCV_ACCOUNT = "SOLOPMT_RCV_ACCOUNT";
    public static final String SOLOPMT_RCV_NAME = "SOLOPMT_RCV_NAME";
    public static final String SOLOPMT_LANGUAGE = "SOLOPMT_LANGUAGE";
    public static final String SOLOPMT_AMOUNT = "SOLOPMT_AMOUNT";
    public static final String SOLOPMT_REF = "SOLOPMT_REF";
    public static final String SOLOPMT_REF2 = "SOLOPMT_REF2";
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
    public static final String CHECK_KEY = "CHECK_KEY";
    public static final String PAYMENT_DAY = "PAYMENT_DAY";
    public static final String SOLOPMT_RETURN_VERSION = "SOLOPMT_RETURN_VERSION";
    public static final String SOLOPMT_RETURN_STAMP = "SOLOPMT_RETURN_STAMP";
    public static final String SOLOPMT_RETURN_REF = "SOLOPMT_RETURN_REF";
    public static final String SOLOPMT_RETURN_PAID = "SOLOPMT_RETURN_PAID";
    public static final String SOLOPMT_RETURN_MAC = "SOLOPMT_RETURN_MAC";
    public static final String SOLOPMT_TIMESTMP = "SOLOPMT_TIMESTMP";
    public static final String SOLOPMT_RESPTYPE = "SOLOPMT_RESPTYPE";
    public static final String SOLOPMT_RESPDATA = "SOLOPMT_RESPDATA";
    public static final String SOLOPMT_RESPDETL = "SOLOPMT_RESPDETL";
    public static final String SOLOPMT_ALG = "SOLOPMT_ALG";
    public static final String SOLOPMT_RESPCODE = "SOLOPMT_RESPCODE";
    public static final String SOLOPMT_STATUS = "SOLOPMT_STATUS";
    public static final String SOLOPMT_PAID = "SOLOPMT_PAID";

    /**
     * Shared by every instance and only touched inside getCheckTimestamp under the class lock, so
     * timestamps made in the same second still differ in their four-character counter suffix.
     */
    private static int checkCounter = 0;


    /**
     * Fields covered by the payment form MAC, passed to getMD5Hash in this order; SOLOPMT_KEYVERS,
     * the return URLs, the language and the receiver name and account are sent but not signed.
     */
    protected static final String[] PAYMENT_FORM_MAC_PARAMETERS = {SOLOPMT_VERSION, SOLOPMT_STAMP, SOLOPMT_RCV_ID,
            SOLOPMT_AMOUNT, SOLOPMT_REF, SOLOPMT_DATE, SOLOPMT_CUR};

    /**
     * Fields the bank signs in its return redirect; readPaymentResult recomputes the MAC over
     * these request values and compares it with SOLOPMT_RETURN_MAC.
     */
    protected static final String[] PAYMENT_RETURN_MAC_PARAMETERS =
            {SOLOPMT_RETURN_VERSION, SOLOPMT_RETURN_STAMP, SOLOPMT_RETURN_REF, SOLOPMT_RETURN_PAID};

    /**
     * Shared by checkPayment and getCheckForm; SOLOPMT_RESPDATA is listed here, but only
     * getCheckForm puts a value for it into the map.
     */
    protected static final String[] PAYMENT_CHECK_MAC_PARAMETERS = {SOLOPMT_VERSION, SOLOPMT_TIMESTMP, SOLOPMT_RCV_ID,
            SOLOPMT_LANGUAGE, SOLOPMT_RESPTYPE, SOLOPMT_RESPDATA, SOLOPMT_RESPDETL, SOLOPMT_STAMP, SOLOPMT_REF,
            SOLOPMT_KEYVERS, SOLOPMT_ALG};

    protected static final String[] CHECK_RETURN_MAC_PARAMETERS = {SOLOPMT_VERSION, SOLOPMT_TIMESTMP, SOLOPMT_RCV_ID,
            SOLOPMT_RESPCODE, SOLOPMT_STAMP, SOLOPMT_RCV_ACCOUNT, SOLOPMT_REF, SOLOPMT_DATE, SOLOPMT_AMOUNT,
            SOLOPMT_CUR, SOLOPMT_PAID, SOLOPMT_STATUS, SOLOPMT_KEYVERS, SOLOPMT_ALG};

    /**
     * Refund MAC fields; unlike the check list it includes SOLOPMT_AMOUNT and SOLOPMT_CUR, so the
     * refunded sum and currency are covered by the signature.
     */
    protected static final String[] PAYMENT_REFUND_MAC_PARAMETERS = {SOLOPMT_VERSION, SOLOPMT_TIMESTMP, SOLOPMT_RCV_ID,
            SOLOPMT_LANGUAGE, SOLOPMT_RESPTYPE, SOLOPMT_RESPDATA, SOLOPMT_RESPDETL, SOLOPMT_STAMP, SOLOPMT_REF, SOLOPMT_AMOUNT,
            SOLOPMT_CUR, SOLOPMT_KEYVERS, SOLOPMT_ALG};




    public SoloPayment() {
        super();
    }


    public SoloPayment(VatCategory vatCategory) {
        this("Nordea Solo", "Solon E-maksu", vatCategory);
    }

    /**
     * Seeds the provider parameters used later: CHECK_KEY for every MAC, SOLOPMT_RCV_ID,
     * SOLOPMT_KEYVERS and SOLOPMT_LANGUAGE for every request, and the receiver name and account
     * for the payment form.
     */
    protected SoloPayment(String name, String description, VatCategory vatCategory) {
        super(name, description, vatCategory);
        Map<String, String> param = new HashMap<String, String>();
        param.put(CHECK_KEY, "LEHTI");
        param.put(SOLOPMT_RCV_ID, "12345678");
        param.put(SOLOPMT_DATE, "EXPRESS");
        param.put(SOLOPMT_LANGUAGE, "4");
        param.put("CURR_TYPE", "1");
        param.put(SOLOPMT_KEYVERS, "0002");
        param.put(SOLOPMT_RCV_NAME, "Testaajaa");
        param.put("CURRENCY", "EEK");
        param.put(SOLOPMT_RCV_ACCOUNT, "29501800000014");
        super.setParameters(param);
    }



    @Override
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * The id is fixed by the paymentId constant, so a different stored value is only logged as a
     * warning and otherwise ignored.
     */
    @Override
    public void setPaymentId(String paymentId) {
        if (!paymentId.equals(getPaymentId())) {
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }

    /**
     * Customises the shared MAC helper: hashed values are joined with '&', and addHashKey adds the
     * configured CHECK_KEY value to the hashed list, so every MAC in this class depends on that
     * key.
     */
    protected ParameterTool parameterTool = new ParameterTool() {

        @Override
        public String getHashSeparator(boolean isLast) {
            return "&";
        }

        @Override
        public void addHashKey(List hashParameters) {
            // Parameters are read on each hash, so a changed CHECK_KEY takes effect without
            // rebuilding this helper.
            Map<String, String> parameters = SoloPayment.this.getParameters();
            hashParameters.add(parameters.get(CHECK_KEY));
        }
    };

    @Override
    public String getButton() {
        return PAYMENT_BUTTON;
    }

    @Override
    public String getDefaultName() {
        return "Nordea";
    }

    @Override
    public String getType() {
        return "FIN";
    }


    @Override
    public String readReferenceNumber(HttpServletRequest req) {
        if (req.getParameter(SOLOPMT_RETURN_REF) != null) {
            return req.getParameter(SOLOPMT_RETURN_REF);
        }
        return "";
    }


    @Override
    public String readStamp(HttpServletRequest req) {
        if (req.getParameter(SOLOPMT_RETURN_STAMP) != null) {
            return req.getParameter(SOLOPMT_RETURN_STAMP);
        }
        return "";
    }


    /**
     * Uses the transaction's own time, not the current time, so the payment form, check and refund
     * requests for one transaction all send the same stamp.
     */
    public String getStamp(PaymentTransaction transaction) {
        return formatStamp(transaction.getTime(), transaction);
    }


    @Override
    public String formatStamp(final Date timeStamp, final PaymentTransaction transaction) {
        // The stamp is the 14-character timestamp followed by the transaction id, fitted to six
        // characters by Utils.toFixedLengthString with '0' as filler, so it is 20 characters long
        // when the id fits.
        return getDateFormat().format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }


    /**
     * Takes both the instance lock and the class lock. The class lock is what serializes
     * checkCounter across instances, and the post-increment gives each caller a distinct counter
     * value.
     */
    synchronized String getCheckTimestamp() {
        synchronized (SoloPayment.class) {
            return getDateFormat().format(new Date()) + Utils.toFixedLengthString(checkCounter++, 4, '0', false);
        }
    }

    /**
     * Creates a new SimpleDateFormat on each call, because instances of that class must not be
     * shared between threads without locking.
     */
    private DateFormat getDateFormat() {
        return new SimpleDateFormat(TIMESTAMP_FORMAT);
    }


    @Override
    public Form getPaymentForm(final PaymentTransaction transaction) throws PaymentException {
        final Map<String, String> parameters = getParameters();
        final DecimalFormat df = getDecimalFormat("0.00", ',');
        // Picks the joiner for the result parameter: '/pay' becomes '/pay?result=0', '/pay?x=1'
        // becomes '/pay?x=1&result=0', and '/pay?' or '/pay?x=1&' get no extra character.
        String separator = "";
        if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
            separator = returnURL.indexOf('?') == -1 ? "?" : "&";
        }
        // Fills a missing language with the configured default and writes it back to the
        // transaction, so later reads see the same value that was sent to the bank.
        if (transaction.getLanguage() == null) {
            transaction.setLanguage(getDefaultLanguage());
        }
        final HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put(SOLOPMT_VERSION, PAYMENT_VERSION);
        formParams.put(SOLOPMT_STAMP, getStamp(transaction));
        formParams.put(SOLOPMT_RCV_ID, parameters.get(SOLOPMT_RCV_ID));
        formParams.put(SOLOPMT_RCV_ACCOUNT, parameters.get(SOLOPMT_RCV_ACCOUNT));
        formParams.put(SOLOPMT_RCV_NAME, parameters.get(SOLOPMT_RCV_NAME));
        formParams.put(SOLOPMT_LANGUAGE, transaction.getLanguage());
        // Total cost is formatted with the "0.00" pattern and the ',' argument of
        // getDecimalFormat, so it always carries two decimals.
        formParams.put(SOLOPMT_AMOUNT, df.format(transaction.getTotalCost()));
        formParams.put(SOLOPMT_REF, transaction.getReference());
        formParams.put(SOLOPMT_DATE, "EXPRESS");
        // The three return URLs differ only in the result value 0, 2 or 1; readPaymentResult later
        // parses that value as its result code.
        formParams.put(SOLOPMT_RETURN, returnURL + separator + "result" + '=' + 0);
        formParams.put(SOLOPMT_CANCEL, returnURL + separator + "result" + '=' + 2);
        formParams.put(SOLOPMT_REJECT, returnURL + separator + "result" + '=' + 1);
        formParams.put(SOLOPMT_CONFIRM, "YES");
        formParams.put(SOLOPMT_CUR, transaction.getCurrencyCode());
        // The MAC is computed once every field in PAYMENT_FORM_MAC_PARAMETERS is in the map;
        // SOLOPMT_KEYVERS is added afterwards and is not part of the hash.
        formParams.put(SOLOPMT_MAC, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS));
        formParams.put(SOLOPMT_KEYVERS, parameters.get(SOLOPMT_KEYVERS));
        // Targets _top so the bank page replaces the whole window, even when the form is shown
        // inside a frame.
        final Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform")
                .setTarget("_top");
        this.parameterTool.addHiddenFields(formParams, form);
        return form;
    }

    /**
     * Trusts the result parameter only after the recomputed MAC over PAYMENT_RETURN_MAC_PARAMETERS
     * matches SOLOPMT_RETURN_MAC, compared ignoring case. A missing or different MAC gives
     * FAILED_RETURN_MAC, and a request without a result gives ORDER_FAILED.
     */
    @Override
    public int readPaymentResult(final PaymentTransaction transaction, final HttpServletRequest req, final HttpServletResponse res) throws PaymentException {
        String resultStr = req.getParameter("result");
        if (resultStr != null) {
            String mac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS, true);
            String returnedMac = req.getParameter(SOLOPMT_RETURN_MAC);
            if (returnedMac != null && !returnedMac.toUpperCase().equals(mac.toUpperCase())) {
                logger.warn("MD5 hash calculation failed. MD5 hash expected:[" + mac + "]. " + "Returned [" + returnedMac + "]");
                return FAILED_RETURN_MAC;
            } else if (returnedMac == null) {
                logger.warn("MD5 hash missing.");
                return FAILED_RETURN_MAC;
            }
            // A non-numeric result throws NumberFormatException, which this method does not catch.
            int result = Integer.parseInt(resultStr);
            // An accepted result also needs a non-blank SOLOPMT_RETURN_PAID; without it the return
            // is treated like a MAC failure.
            if (result == ORDER_ACCEPTED) {
                String paid = req.getParameter(SOLOPMT_RETURN_PAID);
                if (paid == null || paid.trim().length() == 0) {
                    logger.warn("Payment code " + SOLOPMT_RETURN_PAID + " missing in successful payment return.");
                    return FAILED_RETURN_MAC;
                }
            }
            return result;
        }
        return ORDER_FAILED;
    }


    /**
     * Queries the payment status server to server. It builds a signed check request with the xml
     * response type, posts it through makeConnectionAndReceive, parses the reply with readCheckXML
     * and maps it in getCheckResult.
     */
    public PaymentCheckResult checkPayment(final PaymentTransaction transaction) throws PaymentException {
        final Map<String, String> params = getParameters();
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put(SOLOPMT_VERSION, "0001");
        // Draws a fresh timestamp on each call, unlike the stamp, which stays fixed for the
        // transaction.
        data.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
        data.put(SOLOPMT_RCV_ID, params.get(SOLOPMT_RCV_ID));
        data.put(SOLOPMT_LANGUAGE, params.get(SOLOPMT_LANGUAGE));
        data.put(SOLOPMT_RESPTYPE, "xml");
        data.put(SOLOPMT_RESPDETL, "Y");
        data.put(SOLOPMT_STAMP, getStamp(transaction));
        data.put(SOLOPMT_KEYVERS, params.get(SOLOPMT_KEYVERS));
        data.put(SOLOPMT_ALG, PAYMENT_ALG);
        // The MAC is computed after all signed fields are set; a value added after this line would
        // not be covered.
        data.put(SOLOPMT_MAC, parameterTool.getMD5Hash(data, PAYMENT_CHECK_MAC_PARAMETERS));
        final URL url;
        try {
            url = new URL(providerUrl(CHECK_URL));
        } catch (MalformedURLException mue) {
            throw new PaymentException(mue);
        }
        final String parameters;
        try {
            // URL-encoded as UTF-8; the encoding error can only occur if the runtime lacks that
            // charset.
            parameters = parameterTool.getUrlParameters(data, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new PaymentException("Payment charset 'UTF-8' is not supported!!", uee);
        }
        NordeaRefundAndCheckResponse response = null;
        InputStream input = null;
        try {
            input = makeConnectionAndReceive(url, parameters);
            response = readCheckXML(input);
        } catch (IOException e) {
            throw new PaymentException(e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException toughLuck) {
                }
            }
        }
        return getCheckResult(response, transaction);
    }


    /**
     * Reloads the unmarshalling mapping on every call from a resource in the response class's
     * package; the stream is closed even if loading fails.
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
     * Buffers the whole reply into a String and unmarshals it. Any failure, including an empty
     * result list at get(0), is rethrown as RuntimeException rather than PaymentException, so
     * checkPayment's IOException handler does not catch it.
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
            final Map xmlMapping = readMappings();
            Unmarshaller u = new Unmarshaller(xmlMapping);
            ListObjectSink theKitchenSink = new ListObjectSink();
            u.unmarshal(strReader, theKitchenSink);
            // Only the first unmarshalled object is used; any further objects in the reply are
            // ignored.
            result = theKitchenSink.getList().get(0);
        } catch (Exception ioe) {
            throw new RuntimeException("Problem reading object.", ioe);
        }
        return (NordeaRefundAndCheckResponse) result;
    }



    /**
     * The MAC is verified with CHECK_KEY before the response code is read, so an unsigned or
     * altered reply gives FAILED_RETURN_MAC. A null response or a null code gives FAILED.
     */
    private PaymentCheckResult getCheckResult(NordeaRefundAndCheckResponse response,
                                              final PaymentTransaction transaction) {
        if (response != null && response.getSolopmtRespcode() != null) {
            if (!response.isMacOk(getParameters().get(CHECK_KEY))) {
                return new PaymentCheckResult(PaymentCheckResult.Code.FAILED_RETURN_MAC);
            }

            // Response codes are matched case-sensitively; any other value is logged and gives
            // FAILED.
            if (response.getSolopmtRespcode().equals("Notfound")) {
                return new PaymentCheckResult(PaymentCheckResult.Code.PAYMENT_NOT_FOUND);
            } else if (response.getSolopmtRespcode().equals("error")) {
                return new PaymentCheckResult(PaymentCheckResult.Code.BANK_ERROR);
            } else if (response.getSolopmtRespcode().equals("OK")) {
                
                // The amount must be an integer string and is divided by 100, so '1250' reports
                // 12.5; a missing or non-integer amount gives FAILED instead of OK.
                int respAmount = 0;
                if (response.getSolopmtAmount() == null) {
                    logger.error("Response code is OK, but SOLOPMT_AMOUNT is missing in payment check response!");
                    return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
                }
                
                try {
                    respAmount = new Integer(response.getSolopmtAmount());
                } catch (NumberFormatException nfe) {
                    logger.error("Invalid SOLOPMT_AMOUNT (" + response.getSolopmtAmount() + ") in payment check response!");
                    return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
                }
                
                return new PaymentCheckResult(PaymentCheckResult.Code.OK, respAmount / 100D);
            } else {
                logger.error("Unknown SOLOPMT_RESPCODE in payment check response:" + response.getSolopmtRespcode());
                return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
            }
        }
        return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
    }


    /**
     * Builds the same signed check request as checkPayment, but with the html response type and
     * returnUrl in SOLOPMT_RESPDATA, so the bank replies to the browser and readCheckFormResponse
     * reads that reply. Each call draws a fresh timestamp, so two forms for the same transaction
     * carry different MACs.
     */
    public Form getCheckForm(final PaymentTransaction transaction, final String returnUrl) {
        final Map<String, String> params = getParameters();
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put(SOLOPMT_VERSION, "0001");
        data.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
        data.put(SOLOPMT_RCV_ID, params.get(SOLOPMT_RCV_ID));
        data.put(SOLOPMT_LANGUAGE, params.get(SOLOPMT_LANGUAGE));
        data.put(SOLOPMT_RESPTYPE, "html");
        data.put(SOLOPMT_RESPDATA, returnUrl);
        data.put(SOLOPMT_RESPDETL, "Y");
        data.put(SOLOPMT_STAMP, getStamp(transaction));
        data.put(SOLOPMT_KEYVERS, params.get(SOLOPMT_KEYVERS));
        data.put(SOLOPMT_ALG, PAYMENT_ALG);
        data.put(SOLOPMT_MAC, parameterTool.getMD5Hash(data, PAYMENT_CHECK_MAC_PARAMETERS));
        final Form checkForm = new Form(providerUrl(CHECK_URL), "POST", "application/x-www-form-urlencoded")
                .setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
        parameterTool.addHiddenFields(data, checkForm);
        return checkForm;
    }


    /**
     * Builds the response from request parameters and applies the same MAC and code checks as the
     * server-side query.
     */
    public PaymentCheckResult readCheckFormResponse(HttpServletRequest req, PaymentTransaction transaction) throws Exception {
        NordeaRefundAndCheckResponse response = new NordeaRefundAndCheckResponse(req);
        return getCheckResult(response, transaction);
    }


    @Override
    public TD getAdditionalLogos() {
        return null;
    }

    @Override
    public Long getTransactionId(HttpServletRequest req) {
        return null;
    }

    @Override
    public Currency[] getSupportedCurrencies() {
        // Only EURO is offered, while each request sends the transaction's own currency code.
        return new Currency[] {EURO};
    }

    /**
     * Like getCheckForm, but posts to the refund endpoint and also signs the reference, the refund
     * sum formatted with "0.00", and the transaction currency; the sum comes from the caller
     * rather than from the transaction total.
     */
    public Form getRefundForm(final PaymentTransaction transaction, final String returnUrl, final double sum) {
        final Map<String, String> params = getParameters();
        final DecimalFormat df = getDecimalFormat("0.00", ',');
        final HashMap<String, String> map = new HashMap<String, String>();
        map.put(SOLOPMT_VERSION, "0001");
        map.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
        map.put(SOLOPMT_RCV_ID, params.get(SOLOPMT_RCV_ID));
        map.put(SOLOPMT_LANGUAGE, params.get(SOLOPMT_LANGUAGE));
        map.put(SOLOPMT_RESPTYPE, "html");
        map.put(SOLOPMT_RESPDATA, returnUrl);
        map.put(SOLOPMT_RESPDETL, "Y");
        map.put(SOLOPMT_STAMP, getStamp(transaction));
        map.put(SOLOPMT_REF, transaction.getReference());
        map.put(SOLOPMT_AMOUNT, df.format(sum));
        map.put(SOLOPMT_CUR, transaction.getCurrencyCode());
        map.put(SOLOPMT_KEYVERS, params.get(SOLOPMT_KEYVERS));
        map.put(SOLOPMT_ALG, PAYMENT_ALG);
        map.put(SOLOPMT_MAC, parameterTool.getMD5Hash(map, PAYMENT_REFUND_MAC_PARAMETERS));
        final Form refundForm = new Form(providerUrl(REFUND_URL), "POST", "application/x-www-form-urlencoded")
                .setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
        parameterTool.addHiddenFields(map, refundForm);
        return refundForm;
    }


    /**
     * Parses the bank's refund reply from the request parameters; getRefundResult decides the
     * outcome.
     */
    public PaymentRefundResult readRefundResponse(HttpServletRequest req, PaymentTransaction transaction) throws Exception {
        NordeaRefundAndCheckResponse response = new NordeaRefundAndCheckResponse(req);
        return getRefundResult(response, transaction);
    }

    /**
     * The MAC is checked with isRefundMacOk and CHECK_KEY before the code is read. Codes are
     * matched case-sensitively, and a null response, a null code or an unknown code gives FAILED.
     */
    private PaymentRefundResult getRefundResult(NordeaRefundAndCheckResponse response, PaymentTransaction transaction) {
        if (response != null && response.getSolopmtRespcode() != null) {
            if (!response.isRefundMacOk(getParameters().get(CHECK_KEY))) {
                return PaymentRefundResult.FAILED_MAC;
            }
            if (response.getSolopmtRespcode().equals("Notfound")) {
                return PaymentRefundResult.NOTFOUND;
            } else if (response.getSolopmtRespcode().equals("Error")) {
                return PaymentRefundResult.BANK_ERROR;
            } else if (response.getSolopmtRespcode().equals("OK")) {
                return PaymentRefundResult.OK;
            } else {
                logger.error("Unknown SOLOPMT_RESPCODE in payment refund response:" + response.getSolopmtRespcode());
                return PaymentRefundResult.FAILED;
            }
        }
        return PaymentRefundResult.FAILED;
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
      return new String[] { "fi", "sv", "en" };
    }

    /**
     * Maps a gateway language code to the bank's digit, ignoring case: 'FI' gives "1", 'sv' gives
     * "2" and 'en' gives "3"; anything else returns the configured default.
     */
    @Override
    public String convertLanguageFromPGtoBank(final String lang) {
        if (lang.equalsIgnoreCase("fi")) {
            return "1";
        } else if (lang.equalsIgnoreCase("sv")) {
            return "2";
        } else if (lang.equalsIgnoreCase("en")) {
            return "3";
        }
        return getDefaultLanguage();
    }

    /**
     * Returns the configured SOLOPMT_LANGUAGE parameter; getPaymentForm uses it when the
     * transaction has no language.
     */
    @Override
    public String getDefaultLanguage() {
        return getParameters().get(SOLOPMT_LANGUAGE);
    }

}
