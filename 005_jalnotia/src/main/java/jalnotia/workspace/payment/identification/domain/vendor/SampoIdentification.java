/*
 * Creates the signed identification request form for a bank's online identification service and
 * verifies the signed reply. The outgoing A01Y_ fields are filled in getIdentificationForm and
 * hashed by the shared parameterTool, then posted to the vendor endpoint. readIdentificationResult
 * recomputes the hash over the returned B02K_ fields, and readMethodCode checks the timestamp
 * prefix. createRedirectURL repackages the customer fields, signed with a caller-given key, onto
 * the transaction's return URL. Receiver id, language, key version and check key live as
 * identification parameters and must be set before forms are built or replies checked.
 */
package jalnotia.workspace.payment.identification.domain.vendor;

import jalnotia.sse.payment.Payment;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Form;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.ParameterTool;
import jalnotia.util.Utils;
import jalnotia.workspace.payment.identification.domain.Identification;
import jalnotia.workspace.payment.identification.domain.IdentificationException;
import jalnotia.workspace.payment.identification.domain.IdentificationResult;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;

/**
 * Identification implementation that can be used with Sampo Bank.
 */
public class SampoIdentification extends Identification {
    private static Logger logger = Logger.getLogger(SampoIdentification.class);

    /**
     * Code reported by getCode.
     */
    public static final String ID = "sampo";

    public static final String MESSAGE_TYPE = "701";
    public static final String VERSION = "0003";
    public static final String MAC_ALGORITHM = "01";
    public static final String IDENTIFICATION_URL =
            "https://verkkopankki.sampopankki.fi/SP/tupaha/TupahaApp";
    public static final String BUTTON = "logoverkkomaksu.gif";

    /**
     * Keys of the outgoing request fields, used both in the form map and as hidden field names.
     */
    public static final String A01Y_ACTION_ID = "A01Y_ACTION_ID";
    public static final String A01Y_VERS = "A01Y_VERS";
    public static final String A01Y_RCVID = "A01Y_RCVID";
    public static final String A01Y_LANGCODE = "A01Y_LANGCODE";
    public static final String A01Y_STAMP = "A01Y_STAMP";
    public static final String A01Y_IDTYPE = "A01Y_IDTYPE";
    public static final String A01Y_RETLINK = "A01Y_RETLINK";
    public static final String A01Y_CANLINK = "A01Y_CANLINK";
    public static final String A01Y_REJLINK = "A01Y_REJLINK";
    public static final String A01Y_KEYVERS = "A01Y_KEYVERS";
    public static final String A01Y_ALG = "A01Y_ALG";
    public static final String A01Y_MAC = "A01Y_MAC";

    /**
     * Names of the fields read back from the bank's reply.
     */
    public static final String B02K_VERS = "B02K_VERS";
    public static final String B02K_TIMESTMP = "B02K_TIMESTMP";
    public static final String B02K_IDNBR = "B02K_IDNBR";
    public static final String B02K_STAMP = "B02K_STAMP";
    public static final String B02K_CUSTNAME = "B02K_CUSTNAME";
    public static final String B02K_KEYVERS = "B02K_KEYVERS";
    public static final String B02K_ALG = "B02K_ALG";
    public static final String B02K_CUSTID = "B02K_CUSTID";
    public static final String B02K_CUSTTYPE = "B02K_CUSTTYPE";
    public static final String B02K_MAC = "B02K_MAC";

    /**
     * Static formatter shared across instances and threads; every use is wrapped in a lock on it.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Storage keys for the values kept through setIdentificationParameter.
     */
    public static final String VAR_LANGUAGE = "language";
    public static final String VAR_RCV_ID = "rcvId";
    public static final String VAR_KEY_VERSION = "keyVersion";
    public static final String VAR_CHECK_KEY = "checkKey";

    /**
     * Fields, in this order, that getMD5Hash signs for the outgoing form. A01Y_MAC is excluded
     * since it receives the hash.
     */
    static final String[] MAC_PARAMETERS = {
        A01Y_ACTION_ID,
        A01Y_VERS,
        A01Y_RCVID,
        A01Y_LANGCODE,
        A01Y_STAMP,
        A01Y_IDTYPE,
        A01Y_RETLINK,
        A01Y_CANLINK,
        A01Y_REJLINK,
        A01Y_KEYVERS,
        A01Y_ALG,
    };
    /**
     * Reply fields whose recomputed hash must match B02K_MAC.
     */
    static final String[] RETURN_MAC_PARAMETERS = {
        B02K_VERS,
        B02K_TIMESTMP,
        B02K_IDNBR,
        B02K_STAMP,
        B02K_CUSTNAME,
        B02K_KEYVERS,
        B02K_ALG,
        B02K_CUSTID,
        B02K_CUSTTYPE
    };

    /**
     * Hash helper using "&" after every field and adding the current check key to the hash
     * parameters. The key is fetched on each call, not captured once.
     */
    private ParameterTool parameterTool = new ParameterTool() {

        @Override
        public String getHashSeparator(boolean isLast) {
            return "&";
        }

        @Override
        public void addHashKey(List hashParameters) {
            hashParameters.add(SampoIdentification.this.getCheckKey());
        }
    };

    @Override
    public String getCode() {
        return ID;
    }

    @Override
    public String getButton() {
        return BUTTON;
    }

    @Override
    public IdentificationResult readIdentificationResult(
            HttpServletRequest req, IdentificationTransaction transaction)
            throws IdentificationException {
        // A null result from the base class is treated as FAILED and skips the MAC check entirely.
        IdentificationResult result =
                getIdentificationResultFromRequest(req, transaction);
        if (result != null) {
            String expectedMac =
                    parameterTool.getMD5Hash(req, RETURN_MAC_PARAMETERS);
            String mac = req.getParameter(B02K_MAC);
            // Absence of the MAC gives FAILED, while a mismatching MAC gives FAILED_RETURN_MAC, so
            // the two cases can be told apart.
            if (mac == null) {
                logger.warn("MD5 hash missing for transaction [" +
                        transaction.getId() + "]");
                return IdentificationResult.FAILED;
            }
            // Case is ignored on both sides before comparing.
            if (!mac.toUpperCase().equals(expectedMac.toUpperCase())) {
                logger.error("MD5 hash check failed for transaction [" +
                        transaction.getId() + "]");
                return IdentificationResult.FAILED_RETURN_MAC;
            }
            return result;
        } else {
            return IdentificationResult.FAILED;
        }
    }


    @Override
    public Form getIdentificationForm(
            IdentificationTransaction transaction, String returnUrl,
            String idType) throws IdentificationException {
        // "/back" becomes "/back?result=...", "/back?x=1" becomes "/back?x=1&result=...", and a
        // URL already ending in "?" or "&" is used as is.
        String separator = "";
        if (!returnUrl.endsWith("?") && !returnUrl.endsWith("&")) {
            separator = returnUrl.indexOf('?') == -1 ? "?" : "&";
        }
        HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put(A01Y_ACTION_ID, MESSAGE_TYPE);
        formParams.put(A01Y_VERS, VERSION);
        formParams.put(A01Y_RCVID, getRcvId());
        formParams.put(A01Y_LANGCODE, getLanguage());
        formParams.put(A01Y_STAMP, getStamp(transaction));
        formParams.put(A01Y_IDTYPE, idType);
        // Each link carries a different result id so the return request shows which outcome the
        // bank chose.
        formParams.put(A01Y_RETLINK, returnUrl + separator +
                "result=" + IdentificationResult.IDENTIFIED.getId());
        formParams.put(A01Y_CANLINK, returnUrl + separator +
                "result=" + IdentificationResult.CANCELLED.getId());
        formParams.put(A01Y_REJLINK, returnUrl + separator +
                "result=" + IdentificationResult.FAILED.getId());
        formParams.put(A01Y_KEYVERS, getKeyVersion());
        formParams.put(A01Y_ALG, MAC_ALGORITHM);
        // Hashing happens only after every other field is in formParams, since the values are read
        // from that map.
        formParams.put(A01Y_MAC,
                parameterTool.getMD5Hash(formParams, MAC_PARAMETERS));

        // POST form targeting the top frame and accepting ISO-8859-1.
        Form form = new Form(Payment.providerUrl(IDENTIFICATION_URL), "POST",
            "application/x-www-form-urlencoded")
            .setAcceptCharset("ISO-8859-1")
            .setName("identificationform")
            .setTarget("_top");

        parameterTool.addHiddenFields(formParams, form);

        return form;
    }

    /**
     * Returns the 14-character yyyyMMddHHmmss time followed by the transaction id made six
     * characters long with '0' as fill. The id 7, for example, contributes its six-character form
     * after the time digits.
     */
    @Override
    public String formatStamp(IdentificationTransaction transaction) {
        String time;
        synchronized (dateFormat) {
            time = dateFormat.format(transaction.getTime());
        }
        return time +
                Utils.toFixedLengthString(transaction.getId().toString(),
                        6, '0', false);
    }

    @Override
    public boolean readMethodCode(HttpServletRequest req,
            IdentificationTransaction transaction) {
        String vendorStamp = req.getParameter(B02K_TIMESTMP);
        // The reply is accepted only when B02K_TIMESTMP starts with "800". Null or any other value
        // is logged and rejected.
        if (vendorStamp != null && vendorStamp.startsWith("800")) {
            return true;
        } else {
            logger.warn("Stamp code for identification transaction [" +
                    transaction.getId() +
                    "] is not received from Sampo. Excpected stamp " +
                    "should start with 800. Instead stamp found:[" +
                    vendorStamp + "]");
            return false;
        }
    }

    @Override
    public URL createRedirectURL(
            HttpServletRequest req, String organization,
            IdentificationTransaction transaction, String checkKey,
            IdentificationResult result) throws MalformedURLException,
            UnsupportedEncodingException {
        HashMap<String, String> params = new HashMap<String, String>();

        // Values come straight from the reply parameters, so absent fields are stored as null.
        params.put("Organization", organization);
        params.put("CustomerName", req.getParameter(B02K_CUSTNAME));
        params.put("CustomerId", req.getParameter(B02K_CUSTID));
        params.put("IdType", req.getParameter(B02K_CUSTTYPE));
        params.put("TimeStamp", req.getParameter(B02K_TIMESTMP));
        params.put("Stamp", req.getParameter(B02K_STAMP));
        params.put("IdNbr", req.getParameter(B02K_IDNBR));
        params.put("IdentificationStatus", result.getResultCode());
        params.put("IdentificationId", transaction.getId().toString());
        params.put("ProviderId", transaction.getIdentificationMethod());
        // Hashed with the given checkKey over GATEWAY_PARAMETERS, after every other entry is in
        // the map.
        params.put("Hash",
                parameterTool.getMD5Hash(params, checkKey, "",
                        GATEWAY_PARAMETERS));

        String urlParameters = parameterTool.getUrlParameters(params,
                "ISO-8859-1");

        // The joiner rule matches the form links but applies to the transaction's stored return
        // URL. An invalid result throws MalformedURLException.
        String separator = "";
        if (!transaction.getReturnUrl().endsWith("?") &&
                !transaction.getReturnUrl().endsWith("&")) {
            separator = transaction.getReturnUrl().indexOf('?') == -1 ?
                    "?" : "&";
        }

        return new URL(transaction.getReturnUrl() + separator +
                urlParameters);
    }

    @Override
    public String readStamp(HttpServletRequest req) {
        // Falls back to an empty string when B02K_STAMP is absent.
        String workspaceStamp = req.getParameter(B02K_STAMP);
        if (workspaceStamp != null) {
            return workspaceStamp;
        }
        return "";
    }

    /**
     * Delegates to formatStamp, the same value readStamp later finds echoed back.
     */
    public String getStamp(IdentificationTransaction transaction) {
        return formatStamp(transaction);
    }

    public void setLanguage(String language) {
        setIdentificationParameter(VAR_LANGUAGE, language);
    }

    public String getLanguage() {
        return getIdentificationParameter(VAR_LANGUAGE);
    }

    public void setRcvId(String rcvId) {
        setIdentificationParameter(VAR_RCV_ID, rcvId);
    }

    public String getRcvId() {
        return getIdentificationParameter(VAR_RCV_ID);
    }

    /**
     * Sent as A01Y_KEYVERS, so it is part of the signed data.
     */
    public void setKeyVersion(String keyVersion) {
        setIdentificationParameter(VAR_KEY_VERSION, keyVersion);
    }

    public String getKeyVersion() {
        return getIdentificationParameter(VAR_KEY_VERSION);
    }

    /**
     * Secret mixed into each MD5 computation by parameterTool, for outgoing forms and reply checks
     * alike.
     */
    public void setCheckKey(String checkKey) {
        setIdentificationParameter(VAR_CHECK_KEY, checkKey);
    }

    public String getCheckKey() {
        return getIdentificationParameter(VAR_CHECK_KEY);
    }

}
