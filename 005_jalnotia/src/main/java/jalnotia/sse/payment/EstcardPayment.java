/*
 * Implements a card payment method: its settings (merchant id, key strings, production URL,
 * language and seven card-logo flags) live as strings in the inherited parameter map.
 * getPaymentForm signs six transaction values through sign and emits a hidden-field POST form.
 * readPaymentResult rebuilds ten fixed-width response fields, verifies the returned MAC with the
 * stored public key and maps the response codes to a result constant. Each transaction is sent
 * under a stamp equal to its id plus 100000, and getTransactionId subtracts that offset again on
 * return. Card flags are stored under keys "1" to "7" with value "0" or "1". setAcceptedCards and
 * the constructor write them; getAcceptedCards and getAdditionalLogos read them.
 */
package jalnotia.sse.payment;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.ShopEngine;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class EstcardPayment extends Payment {

	private static Logger logger = Logger.getLogger(EstcardPayment.class);

	public static final String VAR_LANGUAGE = "language";
	
	// keys 
	public static final String VAR_MERCHANT_ID = "merchantID";
	public static final String VAR_PUBLIC_KEY = "publicKey";
	public static final String VAR_PRIVATE_KEY = "privateKey";
	
	// vars
	public static final String VAR_PAYMENT_PRODUCTION_URL = "paymentProductionUrl";
	
	public static final int VAR_VISA_LOGO = 1;
	public static final int VAR_ELECTRON_LOGO = 2;
	public static final int VAR_MASTERCARD_LOGO = 3;
	public static final int VAR_MAESTRO_LOGO = 4;
	public static final int VAR_DINERS_LOGO = 5;
	public static final int VAR_AMEX_LOGO =6;
	public static final int VAR_JCB_LOGO = 7;

	/**
	 * Becomes true once a key has been loaded from a file; after that, the matching plain-text
	 * setter leaves the stored key unchanged.
	 */
	private boolean publicKeySet = false;
	private boolean privateKeySet = false;
	private Collection<Integer> acceptedCards;
	public static final String paymentId = "estcard";

	public static final String PAYMENT_BUTTON = "estcard.gif";
	public static final String PAYMENT_DEFAULT_NAME = "Estcard";
	
	// Constants
	public static final String VK_SERVICE = "action"; // gaf -- send, afb -- receive
	public static final String VK_VERSION = "ver"; // 3 symbols
	public static final String VK_SND_ID  = "id"; // 10 symbols
	public static final String VK_DATE = "datetime"; // 14 symbols : yyyymmddhhmmss
	public static final String VK_AMOUNT = "eamount"; // 12 symbols
	public static final String VK_CURR = "cur";  // 3 symbols
	public static final String VK_ECU = "ecuno"; // 12 symbols
	public static final String VK_MAC = "mac";
	public static final String VK_LANG = "lang" ;
	public static final String VK_RECEIPT_NO = "receipt_no"; // 6 symbols
	public static final String VK_RESPCODE = "respcode"; // 3 symbols
	public static final String VK_MSG_DATA = "msgdata"; // 40 symbols
	public static final String VK_ACTION_TEXT = "actiontext"; // 40 symbols

	// Variables and their possible values
	public static final String SERVICE_SEND_CODE = "gaf";
	public static final String SERVICE_RECV_CODE = "afb";
	public static final String PROTOCOL_VERSION = "002";

	/**
	 * FAILURE is compared with the six-character receipt number and SUCCESS with the
	 * three-character response code in readPaymentResult.
	 */
	private static final String FAILURE = "000000";
	private static final String SUCCESS = "000";

	// Logo images
	public static final String VISA_LOGO = "est_card_visa.gif";
	public static final String MASTERCARD_LOGO = "est_card_mastercard.gif";
	public static final String AMEX_LOGO = "est_card_amex.gif";
	public static final String DINERS_LOGO = "est_card_diners.gif";
	public static final String MAESTRO_LOGO = "est_card_maestro.gif";
	public static final String VISAELECTRON_LOGO = "est_card_visaelectron.gif";
	public static final String JCB_LOGO = "est_card_jcb.gif";

	/**
	 * Used only as a pattern source: each use builds a fresh SimpleDateFormat from it, since a
	 * shared SimpleDateFormat is not thread-safe across concurrent requests.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Only the hidden-field and image helpers of this tool are used. Its hash hooks return null
	 * and add nothing, because the MAC is produced by sign instead.
	 */
	private ParameterTool parameterTool = new ParameterTool() {
		/* (non-Javadoc)
		 * @see jalnotia.sse.payment.ParameterTool#getHashSeparator(boolean)
		 */
		@Override
		public String getHashSeparator(boolean isLast) {
			return null;
		}

		/* (non-Javadoc)
		 * @see jalnotia.sse.payment.ParameterTool#addHashKey(java.util.List)
		 */
		@Override
		public void addHashKey(List hashParameters) {
		}
	};

	public EstcardPayment() {}

	public EstcardPayment(VatCategory vatCategory) {
		// Every card flag starts at "0" and the language at "ET", so the flag readers find a value
		// under each key "1" to "7".
		super(PAYMENT_DEFAULT_NAME, "Eesti pankade kaardikeskus", vatCategory);

		HashMap<String,String> param = new HashMap<String, String>();
		param.put(String.valueOf(VAR_VISA_LOGO), "0");
		param.put(String.valueOf(VAR_ELECTRON_LOGO), "0");
		param.put(String.valueOf(VAR_MASTERCARD_LOGO), "0");
		param.put(String.valueOf(VAR_DINERS_LOGO), "0");
		param.put(String.valueOf(VAR_AMEX_LOGO), "0");
		param.put(String.valueOf(VAR_JCB_LOGO), "0");
		param.put(String.valueOf(VAR_MAESTRO_LOGO), "0");
		param.put(VAR_LANGUAGE, "ET");
		super.setParameters(param);

	}

	/**
	 * return payment id
	 * 
	 * @return	String	payment id
	 */
	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		// The id is fixed by the class; a differing stored value is only logged, never kept.
		if (!paymentId.equals(getPaymentId())) {
			String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
			logger.warn(msg);
		}
	}

	public String getButton() {
		return PAYMENT_BUTTON;
	}

	public String getDefaultName() {
		return PAYMENT_DEFAULT_NAME;
	}

	public String getType() {
		return "EST";
	}
	
	/**
	 * return payment code post to transaction
	 * 
	 * @param	transaction
	 * @return	String	stamp
	 */
	public String getStamp(PaymentTransaction transaction) {
		// The offset keeps the sent stamp distinct from the raw id: transaction id 42 is sent as
		// "100042", and getTransactionId reverses this.
		return new Long(transaction.getId().longValue() + 100000L).toString();
	}

	public String readReferenceNumber(HttpServletRequest req) {
		return null;
	}

	public String readStamp(HttpServletRequest req) {
		// Returns the stamp echoed back in the ecuno field, or the empty string when the response
		// has none.
		if (req.getParameter(VK_ECU) != null) {
			return req.getParameter(VK_ECU);
		}
		return "";
	}

	/**
	 *   Format parameter values to the fixed length the protocol requires,
	 *   padding with the given character.
	 */

	private String formatVersionNumber(String version) {
		// Numeric fields (version, amount, response code, date, stamp, receipt) use '0' as filler
		// and text fields use ' ', with the last argument also differing between the two groups.
		// Each width matches the size noted beside its VK_ constant.
		return Utils.toFixedLengthString(version, 3, '0', false);
	}

	private String formatTotalCost(String cost) {
		return Utils.toFixedLengthString(cost, 12, '0', false);
	}

	private String formatMerchantID(String merchantID) {
		return Utils.toFixedLengthString(merchantID, 10, ' ', true);
	}

	private String formatMsgData(String msgData) {
		return Utils.toFixedLengthString(msgData, 40, ' ', true);
	}

	private String formatActionText(String actionTxt) {
		return Utils.toFixedLengthString(actionTxt, 40, ' ', true);
	}

	private String formatCurrencyCode(String code) {
		return Utils.toFixedLengthString(code, 3, ' ', true);
	}

	private String formatResponseCode(String respCode) {
		return Utils.toFixedLengthString(respCode, 3, '0', false);
	}

	private String formatDate(String date) {
		return Utils.toFixedLengthString(date, 14, '0', false);
	}


    /**
     * Such function sign form and returns signature that should be appended to form
     */

    String sign(PaymentTransaction transaction) throws Exception  {
      // The amount is sent in hundredths with no decimals: a total of 12.5 becomes "1250", and the
      // signed copy is then widened to 12 characters.
      DecimalFormat df = new DecimalFormat("0");

      KeyManager manager = new Algorithm002KeyManager(getPrivateKey(), getPublicKey(), null);

      java.security.PrivateKey privateKey = manager.getPrivateKey();
      Vector<String> vector = new Vector<String>();
	
      // The signature covers these six values in exactly this order and format; changing either
      // changes the MAC.
      vector.add(this.PROTOCOL_VERSION);
      vector.add(this.formatMerchantID(getMerchantID())); 
      vector.add(this.getFixedStamp(formatStamp(null, transaction)));
      vector.add(this.formatTotalCost(df.format(transaction.getTotalCost() * 100)));
      vector.add(transaction.getCurrencyCode());
      // Uses the same pattern as the form's datetime field, so the signed time and the posted time
      // agree as long as both come from the same transaction time.
      vector.add(new SimpleDateFormat(dateFormat.toPattern()).format(transaction.getTime()));
      
      Enumeration params = vector.elements();

      String signature = manager.sign(privateKey, params);
      return signature;
    }

    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
      DecimalFormat df = new DecimalFormat("0");

      // generate form parameters
      String signature = "";
      try {
    	  // Signing comes first; any key or signing error is logged and rethrown as
    	  // PaymentException, so no form is built without a MAC.
    	  signature = sign(transaction);
      } catch (Exception e) {
          logger.error("Failed to sign the payment form.", e);
          throw new PaymentException(e);
      }
      
      // A missing language is filled in on the transaction itself from the configured default.
      if (transaction.getLanguage() == null) {
          transaction.setLanguage(this.getDefaultLanguage());
      }
      
      HashMap<String,String> formParams = new HashMap<String,String>();
      formParams.put(this.VK_SERVICE, this.SERVICE_SEND_CODE);
      formParams.put(this.VK_VERSION, this.PROTOCOL_VERSION);
      formParams.put(this.VK_SND_ID, this.getMerchantID());
      // The stamp and amount are posted unpadded; only the signed copies in sign are widened to
      // fixed length.
      formParams.put(this.VK_ECU, getStamp(transaction));
      formParams.put(this.VK_AMOUNT, df.format(transaction.getTotalCost() * 100));
      formParams.put(this.VK_CURR, transaction.getCurrencyCode());
      formParams.put(this.VK_DATE, new SimpleDateFormat(dateFormat.toPattern()).format(transaction.getTime()));
      formParams.put(this.VK_MAC, signature);
      formParams.put(this.VK_LANG, transaction.getLanguage());

      String formURL = getPaymentProductionUrl();

      // Posts URL-encoded UTF-8 data to the stored production URL; the _top target replaces the
      // whole browser window rather than a frame.
      Form form = new Form(formURL, "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");

      parameterTool.addHiddenFields(formParams, form);

      return form;
  }

    /**
     * Returns the payment result code: 0 when the payment completed,
     * 1 when it failed, 4 when the response could not be verified or read.
     */
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {

    	boolean correctMac = false;
		// Defaults to "CANCEL" so that a response without respcode can never match SUCCESS.
		String service = "CANCEL";
    	try {
    		if( req.getParameter(VK_RESPCODE) != null ) {
    			service = req.getParameter(VK_RESPCODE);
    		}
    		
            KeyManager manager = 
            	new Algorithm002KeyManager(getPrivateKey(), getPublicKey(), null);
    	    java.security.PublicKey publicKey = null;
    		// A key that fails to parse is recorded as a warning on the transaction, and
    		// processing continues with a null public key.
    		try {
                publicKey = manager.getPublicKey();
    		} catch (InvalidKeySpecException ikse) {
    			transaction.addHistoryItem(new TransactionHistoryItem(TransactionHistoryItem.Type.WARNING, "Payment could not be completed completely because the format of public key that you put for this payment is invalid. Please confirm that it is indeed Public Key and not certificate and please check that there is no white spaces before -----BEGIN PUBLIC KEY----- line."));
    		}

            String passedInSignature = req.getParameter(VK_MAC);

            // A response with no MAC is rejected before any verification is attempted.
            if (passedInSignature == null) return FAILED_RETURN_MAC;

            Enumeration params = formatParameterValues(req);
            // Verification runs over the ten rebuilt fields. The receipt check that follows comes
            // before the MAC check, so a receipt equal to FAILURE returns ORDER_FAILED even when
            // the MAC did not verify.
            if( params != null ) {
              // Verify
              correctMac = manager.verify(publicKey, params, passedInSignature);      
            }

    		// If failed then no need to check
    		if( req.getParameter(VK_RECEIPT_NO) != null && req.getParameter(VK_RECEIPT_NO).equals(FAILURE) ) 
    			return ORDER_FAILED;    		    	    	
    		
    		if( !correctMac )
    			return FAILED_RETURN_MAC;
    		
    		// With a valid MAC, only a response code of exactly "000" counts as accepted; "CANCEL"
    		// or any other code ends as ORDER_FAILED.
    		if( !service.equals(SUCCESS) )
    			return ORDER_FAILED;
      			
    		return ORDER_ACCEPTED;
    		
    	} catch (Exception e) {
    		// Any exception on the way, including one from key loading or verification, is
    		// reported as FAILED_RETURN_MAC.
    		logger.error("Failed reading payment process result code for transaction: [" + transaction.getId() + "]", e);
			return FAILED_RETURN_MAC;
    	}
    }

    private Enumeration formatParameterValues(HttpServletRequest request) {
    	 // The response MAC covers ten fields in this order. They include receipt number, response
    	 // code, message data and action text, which the outgoing signature does not contain.
    	 Vector<String> vector = new Vector<String>();
         vector.add(this.formatVersionNumber(request.getParameter(VK_VERSION)));
         vector.add(this.formatMerchantID(request.getParameter(VK_SND_ID)));    	 
         vector.add(this.getFixedStamp(request.getParameter(VK_ECU)));
         vector.add(this.getFormattedReciept(request.getParameter(VK_RECEIPT_NO)));
    	 vector.add(this.formatTotalCost(request.getParameter(VK_AMOUNT)));
         vector.add(this.formatCurrencyCode(request.getParameter(VK_CURR)));
    	 vector.add(this.formatResponseCode(request.getParameter(VK_RESPCODE)));
    	 vector.add(this.formatDate(request.getParameter(VK_DATE)));
    	 vector.add(this.formatMsgData(request.getParameter(VK_MSG_DATA)));
    	 vector.add(this.formatActionText(request.getParameter(VK_ACTION_TEXT)));
         return vector.elements();
    }
    
    /**
     * format payment stamp post to payment to ensure that it does not excess its maximum
     * posibilities and return string representation of stamp
     * 
     * @param	timeStamp
     * @param	transaction
     * @return	String	stamp
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
      // Gives the same value as getStamp; the time stamp argument plays no part, so sign passes
      // null.
      return new Long(transaction.getId().longValue() + 100000L).toString();
    }

    private  String getFixedStamp(String stamp) {    
    	// Widens the stamp to 12 characters with '0' as filler, as in the signed and verified
    	// field lists.
    	return Utils.toFixedLengthString(stamp, 12, '0', false);
    }

    private String getFormattedReciept(String recieptID) {
    	return Utils.toFixedLengthString(recieptID, 6, '0', false);    	
    }

	/**
	 * @return Returns the acceptedCards.
	 */
	public Collection getAcceptedCards() {
	    // Rebuilt from the stored flags on every call, so it reflects the current parameters. For
	    // example, flags "1"="1" and "3"="1" give [1, 3].
	    acceptedCards = new LinkedList<Integer>();
	    // Keys 1 to 7 cover the seven VAR_*_LOGO constants.
	    for (int i = 1; i < 8; i++)
		if (getParameters().get(String.valueOf(i)).equals("1")) acceptedCards.add(new Integer(i));
	    return acceptedCards;
	}
	/**
	 * @param cards The acceptedCards to set.
	 */
	public void setAcceptedCards(Collection<Integer> cards) {
	    this.acceptedCards = cards;
	    Iterator iter = cards.iterator();
	    // All seven flags are first reset to "0", so any card missing from the given collection
	    // ends up disabled. Each listed card number is then stored as "1" under its decimal
	    // string.
	    for (int i = 1; i < 8; i++)
		getParameters().put(String.valueOf(i), "0");
	    while (iter.hasNext())
		getParameters().put(""+iter.next(), "1");
	}
    
	public void setPaymentProductionUrl(String url) {
	    // Null or empty removes the key, so the getter then returns null.
	    if (url == null || url.equals(""))
		getParameters().remove(VAR_PAYMENT_PRODUCTION_URL);
	    else
		getParameters().put(VAR_PAYMENT_PRODUCTION_URL, url);
	}
	
	public String getPaymentProductionUrl() {
		return getParameters().get(VAR_PAYMENT_PRODUCTION_URL);
	}
	
	public void setMerchantID(String merchantID) {
	    if (merchantID == null || merchantID.equals(""))
		getParameters().remove(VAR_MERCHANT_ID);
	    else
		getParameters().put(VAR_MERCHANT_ID, merchantID);
	}

	public String getMerchantID() {
		return getParameters().get(VAR_MERCHANT_ID);
	}
    
	public void setLanguage(String language) {
	    getParameters().put(VAR_LANGUAGE, language);
	}

	public String getLanguage() {
		return getParameters().get(VAR_LANGUAGE);   
	}

	public void setPublicKey(String publicKey) {	    
	    // Ignored once setPublicKeyFile has loaded a key, so a blank form value cannot erase a key
	    // read from a file.
	    if (!publicKeySet) {
		if (publicKey == null || publicKey.equals(""))
		    getParameters().remove(VAR_PUBLIC_KEY);
		else {
		    getParameters().put(VAR_PUBLIC_KEY, publicKey);
		}
	    }
	} 

    public String getPublicKey() {
        return getParameters().get(VAR_PUBLIC_KEY);
    }

	public void setPrivateKey(String privateKey) {
	    if (!privateKeySet) {
		if (privateKey == null || privateKey.equals(""))
		    getParameters().remove(VAR_PRIVATE_KEY);
		else {
		    getParameters().put(VAR_PRIVATE_KEY, privateKey);
		}
	    }
    } 

    public String getPrivateKey() { 	
        return getParameters().get(VAR_PRIVATE_KEY);
    }

    /**
     * Returns Privat Key File.
     * @return File
     */
    public File getPrivateKeyFile() {
	return null;
    }

    /**
     * Method setPrivateKeyFile.
     * @param privateKeyFile
     */
    public void setPrivateKeyFile(File privateKeyFile) {
	try {
	    if (privateKeyFile != null) {
		// The flag is set only after the file has been read, so plain-text values are still
		// accepted if reading fails.
		Reader r = new FileReader(privateKeyFile);
		// The whole file text is stored as the key string. A read error is logged and swallowed,
		// leaving the previous key and the flag unchanged.
		getParameters().put(VAR_PRIVATE_KEY, Utils.readerToString(r));
		privateKeySet = true;
	    }
	} catch (Exception e) {
	    logger.error("error uploading the private key file", e);
	}
    }

    /**
     * Returns Public Key File.
     * @return File
     */
    public File getPublicKeyFile() {
	return null;
    }

    /**
     * Method setPublicKeyFile.
     * @param publicKeyFile
     */
    public void setPublicKeyFile(File publicKeyFile) {
	try {
	    if (publicKeyFile != null) {
		Reader r = new FileReader(publicKeyFile);
		// Same as the private key: the flag is set only after a successful read, and errors are
		// logged, not thrown.
		getParameters().put(VAR_PUBLIC_KEY, Utils.readerToString(r));
		publicKeySet = true;
	    }
	} catch (Exception e) {
	    logger.error("error uploading the public key file", e);
	}
    }

    /**
     * return images which are shown next to payment button
     * e.g. Visa and Mastercard can be here. Images are placed in client pics/payment directory
     * 
     * @return TD
     */
    public TD getAdditionalLogos() {

     	// Collects the enabled logos into an insertion-ordered map of image name to URL. Entries
     	// keyed "break-n" with a null URL separate the groups, and the ParameterTool turns the
     	// whole map into images inside one centred cell.
     	String databaseName = 
			ManagerFactoryLocator.getManagerFactory().getDatabaseName();
    	
    	LinkedHashMap<String,String> logoParams = new LinkedHashMap<String,String>();    	
    	// Logo files are looked up under the client's pics/payment/ folder, based on the client
    	// URL of the current database.
    	String baseUrl = ShopEngine.getClientURL(databaseName) + "pics/payment/";
    	/* visa */
		if (getParameters().get(String.valueOf(VAR_VISA_LOGO)).equals("1")) {
		    logoParams.put(VISA_LOGO, baseUrl+VISA_LOGO);
		}
        
        /* visa electron */
        if (getParameters().get(String.valueOf(VAR_ELECTRON_LOGO)).equals("1")) {
		    logoParams.put(VISAELECTRON_LOGO, baseUrl+VISAELECTRON_LOGO);
		}

        /* mastercard */
        if (getParameters().get(String.valueOf(VAR_MASTERCARD_LOGO)).equals("1")) {
  	       logoParams.put(MASTERCARD_LOGO, baseUrl+MASTERCARD_LOGO);
        }

        /* maestro */
        if (getParameters().get(String.valueOf(VAR_MAESTRO_LOGO)).equals("1")) {
          logoParams.put(MAESTRO_LOGO, baseUrl+MAESTRO_LOGO);
        }

        /* break-1 */
	    logoParams.put("break-1", null);

	    /* diners  */
        if (getParameters().get(String.valueOf(VAR_DINERS_LOGO)).equals("1") ) {
	        logoParams.put(DINERS_LOGO, baseUrl+DINERS_LOGO);
        }
    	
        /* jcb  */
        if (getParameters().get(String.valueOf(VAR_JCB_LOGO)).equals("1") ) {
			logoParams.put(JCB_LOGO, baseUrl+JCB_LOGO);        
        }

        /* amex  */
    	if (getParameters().get(String.valueOf(VAR_AMEX_LOGO)).equals("1")) {
		    // The second break is added only when Amex is enabled, so Amex always follows it.
		    logoParams.put("break-2", null);
		    logoParams.put(AMEX_LOGO, baseUrl+AMEX_LOGO);        
        }
    	
        /* break-3 */
	    logoParams.put("break-3", null);

    	TD td = new TD().setAlign("center");    	
    	parameterTool.addAdditionalImages(logoParams, td);    	    	
    	return td;
	}
	
   /**
    * Read transaction id from req.
    * Returns transaction id from the HTTP request
    */
    public Long getTransactionId(HttpServletRequest req) {
    	try {
    		// Inverts the stamp offset: ecuno "100042" gives transaction id 42. A missing or
    		// non-numeric ecuno raises an exception, and the method returns null.
    		Long stamp = new Long(req.getParameter(VK_ECU));
    		return new Long(stamp.longValue() - 100000);
    	} catch (Exception e) {
    		return null;
    	}
	}

    public Currency[] getSupportedCurrencies() {
	    return new Currency[] {EEK};
	}

	public boolean isOnlinePayment() {
		return true;
	}

	
	public String getContentTypeEncoding() {
		return "UTF-8";
	}
	
	public String[] getSupportedLanguages() {
		return new String[]{"ee","en"};
	}

	public String convertLanguageFromPGtoBank(String lang) {
		// Maps the shop codes "ee" and "en", in any case, to the bank codes "ET" and "en". Any
		// other code falls back to the configured default language.
		if (lang.equalsIgnoreCase("ee")) {
			lang = "ET";
			return "ET";
		} else if (lang.equalsIgnoreCase("en")) {
			lang="en";
			return "en";
		}
		return getDefaultLanguage();
	}
	
	public String getDefaultLanguage() {
		// Reads the same parameter that setLanguage writes and the constructor initialises to
		// "ET".
		return getParameters().get(VAR_LANGUAGE);
	}
}
