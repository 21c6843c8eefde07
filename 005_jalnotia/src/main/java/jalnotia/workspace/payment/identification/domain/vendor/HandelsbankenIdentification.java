/*
 * Builds a signed identification request for one bank identification provider and checks the
 * signed reply that comes back. getIdentificationForm fills the outgoing A01Y_ fields, signs them
 * with an MD5 MAC through the inner ParameterTool, and renders them as hidden fields of a POST
 * form. When the user returns, readMethodCode, readStamp and readIdentificationResult read the
 * B02K_ request parameters and verify their MAC, and createRedirectURL forwards the outcome to the
 * transaction's return URL with its own hash. Receiver id, language, key version and check key are
 * stored in the inherited identification parameters, so they must be set before a form is built or
 * a reply is checked.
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

public class HandelsbankenIdentification extends Identification {
	
	private static Logger logger = Logger.getLogger(HandelsbankenIdentification.class);
	/*
	 * KÄYTETTÄVÄT VAKIOT
	 */
	final static String MESSAGE_TYPE = "701";
	final static String VERSION = "0002";
	final static String MAC_ALGORITHM = "01";

	public static final String ID = "handelsbanken";
	public static final String BUTTON = "Handelsbanken_logo.gif";

	/**
	 * The form posts to this endpoint after Payment.providerUrl has processed it.
	 */
	final static String IDENTIFICATION_URL = "https://tunnistepalvelu.samlink.fi/TupasTunnistus/SHBtupas.html";
	
	// Parameters sent to the identification
	final static String A01Y_ACTION_ID = "A01Y_ACTION_ID";
	final static String A01Y_VERS = "A01Y_VERS";
	final static String A01Y_RCVID = "A01Y_RCVID";
	final static String A01Y_LANGCODE = "A01Y_LANGCODE";
	final static String A01Y_STAMP = "A01Y_STAMP";
	final static String A01Y_IDTYPE = "A01Y_IDTYPE";
	final static String A01Y_RETLINK = "A01Y_RETLINK";
	final static String A01Y_CANLINK = "A01Y_CANLINK";
	final static String A01Y_REJLINK = "A01Y_REJLINK";
	final static String A01Y_KEYVERS = "A01Y_KEYVERS";
	final static String A01Y_ALG = "A01Y_ALG";
	final static String A01Y_MAC = "A01Y_MAC";
	// Parameters returned by the identification
	final static String B02K_VERS = "B02K_VERS";
	final static String B02K_TIMESTMP = "B02K_TIMESTMP"; 
    final static String B02K_IDNBR = "B02K_IDNBR"; 
    final static String B02K_STAMP = "B02K_STAMP"; 
    final static String B02K_CUSTNAME = "B02K_CUSTNAME"; 
	final static String B02K_KEYVERS = "B02K_KEYVERS";
    final static String B02K_ALG = "B02K_ALG";
    final static String B02K_CUSTID = "B02K_CUSTID";
    final static String B02K_CUSTTYPE = "B02K_CUSTTYPE";
    final static String B02K_MAC = "B02K_MAC";
    
	/** Identification parameter for language */
	public static final String VAR_LANGUAGE = "language";
	/** Identification parameter for receiver identification */
	public static final String VAR_RCV_ID = "rcvId";
	/** Identification parameter for key version */
	public static final String VAR_KEY_VERSION = "keyVersion";
	/** Identification parameter for check key */
	public static final String VAR_CHECK_KEY = "checkKey";
	/** Identification parameter for test mode. */
	public static final String VAR_TEST_MODE = "testMode";
	
	private static final String ON = "1";
    private static final String OFF = "0";

	/**
	 * The order of these names is the order in which their values enter the request MAC, so
	 * reordering or changing the list changes every MAC produced. A01Y_MAC is left out because it
	 * holds the result.
	 */
	final static String[] MAC_PARAMETERS = { 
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
	 * These reply fields are hashed in this order to recompute the value expected in B02K_MAC.
	 * B02K_MAC is excluded because it is the value being compared.
	 */
	final static String[] RETURN_MAC_PARAMETERS = { 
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
     * Hash hooks for this provider: every separator is "&", including the one after the last
     * value, and the check key is added to the hashed values. getCheckKey is called through the
     * outer instance at hash time, so a check key set after construction is still used.
     */
    private ParameterTool parameterTool = new ParameterTool() {
		@Override
		public String getHashSeparator(boolean isLast) {
			return "&";
		}

		@Override
		public void addHashKey(List hashParameters) {
		    hashParameters.add(HandelsbankenIdentification.this.getCheckKey());
		}
	};

    /**
     * One formatter is shared by all instances, and SimpleDateFormat is not thread-safe, so every
     * use locks on it.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        

	
	/**
	 * Gets the code for the identification.
	 * 
	 * @return code for the identification
	 */
	public String getCode() {
		return ID;
	}

	public String getButton() {
		return BUTTON;
	}
	
	/**
	 * Accepts the returned request only when the reply carries a matching MAC. A null base result
	 * gives FAILED, and so does a missing B02K_MAC. A MAC that differs from the recomputed one
	 * gives FAILED_RETURN_MAC. Otherwise the base result from getIdentificationResultFromRequest
	 * is returned unchanged.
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
	                
	        // Upper-casing both sides accepts a hex digest in either case, so "ab12" matches
	        // "AB12".
	        if (!mac.toUpperCase().equals(expectedMac.toUpperCase())) {
	            logger.error("MD5 hash check failed for transaction [" + transaction.getId() + "]");
	            return IdentificationResult.FAILED_RETURN_MAC;
	        }
	        return result;
	    }
	    
	    return IdentificationResult.FAILED;

	}
	
	/**
	 * Builds the form the browser posts to the provider. The three return links share returnUrl
	 * and differ only in the result id appended to them, so the caller can tell success,
	 * cancellation and rejection apart when the user comes back.
	 */
	public Form getIdentificationForm(IdentificationTransaction transaction, String returnUrl, String idType) throws IdentificationException
	{
		String separator = "";
		// Chooses how to append the result query. "/ret" gets "?", "/ret?a=1" gets "&", and a URL
		// that already ends in "?" or "&" gets nothing.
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
	    // This must come after every other put, because the hash reads the values named in
	    // MAC_PARAMETERS from this same map.
	    formParams.put(A01Y_MAC, parameterTool.getMD5Hash(formParams, MAC_PARAMETERS));
	    
	    String url = IDENTIFICATION_URL;
	    // Target "_top" loads the provider page in the whole browser window rather than inside a
	    // frame. The form declares ISO-8859-1 url-encoded data.
	    Form form = new Form(Payment.providerUrl(url), "POST", "application/x-www-form-urlencoded")
        .setAcceptCharset("ISO-8859-1")
        .setName("identificationform")
        .setTarget("_top");
	    
	    parameterTool.addHiddenFields(formParams, form);
	        
	    return form;
	}
	    
	/**
	 * The stamp is the transaction time as yyyyMMddHHmmss followed by the transaction id passed
	 * through Utils.toFixedLengthString with length 6 and fill '0'. It is sent in A01Y_STAMP and
	 * comes back in B02K_STAMP, where readStamp reads it. Both the formatting and the
	 * concatenation run inside the lock.
	 */
	public String formatStamp(IdentificationTransaction transaction) {
		synchronized (dateFormat) {
			return dateFormat.format(transaction.getTime()) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
		}
	}

    /**
     * Treats the reply as coming from this provider only when B02K_TIMESTMP is present and starts
     * with "310". A null or different value is logged with the transaction id and gives false.
     */
    public boolean readMethodCode(HttpServletRequest req, IdentificationTransaction transaction) {
        String vendorStamp = req.getParameter(B02K_TIMESTMP);
        //valid Handelsbanken stamp code starts with code 310
        if (vendorStamp != null && vendorStamp.startsWith("310")) return true;
        logger.warn("Stamp code for identification transaction [" + transaction.getId() + "] is not received from Handelsbanken. Excpected stamp should start with 310. Instead stamp found:[" + vendorStamp + "]");
        return false;
    }

	

    /**
     * Builds the URL that hands the outcome to the transaction's return URL. Customer and stamp
     * fields are copied from the reply as they stand, so absent ones are null. Status, transaction
     * id and method are then added. The Hash is computed over GATEWAY_PARAMETERS with the checkKey
     * argument, not getCheckKey. The map is URL-encoded as ISO-8859-1 and joined with the same
     * separator rule as the form links.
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
		
		String urlParameters = parameterTool.getUrlParameters(params, "ISO-8859-1");
		String separator = "";
		if (!transaction.getReturnUrl().endsWith("?") && !transaction.getReturnUrl().endsWith("&")) {
			separator = (transaction.getReturnUrl().indexOf('?') == -1) ? "?" : "&";
		}
		// Throws MalformedURLException when the stored return URL plus the parameters does not
		// form a valid URL.
		return new URL(transaction.getReturnUrl() + separator + urlParameters);					
	}

    /**
     * A missing B02K_STAMP yields an empty string instead of null.
     */
    public String readStamp(HttpServletRequest req) {
        String workspaceStamp = req.getParameter(B02K_STAMP);
        if (workspaceStamp != null) return workspaceStamp;
        return "";
    }

    public String getStamp(IdentificationTransaction transaction) {
        // getIdentificationForm takes A01Y_STAMP from here, so overriding formatStamp changes the
        // stamp that is sent.
        return formatStamp(transaction);
    }
    
	/** Sets language
	 * 
	 * @param language language setting
	 */
	public void setLanguage(String language) {
		// Stored under VAR_LANGUAGE and sent unchanged as A01Y_LANGCODE, where it is also covered
		// by the request MAC.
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
		// Sent as A01Y_RCVID and included in the request MAC.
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
		// Sent as A01Y_KEYVERS. getIdentificationForm reads it again each time a form is built.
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
		// Never sent as a form field. It only enters the request and reply MACs through
		// addHashKey.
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
