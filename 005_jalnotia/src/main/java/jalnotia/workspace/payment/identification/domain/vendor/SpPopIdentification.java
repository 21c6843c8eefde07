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
import jalnotia.workspace.payment.identification.domain.IdentificationException;
import jalnotia.workspace.payment.identification.domain.IdentificationResult;
import jalnotia.workspace.payment.identification.domain.IdentificationTransaction;

/**
 * Identification through Sp/Pop identification  
 * <p>
 * SP/POP return parameters:<br>
 * B02K_VERS, B02K_TIMESTMP, B02K_IDNBR, B02K_STAMP, B02K_CUSTNAME, B02K_KEYVERS, B02K_ALG, B02K_CUSTID, B02K_CUSTTYPE, B02K_MAC
 * <br>All but B02K_MAC are included in the return MAC check.
 * <p>
 * Identification parameters:
 * <ul>
 * <li><b>rcvId</b> Sp/Pop:n hankkimaa tunniste johon Saaja rekisteröi kauppiasrajapinnan käytön.</li>
 * <li><b>language</b> Palveluun l&auml;hetett&auml;v&auml;n k&auml;yt&ouml;n mukainen kielitunniste (kuten FI)</li>
 * <li><b>keyVersion</b> Sp/Pop:n k&auml;ytt&auml;m&auml; palvelimen avainversio</li>
 * <li><b>checkKey</b> Checkki-avain (Saajan määrittelemä), joka lisätään MAC-laskennan loppuun</li>
 * </ul>
 * <b>MAC hash input: </b>
 * <ul>
 * <li><b>Parameterit:</b> <br>
 * 		701&<br>
 * 		Versio 0002&<br>
 * 		Saajan tunniste&<br>
 * 		Kielikoodi(FI)&<br>
 * 		Aikaleima(yyyyMMddHHmmss)+transaction_id(6 numeroa)&<br>
 * 		Tunnistetyyppi&<br>
 * 		Onnistumisen linkki&<br>
 * 		Cancel linkki&<br>
 * 		Reject linkki&<br>
 * 		Avainversio&<br>
 * 		Hash algoritmi. 01=Md5&<br>
 * <li><b>Hash avain</b> checkKey</li>
 * </ul>
 * @see jalnotia.workspace.payment.identification.domain.Identification
 */
public class SpPopIdentification extends Identification {

	private static Logger logger = Logger.getLogger(SpPopIdentification.class);
	
	/** Sp/Pop identification id */
	public static final String ID = "sppop";

	public static final String MESSAGE_TYPE = "701";

	/** Määrittelyversio */
	public static final String VERSION = "0002";


	
	/**
	 * Hash-Codegroup 1
	 */
	/** 701 */   public static final String A01Y_ACTION_ID= "A01Y_ACTION_ID";
	/** 0002 */  public static final String A01Y_VERS = "A01Y_VERS";
	/** palveluntarjoajan id (10 numeroa) */ public static final String A01Y_RCVID = "A01Y_RCVID";
	/** ex. FI */ public static final String A01Y_LANGCODE = "A01Y_LANGCODE";
	/**
	 * yyyyMMddHHmmss + transaction_id (6 numeroa)
	 */
	public static final String A01Y_STAMP = "A01Y_STAMP";
	/**
	  '01 henkil&ouml; <p> 
	   '02 y-tunnus <p> 
	   '03 toimittajan ID
	 */
	public static final String A01Y_IDTYPE = "A01Y_IDTYPE";
	/** Onnistumisen linkki */                                 public static final String A01Y_RETLINK = "A01Y_RETLINK";
	/** Cancel linkki */                                       public static final String A01Y_CANLINK = "A01Y_CANLINK";
	/** Reject linkki */                                       public static final String A01Y_REJLINK = "A01Y_REJLINK";
	/** ex. 0001 */                                            public static final String A01Y_KEYVERS = "A01Y_KEYVERS";
	/** 01 = MD5 */                                            public static final String A01Y_ALG = "A01Y_ALG";
	
	/** ex. 6C9A8D0821434214EEFB6793972EC614 */  public static final String A01Y_MAC = "A01Y_MAC";
	
	// PARAMETRIT URLISSA
	/** 'Määritttelyversio */                                    public static final String B02K_VERS = "B02K_VERS";
	/** 'Aikaleima */                                            public static final String B02K_TIMESTMP = "B02K_TIMESTMP";
	/** 'ex. HS90316115                                          '- Transactio_id */ public static final String B02K_IDNBR = "B02K_IDNBR";
	/** 'ex. 00000002200812020003000001 */                       public static final String B02K_STAMP  = "B02K_STAMP";
	/** 'ex. TESTI+TESTINEN */                                   public static final String B02K_CUSTNAME = "B02K_CUSTNAME";
	/** 'Avainversio "0001"                                      '- (Sp + Pop = 0001) */ public static final String B02K_KEYVERS = "B02K_KEYVERS";
	/** 'Hash-algoritmi "01" = MD5  */                           public static final String B02K_ALG = "B02K_ALG";
	/** 'Asiakkaan tunniste */                                   public static final String B02K_CUSTID = "B02K_CUSTID";
	/** 'Mink&auml; tyyppinen tunniste */                        public static final String B02K_CUSTTYPE = "B02K_CUSTTYPE";
	/** 'Paluuviestin MAC */                                     public static final String B02K_MAC = "B02K_MAC";
	

	/**
	 * Leiman aikaosa; IdentificationId näytetään aina 6 numeroisena
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/** Palveluun lähetettävän käytön mukainen kielitunniste (esim. FI) */
	public static final String VAR_LANGUAGE = "language";
	
	/** Saajan tunniste Sp/Pop-palvelussa */
	public static final String VAR_RCV_ID = "rcvId";
	
	/** SP/Pop:n käyttämän palvelimen avainversio */
	public static final String VAR_KEY_VERSION = "keyVersion";
	
	/** Checkki-avain (Saajan määrittelemä), joka lisätään MAC-laskennan loppuun */
	public static final String VAR_CHECK_KEY = "checkKey";

	/** Identification button image */
	public static final String BUTTON = "sppopmaksu.gif"; 
	
    /** Sp/Pop identification service address */
    public static final String IDENTIFICATION_URL = "https://tunnistepalvelu.samlink.fi/TupasTunnistus/TupasServlet";
    
	/**
	 * Order follows the MAC input list in the class comment, and the hash is taken over the values
	 * in this order, so reordering changes every MAC. A01Y_MAC is left out because it carries the
	 * result.
	 */
	final static String MAC_PARAMETERS[] = {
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
	 * Every return parameter except B02K_MAC, which is the value being checked rather than part of
	 * the input.
	 */
	final static String RETURN_MAC_PARAMETERS[] = {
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
	
	/** Algoritmi josta MAC lasketaan, (MD5 = 01) */
	public static final String MAC_ALGORITHM = "01";

	/**
	 * Parameter tool help for identification hash calculation and creating form parameters
	 */
	private ParameterTool parameterTool = new ParameterTool() {

		/**
		 * Parameters separated by '&' mark
		 */
		public String getHashSeparator(boolean last) {
			// The same "&" goes between values and before the check key, so the last flag makes no
			// difference here.
			return "&";
		}
		
		/* (non-Javadoc)
		 * @see jalnotia.sse.payment.ParameterTool#addHashKey(java.util.List)
		 */
		public void addHashKey(List hashParameters) {
			// The check key goes after all parameter values, at the end of the hash input.
			hashParameters.add(getCheckKey());
		}

	
	};
	
	
	/**
	 * Get the code of identification
	 * @return The code
	 * @see jalnotia.workspace.payment.identification.domain.Identification#getCode()
	 */
	public String getCode() {
		return ID;
	}
	
	/**
	 * Get button image name
	 * @see jalnotia.workspace.payment.identification.domain.Identification#getButton()
	 */
	public String getButton() {
		return BUTTON;
	}
	
	/**
	 * Reading identification result happens through identification result and MAC code checking.<br>
	 * <ul>
	 * <li>If no result is found in the request, result is FAILED</li>
	 * <li>If no MAC code found, result is FAILED</li>
	 * <li>If the MAC code does not match, result is FAILED_RETURN_MAC</li>
	 * </ul>
	 */
	public IdentificationResult readIdentificationResult(HttpServletRequest req, IdentificationTransaction transaction) throws IdentificationException {
		// The MAC is only checked once a result has been read. With no result the method returns
		// FAILED without computing a hash.
		IdentificationResult result = getIdentificationResultFromRequest(req, transaction);

		if (result != null) {
			String expectedMAC = parameterTool.getMD5Hash(req, RETURN_MAC_PARAMETERS);
			// A missing MAC gives FAILED, but a MAC that is present and wrong gives
			// FAILED_RETURN_MAC, so the two cases can be told apart.
			String mac = req.getParameter(B02K_MAC);
			if (mac == null) {
				// NO MAC
				logger.warn("MD5 hash missing for transaction [" + transaction.getId() + "]");
				return IdentificationResult.FAILED;				
			}
			else if (!mac.toUpperCase().equals(expectedMAC.toUpperCase())) {
				logger.error("MD5 hash check failed for transaction [" + transaction.getId() + "]");
				return IdentificationResult.FAILED_RETURN_MAC;
			}
			return result;
		}
		else {
			return IdentificationResult.FAILED;
		}
	}
	
	/**
	 * Get SP/POP identification form
	 * @see jalnotia.workspace.payment.identification.domain.Identification#getIdentificationForm(jalnotia.workspace.payment.identification.domain.IdentificationTransaction, java.lang.String, java.lang.String)
	 */
	public Form getIdentificationForm(IdentificationTransaction transaction, String returnUrl, String idType) throws IdentificationException {
		// Check return url ending
		String ending = "";
		// Picks the joiner for "result=": none if the URL already ends in "?" or "&". Otherwise
		// "?" is used when there is no query yet and "&" when there is. "/ret" becomes
		// "/ret?result=…" and "/ret?a=1" becomes "/ret?a=1&result=…".
		if (!returnUrl.endsWith("?") && !returnUrl.endsWith("&")) {
			ending = (returnUrl.indexOf('?') == -1 ? "?" : "&");
		}
		
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put(A01Y_ACTION_ID, MESSAGE_TYPE);
		formParams.put(A01Y_VERS, VERSION);
		formParams.put(A01Y_RCVID, getRcvId());
		formParams.put(A01Y_LANGCODE, getLanguage());
		formParams.put(A01Y_STAMP, getStamp(transaction));
		formParams.put(A01Y_IDTYPE, idType);
		// The three links differ only in the result id. A rejection comes back as FAILED.
		formParams.put(A01Y_RETLINK, returnUrl + ending + "result=" + IdentificationResult.IDENTIFIED.getId());
		formParams.put(A01Y_CANLINK, returnUrl + ending + "result=" + IdentificationResult.CANCELLED.getId());
		formParams.put(A01Y_REJLINK, returnUrl + ending + "result=" + IdentificationResult.FAILED.getId());
		formParams.put(A01Y_KEYVERS, getKeyVersion());
		// Same value as MAC_ALGORITHM (MD5). It is part of the hash input, so it must agree with
		// the algorithm getMD5Hash uses.
		formParams.put(A01Y_ALG, "01");
		// Must be the last put: the hash reads the map, so every MAC_PARAMETERS value has to be in
		// place before this line.
		formParams.put(A01Y_MAC, parameterTool.getMD5Hash(formParams,MAC_PARAMETERS));
		
		// Create form
		Form form = new Form(Payment.providerUrl(IDENTIFICATION_URL), "POST", "application/x-www-form-urlencoded")
					.setAcceptCharset("ISO-8859-1")
					.setName("identificationform")
					.setTarget("_top");
				
		// Hidden Fields
		parameterTool.addHiddenFields(formParams, form);
			
		return form;
	}

	/**
	 * Format identification stamp 
	 * @param transaction Identification transaction, its time and id are used
	 * @return Identification stamp
	 */
	public String formatStamp(IdentificationTransaction transaction) {
	    // The stamp is 14 time digits followed by the id fitted to 6 characters with '0', so 20
	    // characters in all.
	    synchronized (dateFormat) {
	        return dateFormat.format(transaction.getTime()) + Utils.toFixedLengthString(transaction.getId().toString(),6,'0',false);
	    }
	}
	
	public boolean readMethodCode(HttpServletRequest req, IdentificationTransaction transaction) {
        
		// Check if SPPOP (400)
		String vendorStamp = req.getParameter(SpPopIdentification.B02K_TIMESTMP);
		// A null timestamp counts the same as a wrong prefix: false, with a warning. Only a
		// B02K_TIMESTMP starting with "400" is accepted.
		if (vendorStamp != null && vendorStamp.startsWith("400")) {
			return true;
		}
		else {
			logger.warn("Stamp code for identification transaction [" + transaction.getId() + "] is not received from Sp/Pop. "
					+ "Excpected stamp should start with 400. "
					+ "Instead stamp found:[" + vendorStamp + "]");
			return false;
		}
		
	}	
	
	/**
	 * @see jalnotia.workspace.payment.identification.domain.Identification#createRedirectURL(javax.servlet.http.HttpServletRequest, java.lang.String, jalnotia.workspace.payment.identification.domain.IdentificationTransaction, java.lang.String, jalnotia.workspace.payment.identification.domain.IdentificationResult)
	 */
	public URL createRedirectURL(HttpServletRequest req, String organization, IdentificationTransaction transaction, String checkKey, IdentificationResult result) throws MalformedURLException, UnsupportedEncodingException {
		// Values are copied straight from the Sp/Pop return parameters, so one absent from the
		// request is put here as null.
		HashMap<String,String> params = new HashMap<String,String>();
     	params.put("Organization", organization);
		params.put("CustomerName", req.getParameter(B02K_CUSTNAME));
		params.put("CustomerId", req.getParameter(B02K_CUSTID));
		params.put("IdType", req.getParameter(B02K_CUSTTYPE));
		params.put("TimeStamp", req.getParameter(B02K_TIMESTMP));
		params.put("Stamp", req.getParameter(B02K_STAMP));
		params.put("IdNbr", req.getParameter(B02K_IDNBR));
			    	
		params.put("IdentificationStatus", result.getResultCode());
		params.put("IdentificationId", transaction.getId().toString());
		
		// "Hash" has to be added after every other entry, because it is computed from the
		// GATEWAY_PARAMETERS values already in the map, keyed with checkKey.
		params.put("ProviderId", transaction.getIdentificationMethod());
		params.put("Hash", parameterTool.getMD5Hash(params, checkKey,"",GATEWAY_PARAMETERS));
		
		// The parameters are encoded as ISO-8859-1, the same charset the identification form
		// declares.
		String urlParameters = parameterTool.getUrlParameters(params,"ISO-8859-1");
		// Same "?"/"&" joining rule as the form links in getIdentificationForm, applied to the
		// transaction's own return URL.
		String ending = "";
		if (!transaction.getReturnUrl().endsWith("?") && !transaction.getReturnUrl().endsWith("&"))
			ending = (transaction.getReturnUrl().indexOf('?') == -1 ? "?" : "&");
		return new URL(transaction.getReturnUrl() + ending + urlParameters);
	}
	
	/**
	 * @see jalnotia.workspace.payment.identification.domain.Identification#readStamp(javax.servlet.http.HttpServletRequest)
	 */
	public String readStamp(HttpServletRequest req) {
		// Never returns null; a missing B02K_STAMP gives "".
		String workspacestamp = req.getParameter(SpPopIdentification.B02K_STAMP);
		if (workspacestamp!=null)
			return workspacestamp;	
		else
			return "";
	}
	
	
	/**
	 * *************************************************
	 * * VARIABLES
	 * *************************************************
	 */
	
	/**
	 * Sp/Pop stamp is encoded using this format
	 * <code>yyyyMMddHHmmss</code> followed by the 6 digit transaction id
	 * @param transaction Transaction used for stamp parameter
	 * @return Stamp value
	 */
	public String getStamp(IdentificationTransaction transaction) {
		// The form's A01Y_STAMP comes from formatStamp through this method.
		return formatStamp(transaction);
	}

	/**
	 * These accessors keep their values as identification parameters under the VAR_ keys.
	 * Language, rcvId and keyVersion go into the form, and the check key ends the MAC input.
	 */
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

	public void setKeyVersion(String keyVersion) {
		setIdentificationParameter(VAR_KEY_VERSION, keyVersion);
	}
	public String getKeyVersion() {
		return getIdentificationParameter(VAR_KEY_VERSION);
	}

	public void setCheckKey(String checkKey) {
		setIdentificationParameter(VAR_CHECK_KEY, checkKey);
	}
	public String getCheckKey() {
		return getIdentificationParameter(VAR_CHECK_KEY);
	}
	
}
