/*
 * Implements a bank-link payment in which the shop signs its request and the bank's reply carries
 * a MAC that is verified here. getPaymentForm calls sign to compute VK_MAC over the request values
 * in a fixed order with the configured private key, then posts those same values as hidden fields.
 * readPaymentResult chooses the reply's field list from VK_SERVICE, verifies VK_MAC with the
 * configured public key and maps the service code to an ORDER_* result. Settings such as VK_SND_ID
 * and VK_LANG are read from the inherited parameter map.
 */
package jalnotia.sse.payment;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

public class CreditBankPayment extends Payment
{
    private static Logger logger = Logger.getLogger(CreditBankPayment.class);

    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    public static final String paymentId = "creditbank";
    public static final String PAYMENT_URL = "https://i-pank.krediidipank.ee/teller/maksa";
    public static final String TEST_PAYMENT_URL = "https://secure.krediidipank.ee/teller/maksa";
    public static final String PAYMENT_BUTTON = "kr-i-pank.gif";

    public static final String VK_SERVICE = "VK_SERVICE";
	public static final String VK_VERSION = "VK_VERSION";
	public static final String VK_SND_ID = "VK_SND_ID";
	public static final String VK_STAMP = "VK_STAMP";
	public static final String VK_AMOUNT = "VK_AMOUNT";
	public static final String VK_CURR = "VK_CURR";
	public static final String VK_ACC = "VK_ACC";
	public static final String VK_NAME = "VK_NAME";
	public static final String VK_REF = "VK_REF";
	public static final String VK_MSG = "VK_MSG";
	public static final String VK_MAC = "VK_MAC";
	public static final String VK_RETURN = "VK_RETURN";
	public static final String VK_CANCEL = "VK_CANCEL";
	public static final String VK_LANG = "VK_LANG";
	public static final String VK_REC_ID = "VK_REC_ID";
	public static final String VK_T_NO = "VK_T_NO";
	public static final String VK_REC_ACC = "VK_REC_ACC";
	public static final String VK_REC_NAME = "VK_REC_NAME";
	public static final String VK_SND_ACC = "VK_SND_ACC";
	public static final String VK_SND_NAME = "VK_SND_NAME";
	public static final String VK_T_DATE = "VK_T_DATE";

	public static final String SERVICE_1001 = "1001";
	public static final String SERVICE_1002 = "1002";

	public static final String MAC_ALGORITHM = "008"; //always "008"

	private static final String CANCEL = "1901"; //Cancel from Krediidipank
	private static final String SUCCESS = "1101"; //Success from Krediidipank

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * The array order is the order in which reply values are fed to verify: 15 fields for a
	 * success reply (1101) and 7 for a cancel reply (1901).
	 */
	static final String[] SUCCESS_SIGNATURE_PARAMETERS = { VK_SERVICE, VK_VERSION, VK_SND_ID, VK_REC_ID, VK_STAMP, VK_T_NO, VK_AMOUNT, VK_CURR, VK_REC_ACC, VK_REC_NAME, VK_SND_ACC, VK_SND_NAME, VK_REF, VK_MSG, VK_T_DATE};
	static final String[] CANCEL_SIGNATURE_PARAMETERS = { VK_SERVICE, VK_VERSION, VK_SND_ID, VK_REC_ID, VK_STAMP, VK_REF, VK_MSG};

    
    
    /**
     * The hash hooks are overridden to do nothing. The tool is used only to add hidden fields and
     * to read reply values.
     */
    private ParameterTool parameterTool = new ParameterTool(){

        public void addHashKey(List hashParameters){
            ;
        }
        
        public String getHashSeparator(boolean isLast){
            return null;
        }
    };

    public CreditBankPayment(){

    }

	/**
	 * Replaces the parameter map with a new one holding only VK_LANG=EST, so getDefaultLanguage
	 * initially returns EST.
	 */
	public CreditBankPayment(VatCategory vatCategory){
        super("Krediidipank","Krediidipank",vatCategory);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(VK_LANG,"EST");
        super.setParameters(param);
    }
	
    public String getPaymentId(){
        return paymentId;
    }
    
    /**
     * Only logs a mismatch; nothing is stored, because getPaymentId always returns the constant.
     */
    public void setPaymentId(String paymentId){
        if(!paymentId.equals(getPaymentId())){
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }
    
	public String getButton(){
	    return PAYMENT_BUTTON;
	}
	
	public String getDefaultName(){
	    return "Krediidipank";
	}
	
	public String getType(){
	    return "EST";
	}

	/**
	 * Builds 14 digits of yyyyMMddHHmmss from the transaction's stored time, followed by the id
	 * passed through Utils.toFixedLengthString with length 6 and fill '0'. Since it depends only
	 * on transaction data, the calls from sign and getPaymentForm yield the same stamp.
	 */
	public String getStamp(PaymentTransaction transaction){	    
	    return new SimpleDateFormat("yyyyMMddHHmmss").format(transaction.getTime()) +  Utils.toFixedLengthString(transaction.getId().toString(),6,'0',false);
	}

	/**
	 * Returns an empty string rather than null when the reply has no VK_REF; readStamp does the
	 * same for VK_STAMP.
	 */
	public String readReferenceNumber(HttpServletRequest req){
	    if(req.getParameter(VK_REF)!=null){
	        return req.getParameter(VK_REF);
	    }else{
	        return "";
	    }
	}
	
	public String readStamp(HttpServletRequest req){
	    if(req.getParameter(VK_STAMP)!=null){
	        return req.getParameter(VK_STAMP);
	    }else{
	        return "";
	    }
	}

	/**
	 * Signs, in order: service 1002, version 008, VK_SND_ID, stamp, amount, currency, reference
	 * and an empty message. Each value repeats a hidden field set in getPaymentForm, so the MAC
	 * covers exactly what is posted. Keys are passed to Algorithm008KeyManager with ISO-8859-1 as
	 * the charset.
	 */
	String sign(PaymentTransaction transaction) throws Exception
	{
        Map<String, String> parameters = getParameters();              

		KeyManager manager = new Algorithm008KeyManager(getPrivateKey(),
                getPublicKey(),
                null,
                DEFAULT_CHARSET);
        PrivateKey privateKey = manager.getPrivateKey();

        // Two decimals with a dot separator, for example 12.5 becomes 12.50, the same format used
        // for VK_AMOUNT.
        DecimalFormat df = getDecimalFormat("0.00", '.');

		// The order of the vector is important
    	Vector<String> vector = new Vector<String>();
    	vector.add(SERVICE_1002);
        vector.add(MAC_ALGORITHM);
    	vector.add(parameters.get(VK_SND_ID));
    	vector.add(getStamp(transaction));
    	vector.add(df.format(transaction.getTotalCost()));
    	vector.add(transaction.getCurrencyCode());
    	vector.add(transaction.getReference());
    	vector.add("");
    	
        Enumeration params = vector.elements();

		return manager.sign(privateKey,params);
	}

	/**
	 * Signing happens first; any failure is logged and wrapped in PaymentException, so no form is
	 * returned without a MAC.
	 */
	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException{

	    Map<String, String> parameters = getParameters(); 
		String signature = "";
		DecimalFormat df = getDecimalFormat("0.00", '.');
		
		try{
			signature = sign(transaction);
		}catch(Exception e){
            logger.error("Failed to sign the payment form.",e);
			throw new PaymentException(e);
		}
		
		// set the default language for the transaction if the language is not set
		if (transaction.getLanguage() == null)
			transaction.setLanguage(getDefaultLanguage());

        HashMap<String, String> formParams = new HashMap<String, String>();
    	formParams.put(VK_SERVICE,SERVICE_1002);
        formParams.put(VK_VERSION,MAC_ALGORITHM);
        formParams.put(VK_SND_ID,parameters.get(VK_SND_ID));
        formParams.put(VK_STAMP,getStamp(transaction));
        formParams.put(VK_AMOUNT,df.format(transaction.getTotalCost()));
        formParams.put(VK_CURR,transaction.getCurrencyCode());
        formParams.put(VK_REF, transaction.getReference());
        formParams.put(VK_MSG,"");
        formParams.put(VK_RETURN,returnURL);
        formParams.put(VK_MAC,signature);
        formParams.put(VK_LANG,transaction.getLanguage());

        // The accepted charset is ISO-8859-1, the same charset handed to the key manager for
        // signing.
        Form form = new Form(
                providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded")
                .setAcceptCharset(DEFAULT_CHARSET)
                .setName("paymentform").setTarget("_top");

        parameterTool.addHiddenFields(formParams, form);
       
	    return form;
	}

	/**
	 * A missing VK_MAC or a MAC that fails verification gives FAILED_RETURN_MAC. A verified 1101
	 * gives ORDER_ACCEPTED, a verified 1901 gives ORDER_CANCELLED, and any other verified code
	 * gives ORDER_FAILED. Any exception inside, including from verification, is logged and also
	 * yields FAILED_RETURN_MAC.
	 */
	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException{
		
		// A reply without VK_SERVICE is treated as a cancel, so its MAC is checked against the
		// cancel field list.
		String service = CANCEL;
		boolean correctMac = false;

		try{
		    if(req.getParameter(VK_SERVICE)!=null)
		        service = req.getParameter(VK_SERVICE);

            KeyManager manager = new Algorithm008KeyManager(getPrivateKey(),
                    getPublicKey(),
                    null,
    				DEFAULT_CHARSET);

            PublicKey publicKey = null;

            // A public key that cannot be parsed is recorded as a warning in the transaction
            // history; publicKey stays null and verification still runs with it.
            try{
                publicKey = manager.getPublicKey();
            }catch (InvalidKeySpecException ikse){
                transaction.addHistoryItem(new TransactionHistoryItem(TransactionHistoryItem.Type.WARNING,
                                "Payment could not be completed completely because the format of public key that you put " +
                                "for this payment is invalid. Please confirm that it is indeed Public Key and not certificate " +
                                "and please check that there is no white spaces before -----BEGIN PUBLIC KEY----- line."));
            }
            
			String passedInSignature = req.getParameter(VK_MAC);
			
			if (passedInSignature == null){
				return FAILED_RETURN_MAC;
			}
			
			Enumeration params = null;
			
	        // extract the received parameters from the request value
			String encoding = req.getCharacterEncoding();
			
			if(encoding == null)
				encoding = DEFAULT_CHARSET;
			
			// For a service code other than 1101 or 1901, params stays null when passed to verify.
			if(service.equals(SUCCESS))
				params = parameterTool.getParameterValues(req, SUCCESS_SIGNATURE_PARAMETERS, encoding);
			
			if(service.equals(CANCEL))
				params = parameterTool.getParameterValues(req, CANCEL_SIGNATURE_PARAMETERS, encoding);
			
			correctMac = manager.verify(publicKey, params, passedInSignature);
			
			if (! correctMac){
                return FAILED_RETURN_MAC;
			}

			if(service.equals(SUCCESS)){
                return ORDER_ACCEPTED; //SUCCESS
			}
			
			if(service.equals(CANCEL)) { 
                return ORDER_CANCELLED; //CANCEL
			}

	        return ORDER_FAILED; //ERROR
			
		}catch (Exception e){//catch-all
			logger.error("Failed reading payment process result code for transaction: [" + transaction.getId() + "]",e);
			return FAILED_RETURN_MAC; //FAILED
		}

	}

	/**
	 * Same format as getStamp, but uses the caller's timestamp instead of the transaction time.
	 */
	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(timeStamp) +  Utils.toFixedLengthString(transaction.getId().toString(),6,'0',false);
    }

    public TD getAdditionalLogos(){
        return null;
    }

    public Long getTransactionId(HttpServletRequest req){
        return null;
    }

    public Currency[] getSupportedCurrencies(){
        return new Currency[]{EEK};
    }

    public boolean isOnlinePayment(){
        return true;
    }

    public String getContentTypeEncoding(){
        return "UTF-8";
    }

    public String[] getSupportedLanguages(){
        return new String[]{"ee", "en", "ru"};
    }

    /**
     * Maps ee, en and ru, in any case, to EST, ENG and RUS; any other code returns the configured
     * VK_LANG default. A null argument throws NullPointerException.
     */
    public String convertLanguageFromPGtoBank(String lang){
        if (lang.equalsIgnoreCase("ee")){
            lang = "EST";
            return lang;
        }
        if (lang.equalsIgnoreCase("en")){
            lang = "ENG";
            return lang;
        }
        if (lang.equalsIgnoreCase("ru")){
            lang = "RUS";
            return lang;
        }else{
            return getDefaultLanguage();
        }
    }

    /**
     * Reads VK_LANG from the parameter map; getPaymentForm falls back to it when the transaction
     * has no language.
     */
    public String getDefaultLanguage(){
        return getParameters().get(VK_LANG);
    }
  
}
