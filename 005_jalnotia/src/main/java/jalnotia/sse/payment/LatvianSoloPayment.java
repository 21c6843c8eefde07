/*
 * Connects a shop to a bank's web payment service: it builds a signed HTML form that sends the
 * buyer to the bank, checks the signed values the bank sends back to the return URL, and asks the
 * bank for a payment's status. Status can be fetched server-to-server as XML through checkPayment,
 * or by the buyer's browser through getCheckForm, with the reply read back by
 * readCheckFormResponse. Every outgoing request gets an MD5 MAC from the shared parameterTool over
 * a fixed list of fields plus the configured CHECK_KEY. Each incoming reply is accepted only if
 * its MAC matches. getStamp ties a transaction to its bank-side stamp, so the payment form and
 * later status checks must use the same transaction time and id.
 */
package jalnotia.sse.payment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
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
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.xml.binding.ListObjectSink;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;
import jalnotia.xml.binding.mapping.MappingLoader;

public class LatvianSoloPayment extends Payment implements CheckablePayment, FormCheckablePayment {
    private static final Logger logger = Logger.getLogger(LatvianSoloPayment.class);

    public static final String paymentId = "lvsolo";
    
    public static final String PAYMENT_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM01";
    public static final String CHECK_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM10";
    public static final String PAYMENT_BUTTON = "nordea_logo_100x22.gif";
    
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
     * Shared by all instances and only incremented inside getCheckTimestamp under the class lock,
     * so two checks in the same second still get distinct timestamps.
     */
    static int checkCounter = 0;

    /**
     * SimpleDateFormat is not thread-safe, so every user in this class formats with a clone rather
     * than this shared instance.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Fields signed in the outgoing payment form; the order of each of these arrays is the order
     * in which values are handed to getMD5Hash.
     */
    private static final String[] PAYMENT_FORM_MAC_PARAMETERS = {
        SOLOPMT_VERSION, SOLOPMT_STAMP, SOLOPMT_RCV_ID,
        SOLOPMT_AMOUNT, SOLOPMT_REF, SOLOPMT_DATE, SOLOPMT_CUR };
    /**
     * Fields whose values the bank returns to the shop's return URL and which make up the expected
     * return MAC in readPaymentResult.
     */
    static final String[] PAYMENT_RETURN_MAC_PARAMETERS = {
        SOLOPMT_RETURN_VERSION, SOLOPMT_RETURN_STAMP,
        SOLOPMT_RETURN_REF, SOLOPMT_RETURN_PAID };
    /**
     * Signed fields of a status-check request; SOLOPMT_RESPDATA is listed even though checkPayment
     * never sets it, only getCheckForm does.
     */
    static final String[] PAYMENT_CHECK_MAC_PARAMETERS = {
        SOLOPMT_VERSION, SOLOPMT_TIMESTMP, SOLOPMT_RCV_ID,
        SOLOPMT_LANGUAGE, SOLOPMT_RESPTYPE, SOLOPMT_RESPDATA,
        SOLOPMT_RESPDETL, SOLOPMT_STAMP, SOLOPMT_REF,
        SOLOPMT_KEYVERS, SOLOPMT_ALG };
    /**
     * Field names of a status-check reply.
     */
    static final String[] CHECK_RETURN_MAC_PARAMETERS = {
        SOLOPMT_VERSION, SOLOPMT_TIMESTMP, SOLOPMT_RCV_ID,
        SOLOPMT_RESPCODE, SOLOPMT_STAMP, SOLOPMT_RCV_ACCOUNT,
        SOLOPMT_REF, SOLOPMT_DATE, SOLOPMT_AMOUNT, SOLOPMT_CUR,
        SOLOPMT_PAID, SOLOPMT_STATUS, SOLOPMT_KEYVERS, SOLOPMT_ALG };

    /**
     * Adapts the shared hashing helper to this bank: every separator is "&" whether or not it is
     * the last one, and the configured CHECK_KEY value is appended to the list of hashed values,
     * so all MACs depend on the secret key in the parameters.
     */
    private ParameterTool parameterTool = new ParameterTool() {
        public String getHashSeparator(boolean isLast) {
            return "&";
        }
        
        public void addHashKey(List hashParameters) {
            Map parameters = getParameters();
            hashParameters.add(parameters.get(CHECK_KEY));
        }
    };

    public LatvianSoloPayment() {
    }

    /**
     * Sets the display name and seeds the parameter map with defaults for the check key, receiver
     * id, account and name, date mode, language code and key version that the form and check
     * methods read later.
     */
    public LatvianSoloPayment(VatCategory vatCategory) {
        super("Nordea Latvia", null, vatCategory);
        HashMap param = new HashMap();
        param.put(CHECK_KEY, "LEHTI");
        param.put(SOLOPMT_RCV_ID, "12345678");
        param.put(SOLOPMT_DATE, "EXPRESS");
        param.put(SOLOPMT_LANGUAGE, "6");
        param.put("CURR_TYPE", "1");
        param.put(SOLOPMT_KEYVERS, "0002");
        param.put(SOLOPMT_RCV_NAME, "Testaajaa");
        param.put("CURRENCY", "EEK");
        param.put(SOLOPMT_RCV_ACCOUNT, "29501800000014");

        super.setParameters(param);
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        // Only logs a warning on a mismatch; the id is a constant, so nothing is stored, and a
        // null argument throws NullPointerException.
        if (!paymentId.equals(getPaymentId())) {
            String msg = "The paymentId in database [ "
                + paymentId + " ] doesn't match with "
                + getPaymentId();
            logger.warn(msg);
        }
    }

    public String getButton() {
        return PAYMENT_BUTTON;
    }

    public String getDefaultName() {
        return "Latvian Nordea";
    }

    public String getType() {
        return "LAT";
    }

    /**
     * Builds the bank-side stamp: the transaction time as yyyyMMddHHmmss followed by the
     * transaction id passed through Utils.toFixedLengthString with length 6 and fill '0'. The
     * payment form and both check paths call this, so the bank can match a check to its payment.
     */
    public String getStamp(PaymentTransaction transaction) {
        return ((SimpleDateFormat) dateFormat.clone()).format(transaction.getTime()) +
            Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    public String readReferenceNumber(HttpServletRequest req) {
        // Absent parameters yield an empty string instead of null.
        if (req.getParameter(SOLOPMT_RETURN_REF) != null) {
            return req.getParameter(SOLOPMT_RETURN_REF);
        }
        return "";
    }

    public String readStamp(HttpServletRequest req) {
        if (req.getParameter(SOLOPMT_RETURN_STAMP) != null) {
            return req.getParameter(SOLOPMT_RETURN_STAMP);
        }
        return "";
    }

    public boolean supportsChecking() {
        return true;
    }

    /**
     * Holds both the instance and the class lock; the class lock is what matters, because
     * checkCounter is static and shared by every instance. The result is the current time as
     * yyyyMMddHHmmss followed by the counter passed through Utils.toFixedLengthString with length
     * 4 and fill '0'.
     */
    synchronized String getCheckTimestamp() {
        synchronized (LatvianSoloPayment.class) {
            return ((SimpleDateFormat) dateFormat.clone()).format(new Date()) +
                Utils.toFixedLengthString(checkCounter++, 4, '0', false);
        }
    }

    public Form getPaymentForm(PaymentTransaction transaction)
        throws PaymentException {

        // Amounts are formatted with the "0.00" pattern and ',' passed as the separator.
        Map parameters = getParameters();
        DecimalFormat df = getDecimalFormat("0.00", ',');

        String separator = "";
        // Picks how to append "result=": a URL without "?" gets "?", one that has a query gets
        // "&", and one already ending in "?" or "&" gets nothing. For example, "/ret" becomes
        // "/ret?result=0" and "/ret?a=1" becomes "/ret?a=1&result=0".
        if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
            separator = returnURL.indexOf('?') == -1 ? "?" : "&";
        }

        // A missing language falls back to the configured default, and the transaction is updated
        // so later reads see the same value.
        if (transaction.getLanguage() == null) {
            transaction.setLanguage(getDefaultLanguage());
        }

        HashMap formParams = new HashMap();

        formParams.put(SOLOPMT_VERSION, PAYMENT_VERSION);
        formParams.put(SOLOPMT_STAMP, getStamp(transaction));
        formParams.put(SOLOPMT_RCV_ID,
                       parameters.get(SOLOPMT_RCV_ID));
        formParams.put(SOLOPMT_RCV_ACCOUNT,
                       parameters.get(SOLOPMT_RCV_ACCOUNT));
        formParams.put(SOLOPMT_RCV_NAME,
                       parameters.get(SOLOPMT_RCV_NAME));
        formParams.put(SOLOPMT_LANGUAGE,
                       transaction.getLanguage());
        formParams.put(SOLOPMT_AMOUNT,
                       df.format(transaction.getTotalCost()));
        formParams.put(SOLOPMT_REF,
                       transaction.getReference());
        formParams.put(SOLOPMT_DATE,
                       parameters.get(SOLOPMT_DATE));
        formParams.put(SOLOPMT_MSG,
                       createPaymentMessage(transaction));
        // The three return URLs differ only in the result code (0 for return, 1 for reject, 2 for
        // cancel), which readPaymentResult later reads back from the "result" parameter.
        formParams.put(SOLOPMT_RETURN, 
                       returnURL + separator +
                       "result=" + 0);
        formParams.put(SOLOPMT_CANCEL, 
                       returnURL + separator +
                       "result=" + 2);
        formParams.put(SOLOPMT_REJECT, 
                       returnURL + separator +
                       "result=" + 1);
        formParams.put(SOLOPMT_CONFIRM, "YES");
        formParams.put(SOLOPMT_CUR, transaction.getCurrencyCode());
        
        // The MAC has to be computed after all signed fields are in the map; SOLOPMT_KEYVERS is
        // added afterwards and is not among the signed fields.
        formParams.put(SOLOPMT_MAC,
                       parameterTool.getMD5Hash(
                           formParams, PAYMENT_FORM_MAC_PARAMETERS));
        
        formParams.put(SOLOPMT_KEYVERS,
                       parameters.get(SOLOPMT_KEYVERS));

        Form form = new Form(providerUrl(PAYMENT_URL), "POST",
                             "application/x-www-form-urlencoded")
            .setAcceptCharset("UTF-8")
            .setName("paymentform")
            .setTarget("_top");

        parameterTool.addHiddenFields(formParams, form);

        return form;
    }

    /**
     * Writes one line per order item: quantity, tab, name, tab, then the price directly followed
     * by the currency code, then a newline. A null item list gives an empty message.
     */
    private String createPaymentMessage(PaymentTransaction transaction) {
        StringBuffer buff = new StringBuffer();
        List items = transaction.getItems();
        if (items != null) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                OrderItem item = (OrderItem)it.next();
                buff
                    .append(item.getQuantity())
                    .append('\t')
                    .append(item.getName())
                    .append('\t')
                    .append(item.getPrice())
                    .append(transaction.getCurrencyCode())
                    .append('\n');
            }
        }
        return buff.toString();
    }

    public int readPaymentResult(
        PaymentTransaction transaction,
        HttpServletRequest req, HttpServletResponse res)
        throws PaymentException {
        
        // The "result" value comes from the return URL built in getPaymentForm, not from the bank,
        // so it is trusted only after the MAC check below.
        String resultStr = req.getParameter("result");

        if (resultStr != null) {
            String expectedMac =
                parameterTool.getMD5Hash(
                    req, PAYMENT_RETURN_MAC_PARAMETERS);
            String mac = req.getParameter(SOLOPMT_RETURN_MAC);
            
            // When a MAC is present but does not match (compared without regard to case), a
            // cancellation is still reported as ORDER_CANCELLED and anything else as
            // FAILED_RETURN_MAC. A missing MAC always fails. A non-numeric result throws
            // NumberFormatException.
            if (mac != null &&
                !mac.toUpperCase().equals(expectedMac.toUpperCase())) {

                if (Integer.parseInt(resultStr) == ORDER_CANCELLED) {

                    return ORDER_CANCELLED;
                } else {
                    return FAILED_RETURN_MAC;
                }
            } else if (mac == null) {
                return FAILED_RETURN_MAC;
            }

            int result = Integer.parseInt(resultStr);
            // An accepted order also needs a non-blank SOLOPMT_RETURN_PAID; without it the result
            // is treated as FAILED_RETURN_MAC.
            if (result == ORDER_ACCEPTED) {
                String paid = req.getParameter(SOLOPMT_RETURN_PAID);
                if (paid == null || paid.trim().length() == 0) {
                    return FAILED_RETURN_MAC;
                }
            }
            return result;
        }
        // A request without "result" is treated like a failed MAC.
        return FAILED_RETURN_MAC;
    }

    /**
     * Same layout as getStamp, but with a caller-chosen time instead of the transaction time.
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) +
            Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    private static Map readMappings() throws IOException, UnmarshallingException {
        // The mapping resource is looked up relative to the response class, so it must sit in that
        // class's package.
        InputStream stream = NordeaRefundAndCheckResponse.class.getResourceAsStream("solocheckresponseMapping.xml");
        
        try {
            Map xmlMapping = MappingLoader.loadMappings(stream);
            return xmlMapping;
        } finally {
            stream.close();
        }
    }

    /**
     * Checks run in a fixed order: a missing reply or response code gives FAILED, then the MAC is
     * checked against CHECK_KEY before the response code is trusted. The codes "Notfound", "error"
     * and "OK" are matched case-sensitively, and any other code is logged and gives FAILED.
     */
    private PaymentCheckResult getCheckResult(
        NordeaRefundAndCheckResponse response, PaymentTransaction transaction) {
        if (response == null || response.getSolopmtRespcode() == null) {
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        }

        if (!response.isMacOk(getParameters().get(CHECK_KEY))) {
            return new PaymentCheckResult(
                PaymentCheckResult.Code.FAILED_RETURN_MAC);
        }
            
        if (response.getSolopmtRespcode().equals("Notfound"))
            return new PaymentCheckResult(
                PaymentCheckResult.Code.PAYMENT_NOT_FOUND);
        
        if (response.getSolopmtRespcode().equals("error")) 
            return new PaymentCheckResult(
                PaymentCheckResult.Code.BANK_ERROR);
        
        if (response.getSolopmtRespcode().equals("OK")) {
            int respAmount = 0;
            if (response.getSolopmtAmount() == null) {
                logger.error("Response code is OK, but SOLOPMT_AMOUNT is missing in payment check response!");
                return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
            }
            try {
                // A non-numeric amount such as "12.50" throws here and gives FAILED.
                respAmount = new Integer(
                    response.getSolopmtAmount()).intValue();
            } catch (NumberFormatException nfe) {
                logger.error("Invalid SOLOPMT_AMOUNT (" +
                             response.getSolopmtAmount() +
                             ") in payment check response!");
                return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
            }

            // amount is given in cents
            return new PaymentCheckResult(
                PaymentCheckResult.Code.OK, respAmount / 100.0);
        }

        logger.error("Unknown SOLOPMT_RESPCODE in payment check response:" +
                     response.getSolopmtRespcode());
        return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
    }

    private NordeaRefundAndCheckResponse readCheckXML(InputStream input) {
        Object result = null;
        try {
            
            StringBuffer strB = new StringBuffer();
            // With no charset given, the reader decodes with the platform default charset; the
            // whole body is buffered into a string before unmarshalling.
            InputStreamReader reader = new InputStreamReader(input);
            
            int c;
            while ((c = reader.read()) != -1) {
                strB.append((char)c);
            }
            
            String str = strB.toString();
            StringReader strReader = new StringReader(str);
            
            Map xmlMapping = readMappings();
            
            Unmarshaller unmarshaller = new Unmarshaller(xmlMapping);
            ListObjectSink theKitchenSink = new ListObjectSink();

            unmarshaller.unmarshal(strReader, theKitchenSink);
            
            // Only the first unmarshalled object is used. An empty list throws inside the try and,
            // like any other error here, comes back out as a RuntimeException.
            result = theKitchenSink.getList().get(0);
        } catch (Exception ioe) {
            throw new RuntimeException("Problem reading object.", ioe);
        }
        
        return (NordeaRefundAndCheckResponse)result;
    }

    public PaymentCheckResult checkPayment(PaymentTransaction transaction)
        throws PaymentException {

        Map params = getParameters();
        HashMap data = new HashMap();

        // The check request uses version "0001", unlike PAYMENT_VERSION "0003" used in the payment
        // form, and asks for an XML reply with full details.
        data.put(SOLOPMT_VERSION, "0001");
        data.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
        data.put(SOLOPMT_RCV_ID, params.get(SOLOPMT_RCV_ID));
        data.put(SOLOPMT_LANGUAGE, params.get(SOLOPMT_LANGUAGE));
        data.put(SOLOPMT_RESPTYPE, "xml");
        data.put(SOLOPMT_RESPDETL, "Y");
        data.put(SOLOPMT_STAMP, getStamp(transaction));
        data.put(SOLOPMT_KEYVERS, params.get(SOLOPMT_KEYVERS));
        data.put(SOLOPMT_ALG, PAYMENT_ALG);
        // Signed after all request fields are set, using the same stamp as the payment form so the
        // bank finds that payment.
        data.put(SOLOPMT_MAC,
                 parameterTool.getMD5Hash(
                     data, PAYMENT_CHECK_MAC_PARAMETERS));

        URL url = null;
        String parameters = null;

        try {
            url = new URL(providerUrl(CHECK_URL));
        } catch (MalformedURLException mue) {
            throw new PaymentException(mue);
        }

        try {
            parameters = parameterTool.getUrlParameters(
                data, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new PaymentException(
                "Payment charset 'UTF-8' is not supported!!", uee);
        }

        NordeaRefundAndCheckResponse response = null;
        InputStream input = null;
        // The stream is closed in finally whether or not parsing succeeds; errors on close are
        // ignored so they cannot hide the result or the original exception.
        try {
            input = makeConnectionAndReceive(url, parameters);
            response = readCheckXML(input);
        } catch (IOException e) {
            throw new PaymentException(e);
        } finally {
            if (input != null) {
                try { input.close(); } catch (IOException toughLuck) {}
            }
        }

        return getCheckResult(response, transaction);
    }

    /**
     * Browser-side variant of checkPayment: same signed fields, but it asks for an HTML reply sent
     * to returnUrl. The reply then comes back as request parameters read by readCheckFormResponse.
     */
    public Form getCheckForm(PaymentTransaction transaction,
                             String returnUrl) {

        Map params = getParameters();
        HashMap data = new HashMap();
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
        
        data.put(SOLOPMT_MAC, 
                 parameterTool.getMD5Hash(
                     data, PAYMENT_CHECK_MAC_PARAMETERS));

        // Unlike the payment form, the accepted charset comes from the workspace default rather
        // than being fixed to UTF-8.
        Form checkForm = new Form(providerUrl(CHECK_URL), "POST",
                             "application/x-www-form-urlencoded")
            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW());
        
        parameterTool.addHiddenFields(data, checkForm);

        return checkForm;
    }

    public PaymentCheckResult readCheckFormResponse(
        HttpServletRequest req,
        PaymentTransaction transaction)
        throws Exception {

        // Builds the reply from request parameters and then applies the same MAC and response-code
        // rules as the XML check.
        NordeaRefundAndCheckResponse response = 
            new NordeaRefundAndCheckResponse(req);

        return getCheckResult(response, transaction);
    }

    public TD getAdditionalLogos() {
        return null;
    }

    public Long getTransactionId(HttpServletRequest req) {
        return null;
    }

    public Currency[] getSupportedCurrencies() {
        // LVL is the only currency offered, though the payment form sends whatever currency code
        // the transaction carries.
        return new Currency[] { LVL };
    }

    public boolean isOnlinePayment() { return true; }

    public String getContentTypeEncoding() {
        return "UTF-8";
    }
    public String[] getSupportedLanguages() {
        return new String[] { "lv", "en" };
    }
    /**
     * Maps "lv" to "6" and "en" to "3", ignoring case. Any other language gets the configured
     * default code, and a null argument throws NullPointerException. The assignments to lang only
     * change the local copy.
     */
    public String convertLanguageFromPGtoBank(String lang) {
        if (lang.equalsIgnoreCase("lv")) {
            return lang = "6";
        } else if (lang.equalsIgnoreCase("en")) {
            return lang = "3";
        }
        return getDefaultLanguage();
    }
    public String getDefaultLanguage() {
        // Returns the bank language code stored under SOLOPMT_LANGUAGE, the same value sent in
        // check requests.
        return getParameters().get(SOLOPMT_LANGUAGE);
    }
}
