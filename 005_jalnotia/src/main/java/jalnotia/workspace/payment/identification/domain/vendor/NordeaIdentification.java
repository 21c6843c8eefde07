/*
 * Handles identification through a second bank provider with the same request and reply protocol.
 * getIdentificationForm collects the A01Y_ values, signs them with an MD5 MAC computed by the
 * inner ParameterTool, and returns a POST form of hidden fields aimed at the provider. The reply
 * arrives as B02K_ request parameters. readMethodCode checks the timestamp prefix, readStamp
 * returns the echoed stamp, and readIdentificationResult recomputes and compares the MAC.
 * createRedirectURL then passes the customer data and status on to the transaction's return URL
 * under a separate hash. Configuration values are stored as inherited identification parameters
 * and read each time they are needed.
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

public class NordeaIdentification extends Identification {
    
    private static Logger logger = Logger.getLogger(NordeaIdentification.class);
    
    // Common parameters
    public static final String ID = "nordea";
    public static final String MESSAGE_TYPE = "701";
    public static final String VERSION = "0002";
    public static final String MAC_ALGORITHM = "01";
    
    /**
     * The form posts to this endpoint after Payment.providerUrl has processed it.
     */
    public static final String IDENTIFICATION_URL = "https://solo3.nordea.fi/cgi-bin/SOLO3011";
    public static final String BUTTON = "nordea_logo_100x22.gif";
    
    // Parameters sent to the identification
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
    
    // Parameters returned by the identification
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
 
    /** Identification parameter for language */
    public static final String VAR_LANGUAGE = "language";
    /** Identification parameter for receiver identification */
    public static final String VAR_RCV_ID = "rcvId";
    /** Identification parameter for key version */
    public static final String VAR_KEY_VERSION = "keyVersion";
    /** Identification parameter for check key */
    public static final String VAR_CHECK_KEY = "checkKey";
    
    /**
     * One formatter is shared by all instances of the class. SimpleDateFormat is not thread-safe,
     * so formatStamp locks on it.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    /**
     * These values are hashed in this order to form A01Y_MAC. Any change to the order or
     * membership changes the MAC sent. A01Y_MAC is absent because it carries the result.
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
            A01Y_ALG 
    };
    
    /**
     * These reply values are hashed in this order, and the result must equal B02K_MAC. The MAC
     * field itself is not part of its own input.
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
     * Hooks that shape the MD5 input: "&" is the separator after every value, the last one
     * included, and the current check key is added to the hashed list. The check key is read
     * through the outer instance when a hash is made, so it must be set by then.
     */
    private ParameterTool parameterTool = new ParameterTool() {
        @Override
        public String getHashSeparator(boolean isLast) {
            return "&";
        }

        @Override
        public void addHashKey(List hashParameters) {
            hashParameters.add(NordeaIdentification.this.getCheckKey());
        }
    };
    
    // Methods
    public String getCode() {
        return ID;
    }

    public String getButton() {
        return BUTTON;
    }
    
    /**
     * The reply counts as this provider's only when B02K_TIMESTMP exists and begins with "200".
     * Anything else, null included, is logged with the transaction id and returns false.
     */
    public boolean readMethodCode(HttpServletRequest req, IdentificationTransaction transaction) {
        String vendorStamp = req.getParameter(B02K_TIMESTMP);
        //valid nordea stamp code starts with code 200
        if (vendorStamp != null && vendorStamp.startsWith("200")) return true;
        logger.warn("Stamp code for identification transaction [" + transaction.getId() + "] is not received from Nordea. Excpected stamp should start with 200. Instead stamp found:[" + vendorStamp + "]");
        return false;
    }

    /**
     * Returns the echoed stamp, or an empty string when B02K_STAMP is absent, so callers never see
     * null.
     */
    public String readStamp(HttpServletRequest req) {
        String workspaceStamp = req.getParameter(B02K_STAMP);
        if (workspaceStamp != null) return workspaceStamp;
        return "";
    }
    
    /**
     * Combines the base result with a MAC check. A null from getIdentificationResultFromRequest or
     * a missing B02K_MAC gives FAILED. A MAC that does not match the recomputed one, ignoring
     * case, gives FAILED_RETURN_MAC. Only a matching MAC lets the base result through.
     */
    public IdentificationResult readIdentificationResult(HttpServletRequest req, IdentificationTransaction transaction) throws IdentificationException {
        
        IdentificationResult result = getIdentificationResultFromRequest(req, transaction);
        
        if (result != null) {
            String expectedMac = parameterTool.getMD5Hash(req, RETURN_MAC_PARAMETERS);
            String mac = req.getParameter(B02K_MAC);
            if (mac == null) {
                logger.warn("MD5 hash missing for transaction [" + transaction.getId() + "]");
                return IdentificationResult.FAILED;
            }
                    
            // Both digests are upper-cased, so a lower-case hex reply such as "9f0c" matches
            // "9F0C".
            if (!mac.toUpperCase().equals(expectedMac.toUpperCase())) {
                logger.error("MD5 hash check failed for transaction [" + transaction.getId() + "]");
                return IdentificationResult.FAILED_RETURN_MAC;
            }
            return result;
        }
        
        return IdentificationResult.FAILED;    
    }
    
    /**
     * Produces the outgoing POST form. Success, cancel and reject links are the same returnUrl
     * with a different result id, which is how the returning request tells the outcomes apart.
     */
    public Form getIdentificationForm(IdentificationTransaction transaction, String returnUrl, String idType) throws IdentificationException 
    {
        String separator = "";
        // Separator choice: "/back" becomes "/back?result=…", "/back?x=1" becomes
        // "/back?x=1&result=…", and a URL ending in "?" or "&" is used as it is.
        if (!returnUrl.endsWith("?") && !returnUrl.endsWith("&")) {
            separator = (returnUrl.indexOf('?') == -1) ? "?" : "&";
        }
        
        HashMap<String,String> formParams = new HashMap<String,String>();
        formParams.put(A01Y_ACTION_ID, MESSAGE_TYPE); 
        formParams.put(A01Y_VERS, VERSION); 
        formParams.put(A01Y_RCVID, getRcvId());
        formParams.put(A01Y_LANGCODE, getLanguage());
        formParams.put(A01Y_STAMP, getStamp(transaction));
        formParams.put(A01Y_IDTYPE, idType);
        formParams.put(A01Y_RETLINK, returnUrl + separator + "result=" + IdentificationResult.IDENTIFIED.getId());
        formParams.put(A01Y_CANLINK, returnUrl + separator + "result=" + IdentificationResult.CANCELLED.getId());
        formParams.put(A01Y_REJLINK, returnUrl + separator + "result=" + IdentificationResult.FAILED.getId());
        formParams.put(A01Y_KEYVERS, getKeyVersion());
        formParams.put(A01Y_ALG, MAC_ALGORITHM);       
        // This is placed last because the hash is taken from this map's values for MAC_PARAMETERS,
        // which must all be present first.
        formParams.put(A01Y_MAC, parameterTool.getMD5Hash(formParams, MAC_PARAMETERS));

          
        // Target "_top" replaces the whole browser window rather than one frame. The form is
        // declared as ISO-8859-1 url-encoded POST data.
        Form form = new Form(Payment.providerUrl(IDENTIFICATION_URL), "POST", "application/x-www-form-urlencoded")
        .setAcceptCharset("ISO-8859-1")
        .setName("identificationform")
        .setTarget("_top");
        
        parameterTool.addHiddenFields(formParams, form);
            
        return form;   

    }
    
    /**
     * getIdentificationForm gets its A01Y_STAMP from here, so the stamp format is decided by
     * formatStamp.
     */
    public String getStamp(IdentificationTransaction transaction) {
        return formatStamp(transaction);
    }
    
    /**
     * Forms the stamp as the transaction time in yyyyMMddHHmmss followed by the transaction id
     * given to Utils.toFixedLengthString with length 6 and fill '0'.
     */
    public String formatStamp(IdentificationTransaction transaction) {
        String time;
        // Only the format call needs the lock on the shared formatter. The concatenation happens
        // after the lock is released.
        synchronized (dateFormat) {
            time = dateFormat.format(transaction.getTime());
        }
        return time + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    /**
     * Builds the redirect to the transaction's return URL. Customer name, id, type, timestamp,
     * stamp and id number are copied from the reply, so absent parameters are null. Status,
     * transaction id and identification method are added next. The Hash uses the checkKey argument
     * and GATEWAY_PARAMETERS rather than this provider's own check key.
     */
    public URL createRedirectURL(HttpServletRequest req, String organization, IdentificationTransaction transaction, String checkKey, IdentificationResult result) 
            throws MalformedURLException, UnsupportedEncodingException {
                    
        HashMap<String, String> params = new HashMap<String, String>();
        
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
        
        params.put("Hash", parameterTool.getMD5Hash(params, checkKey, "",GATEWAY_PARAMETERS));
        
        // The parameters are URL-encoded as ISO-8859-1 and appended with the same separator rule
        // used for the form links.
        String urlParameters = parameterTool.getUrlParameters(params, "ISO-8859-1");
        String separator = "";
        if (!transaction.getReturnUrl().endsWith("?") && !transaction.getReturnUrl().endsWith("&")) {
            separator = (transaction.getReturnUrl().indexOf('?') == -1) ? "?" : "&";
        }
        // Throws MalformedURLException if the combined string is not a valid URL.
        return new URL(transaction.getReturnUrl() + separator + urlParameters);                 
    }
    
    /** Sets language
     * 
     * @param language language setting
     */
    public void setLanguage(String language) {
        // Sent unchanged as A01Y_LANGCODE and covered by the request MAC.
        setIdentificationParameter(VAR_LANGUAGE, language);
    }
    
    /** Gets language
     * 
     * @return language setting
     */
    public String getLanguage() {
        return getIdentificationParameter(VAR_LANGUAGE);
    }
    
    /** Sets receiver ID (vendor ID of the seller)
     * 
     * @param rcvId receiver ID (vendor ID of the seller)
     */
    public void setRcvId(String rcvId) {
        // Sent as A01Y_RCVID in every form built afterwards.
        setIdentificationParameter(VAR_RCV_ID, rcvId);
    }
    
    /** Gets receiver ID (vendor ID of the seller)
     * 
     * @return receiver ID (vendor ID of the seller)
     */
    public String getRcvId() {
        return getIdentificationParameter(VAR_RCV_ID);
    }
        
    /** Sets key version
     * 
     * @param keyVersion key version
     */
    public void setKeyVersion(String keyVersion) {
        // Sent as A01Y_KEYVERS and read again for each form.
        setIdentificationParameter(VAR_KEY_VERSION, keyVersion);
    }
    
    /** Gets key version
     * 
     * @return key version
     */
    public String getKeyVersion() {
        return getIdentificationParameter(VAR_KEY_VERSION);
    }
    
    /** Sets check key
     * 
     * @param checkKey check key
     */
    public void setCheckKey(String checkKey) {
        // Not sent as a field. addHashKey adds it to the input of the request and reply MACs.
        setIdentificationParameter(VAR_CHECK_KEY, checkKey);
    }
    
    /** Gets check key
     * 
     * @return checkKey check key
     */
    public String getCheckKey() {
        return getIdentificationParameter(VAR_CHECK_KEY);
    }
        
}
