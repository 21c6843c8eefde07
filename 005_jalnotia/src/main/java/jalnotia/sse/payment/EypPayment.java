/*
 * Builds a signed bank-link payment form for a transaction and checks the signed request the bank
 * sends back. getPaymentForm first calls sign, which has an Algorithm008KeyManager sign the
 * request fields in a fixed order using the configured private key and ISO-8859-1. It then puts
 * the same values, plus the return URL, the MAC, the charset and the language, into hidden fields
 * of a POST form. readPaymentResult chooses the signed field list by the returned VK_SERVICE (1101
 * or 1901), verifies VK_MAC with the public key and maps the outcome to a result code. Every stamp
 * is the formatted time followed by a six-character zero-padded id, built through one shared,
 * synchronized date formatter.
 */
package jalnotia.sse.payment;

import ee.hansa.banklink.asn.AsnInputStream;
import ee.hansa.banklink.asn.AsnSequence;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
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

import jalnotia.orders.Order;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * Class used to represent the SEB bank link payment solution.
 * <br><br>
 *
 * <strong>Technical Details</strong>
 * <br>
 * To start payment, the shop sends an HTTP POST request to {@link #PAYMENT_URL}.
 * <br>
 * Parameters sent to the bank:
 *
 * <pre>
 * {@link #VK_SERVICE   VK_SERVICE}
 * {@link #VK_VERSION   VK_VERSION}
 * {@link #VK_SND_ID    VK_SND_ID }
 * {@link #VK_STAMP     VK_STAMP  }
 * {@link #VK_AMOUNT    VK_AMOUNT }
 * {@link #VK_CURR      VK_CURR   }
 * {@link #VK_ACC       VK_ACC}
 * {@link #VK_NAME      VK_NAME}
 * {@link #VK_REF       VK_REF}
 * {@link #VK_MSG       VK_MSG}
 * {@link #VK_RETURN    VK_RETURN}
 * {@link #VK_MAC       VK_MAC}
 * {@link #VK_CHARSET   VK_CHARSET}
 * {@link #VK_LANG      VK_LANG}
 * </pre>
 *
 * VK_MAC of the request is calculated from
 * (VK_SERVICE+
 * VK_VERSION+
 * VK_SND_ID+
 * VK_STAMP+
 * VK_AMOUNT+
 * VK_CURR+
 * VK_ACC+
 * VK_NAME+
 * VK_REF+
 * VK_MSG)
 * <br><br>
 *
 * VK_STAMP is built from the transaction time (yyyyMMddHHmmss) followed by the
 * transaction id padded to 6 digits.
 * <br><br>
 *
 * The bank's response with service 1101 (payment successful) is verified against
 * (VK_SERVICE+
 * VK_VERSION+
 * VK_SND_ID+
 * VK_REC_ID+
 * VK_STAMP+
 * VK_T_NO+
 * VK_AMOUNT+
 * VK_CURR+
 * VK_REC_ACC+
 * VK_REC_NAME+
 * VK_SND_ACC+
 * VK_SND_NAME+
 * VK_REF+
 * VK_MSG+
 * VK_T_DATE)
 * <br><br>
 *
 * The bank's response with service 1901 (payment cancelled) is verified against
 * (VK_SERVICE+
 * VK_VERSION+
 * VK_SND_ID+
 * VK_REC_ID+
 * VK_STAMP+
 * VK_REF+
 * VK_MSG)
 */
public class EypPayment extends Payment {

    private static Logger logger = Logger.getLogger(EypPayment.class);
    /**
     * Used as the signing and verifying charset, as the fallback when the request has no encoding,
     * as the form's accept-charset and as the VK_CHARSET value.
     */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";
    
	//Constants for PAYMENT URL
    public static final String paymentId = "eyp";
    public static final String TEST_PAYMENT_URL = "https://www.seb.ee/cgi-bin/dv.sh/un3min.r";
    public static final String PAYMENT_URL = "https://www.seb.ee/cgi-bin/unet3.sh/un3min.r";
    public static final String PAYMENT_BUTTON = "un_88x31.gif";


    public static final String VK_SERVICE 	= "VK_SERVICE";  //  "1001" for payment
    public static final String VK_VERSION 	= "VK_VERSION";
    public static final String VK_SND_ID 	= "VK_SND_ID";  // Shop account ID, test = testvpos
    public static final String VK_STAMP 	= "VK_STAMP";  // transaction number, unique
    public static final String VK_AMOUNT 	= "VK_AMOUNT";  // payment sum
    public static final String VK_CURR 		= "VK_CURR";  // currency
    public static final String VK_ACC 		= "VK_ACC";  // from param
    public static final String VK_NAME 		= "VK_NAME";  // from param
    public static final String VK_REF 		= "VK_REF";  // reference number
    public static final String VK_MSG 		= "VK_MSG";  // message to payer
    public static final String VK_MAC 		= "VK_MAC";  // security hash code
    public static final String VK_RETURN 	= "VK_RETURN";  // handler URL
    public static final String VK_CANCEL 	= "VK_CANCEL";
    public static final String VK_LANG 		= "VK_LANG";

    public static final String VK_REC_ID 	= "VK_REC_ID";

    public static final String VK_T_NO 		= "VK_T_NO";
    public static final String VK_REC_ACC 	= "VK_REC_ACC";
    public static final String VK_REC_NAME 	= "VK_REC_NAME";
    public static final String VK_SND_ACC 	= "VK_SND_ACC";
    public static final String VK_SND_NAME 	= "VK_SND_NAME";
    public static final String VK_T_DATE 	= "VK_T_DATE";
    public static final String VK_CHARSET 	= "VK_CHARSET";

	public static final String SERVICE_1001 = "1001";
    public static final String SERVICE_1002 = "1002";
    /**
     * Sent as VK_VERSION and signed as the second field.
     */
    public static final String MAC_ALGORITHM = "008";
    /**
     * Service codes the bank returns: 1901 for a cancelled payment, 1101 for a successful one.
     */
    private static final String CANCEL      = "1901";
    private static final String SUCCESS     = "1101";

    /**
     * SimpleDateFormat is not thread-safe and this instance is static and shared by all instances,
     * so formatDate locks on it while formatting.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Every stamp in this class (getStamp, formatTimeStamp, formatStamp) gets its 14-digit time
     * part here.
     */
    private static String formatDate(Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }



    public EypPayment() {
    }

    /**
     * Seeds the inherited parameter map read later by sign, getPaymentForm and getDefaultLanguage:
     * language EST, sender id, account and account name. The no-arg constructor sets none of
     * these.
     */
    public EypPayment(VatCategory vatCategory) {
        super("SEB Eesti ï¿½hispank", "SEB Eesti ï¿½hispank", vatCategory);
        HashMap<String, String> param = new HashMap<String, String>();

        param.put(VK_LANG, "EST");
        param.put(VK_SND_ID, "testvpos");        //TODO: provide here valid values !!
        param.put(VK_ACC, "10002050618003");  	 //TODO: provide here valid values !!
        param.put(VK_NAME, "Keegi");       	 	 //TODO: provide here valid values !!

        super.setParameters(param);
    }

    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Stores nothing and only logs a warning when the value differs from the fixed id; a null
     * argument throws NullPointerException.
     */
    public void setPaymentId( String paymentId ) {
        if ( !paymentId.equals( getPaymentId() ) ) {
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with "+ getPaymentId();
            logger.warn( msg );
        }
    }

    public String getButton() {
        return PAYMENT_BUTTON;
    }

    public String getDefaultName() {
        return "SEB Eesti ï¿½hispank";
    }

    public String getType() {
        return "EST";
    }

    
    /**
     * Gives 14 time digits plus six id characters, 20 characters in all. sign and getPaymentForm
     * each call it, so both see the same stamp for the same transaction.
     */
    public String getStamp(PaymentTransaction transaction) {
        return formatDate(transaction.getTime()) + 
            Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }
    
    
    /**
     * Returns an empty string rather than null when VK_REF is absent.
     */
    public String readReferenceNumber(HttpServletRequest req) {
        if (req.getParameter(VK_REF) != null) {
            return req.getParameter(VK_REF);
        }
        return ("");
    }

    /**
     * Returns an empty string rather than null when VK_STAMP is absent.
     */
    public String readStamp(HttpServletRequest req) {
        if (req.getParameter(VK_STAMP) != null) {
            return req.getParameter(VK_STAMP);
        }
        return ("");
    }

    /**
     * Same layout as getStamp, but the padded id comes from the order instead of the transaction.
     */
    public String formatTimeStamp(Date timeStamp, Order order) {
        return formatDate(timeStamp)
                + Utils.toFixedLengthString(order.getId().toString(), 6, '0', false);
    }

     
    
     /**
      * The values are added in the order the bank concatenates them for the request MAC, so the
      * order matters. Each value must equal the one getPaymentForm puts in the form, or the bank's
      * MAC check fails. An amount of 12.5 is formatted as 12.50 with a dot separator.
      */
     String sign(PaymentTransaction transaction) throws Exception {
        DecimalFormat df = getDecimalFormat("0.00", '.');
        Map<String, String> parameters = getParameters();
        KeyManager manager = new Algorithm008KeyManager(getPrivateKey(), getPublicKey(), null, DEFAULT_CHARSET);
        PrivateKey privateKey = manager.getPrivateKey();
        Vector<String> vector = new Vector<String>();
        vector.add(SERVICE_1001); //VK_SERVICE
        vector.add(MAC_ALGORITHM); //VK_VERSION
        vector.add(parameters.get(VK_SND_ID)); //VK_SND_ID
        vector.add(getStamp(transaction)); //VK_STAMP
        vector.add(df.format(transaction.getTotalCost())); //VK_AMOUNT
        vector.add(transaction.getCurrencyCode()); //VK_CURR
        vector.add(parameters.get(VK_ACC)); //VK_REC_ACC
        vector.add(parameters.get(VK_NAME)); //VK_REC_NAME
        vector.add(transaction.getReference()); //VK_REF
        vector.add(""); //VK_MSG
        // The manager reads the enumeration in insertion order, the same order as the adds above.
        Enumeration params = vector.elements();
        return manager.sign(privateKey, params);
    }
     
     
    /**
     * Signs first, so a signing failure produces no form at all. The field values are then rebuilt
     * from the same sources sign used.
     */
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
        Map<String, String> parameters = getParameters();
        String signature = "";
        DecimalFormat df = getDecimalFormat("0.00", '.');

        try {
            // Any signing error is logged and rethrown as PaymentException.
            signature = sign(transaction);
        } catch (Exception e) {
            logger.error("Failed to sign the payment form.", e);
            throw new PaymentException(e);
        }

        // Fills in the language from the VK_LANG parameter when it is unset. This changes the
        // transaction itself, not only the form.
        if (transaction.getLanguage() == null) {
        	transaction.setLanguage(getDefaultLanguage());
        }

        HashMap<String, String> formParams = new HashMap<String, String>();
        
        // Same value as SERVICE_1001, the service code sign puts first.
        formParams.put(VK_SERVICE, "1001");
        formParams.put(VK_VERSION, MAC_ALGORITHM);
        formParams.put(VK_SND_ID, parameters.get(VK_SND_ID));
        formParams.put(VK_STAMP, getStamp(transaction));
        formParams.put(VK_AMOUNT, df.format(transaction.getTotalCost()));
        formParams.put(VK_CURR, transaction.getCurrencyCode());
        formParams.put(VK_ACC, parameters.get(VK_ACC));
        formParams.put(VK_NAME, parameters.get(VK_NAME));
        formParams.put(VK_REF, transaction.getReference());
        formParams.put(VK_MSG, "");
        // returnURL is an inherited field; it is sent but is not part of the signed string.
        formParams.put(VK_RETURN, returnURL);
        formParams.put(VK_MAC, signature);
        formParams.put(VK_CHARSET, DEFAULT_CHARSET);
 
        formParams.put(VK_LANG, transaction.getLanguage());

        // Target _top makes the bank page replace the whole browser window, even when the shop is
        // shown inside a frame.
        Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded") 
            .setAcceptCharset(DEFAULT_CHARSET) 
            .setName("paymentform") 
            .setTarget("_top");


        
        // Each map entry becomes one hidden input, so the order of the puts above does not matter
        // here.
        parameterTool.addHiddenFields( formParams, form );
        
        return form;
    }

    
    
    
    
    /**
     * Returns FAILED_RETURN_MAC for a missing or wrong MAC and for any exception. Otherwise it
     * returns ORDER_ACCEPTED for 1101, ORDER_CANCELLED for 1901 and ORDER_FAILED in the remaining
     * case.
     */
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {
        // A request without VK_SERVICE is treated as a cancellation, so the shorter cancel field
        // list is used.
        String service = CANCEL;
    	boolean correctMac = false;
 
        try {
        	if(req.getParameter(VK_SERVICE) != null) //If it is null then this is something fishy
        		service = req.getParameter(VK_SERVICE);
            
             
    		KeyManager manager = new Algorithm008KeyManager(getPrivateKey(), getPublicKey(), null, DEFAULT_CHARSET);
    		PublicKey publicKey = null;
    		// An InvalidKeySpecException is recorded as a warning history item on the transaction
    		// instead of stopping this method.
    		try {
                publicKey = manager.getPublicKey();
            } catch(InvalidKeySpecException ikse){                    
            	transaction.addHistoryItem(new TransactionHistoryItem(
            			TransactionHistoryItem.Type.WARNING,
            			"Payment could not be completed completely because the format of public key that you put for this payment is invalid. Please confirm that it is indeed Public Key and not certificate and please check that there is no white spaces before -----BEGIN PUBLIC KEY----- line."));
            }
    		
            String passedInSignature = req.getParameter(VK_MAC); 
            // Without VK_MAC nothing can be verified, so the method returns before reading the
            // other fields.
            if (passedInSignature == null) { 
            	return FAILED_RETURN_MAC; 
            }
            Enumeration params = null; 
            String encoding = req.getCharacterEncoding();
            // The encoding is used to read the signed request values; the servlet container's
            // value wins when it has one.
            if ( encoding == null ) {
                encoding = DEFAULT_CHARSET;
            }
            // The signed parameters depend on the returned service
            if(service.equals(SUCCESS))
            	params = parameterTool.getParameterValues(req, SUCCESS_SIGNATURE_PARAMETERS, encoding);
            if(service.equals(CANCEL))
            	params = parameterTool.getParameterValues(req, CANCEL_SIGNATURE_PARAMETERS, encoding);

            // Checks the signature over the values read from the request in the order of the
            // chosen field array.
            correctMac = manager.verify(publicKey, params, passedInSignature);

            if (!correctMac) {
            	return FAILED_RETURN_MAC;
            }
            
            // Reached only after the MAC check passes.
            if(service.equals(SUCCESS))
            	return ORDER_ACCEPTED;
            if(service.equals(CANCEL))
            	return ORDER_CANCELLED;

        } catch(Exception e) {
        	// Any exception, including a failed verification step, is logged with the transaction
        	// id and reported as FAILED_RETURN_MAC.
        	logger.error("Failed reading payment process result code for transaction: ["+transaction.getId()+"]",e );
            return FAILED_RETURN_MAC;
        }
		
		// Reached only when the MAC check passes and the service is neither 1101 nor 1901.
		return ORDER_FAILED;
    }

    /**
     * getParameterValues reads these in array order, so reordering them changes the string that is
     * verified.
     */
    static final String[] SUCCESS_SIGNATURE_PARAMETERS = {
        VK_SERVICE,
        VK_VERSION,
        VK_SND_ID,
        VK_REC_ID,
        VK_STAMP,
        VK_T_NO,
        VK_AMOUNT,
        VK_CURR,
        VK_REC_ACC,
        VK_REC_NAME,
        VK_SND_ACC,
        VK_SND_NAME,
        VK_REF,
        VK_MSG,
        VK_T_DATE
    };

    static final String[] CANCEL_SIGNATURE_PARAMETERS = {
    	VK_SERVICE,
        VK_VERSION,
        VK_SND_ID,
        VK_REC_ID,
        VK_STAMP,
        VK_REF,
        VK_MSG
    };

    /**
     * The overrides add no hash key and give a null separator. This class uses the tool only to
     * add hidden fields and to read request values.
     */
    private ParameterTool parameterTool = new ParameterTool() {
        public void addHashKey(List hashParameters) {
        }

        @Override
        public String getHashSeparator( boolean isLast ) {
            return null;
        }
    };

 

    /**
     * Like getStamp, but with a caller-supplied time instead of the transaction's own time.
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
    	return formatDate(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    
    /**
     * @return no additional logos or symbols 
     */
    public TD getAdditionalLogos() {
        return null;
    }

    /**
     * EYP payment does not support returning its transaction id
     */
    public Long getTransactionId(HttpServletRequest req) {
        return null;
    }

    public Currency[] getSupportedCurrencies() {
        // EEK is a constant inherited from the parent class and is the only currency offered.
        return new Currency[] { EEK };
    }

    @Override
    public boolean isOnlinePayment() {
        return true;
    }

    /**
     * Returns true only when the key text, with its dash-prefixed lines removed and MIME Base64
     * decoded, parses as an ASN.1 sequence. Any failure returns false, including a decode error or
     * a first element that is not a sequence.
     */
    public static boolean checkKey(String privateKey) {
        boolean login = true;
        try{
            byte[] keyData = readKeyString(privateKey);
            byte[] decodedKey = Base64.getMimeDecoder().decode(new String(keyData));
            AsnInputStream is = new AsnInputStream(decodedKey);
            AsnSequence seq = (AsnSequence) is.read();

        }catch(Exception e){
           
            login = false;
        }
        return login;
    }

    // Read base 64 encoded data (stripping lines starting with '-')
    public static byte[] readKeyString(String keyString) throws Exception {
        try {
            // Each kept line is rejoined with a newline, which the MIME decoder ignores. The bytes
            // use the platform default charset.
            BufferedReader breader = new BufferedReader(
                new StringReader(keyString)
            );
            String line = breader.readLine();
            String full = "";
            while (line != null) {
                // Header and footer lines such as -----BEGIN PUBLIC KEY----- start with a dash and
                // are dropped.
                if (!line.startsWith("-")) {
                    full += line+"\n";
                }
                line = breader.readLine();
            }
            breader.close ();
            return full.getBytes();
        } catch (Exception ex) {
            throw new Exception("Can not read key data.", ex);
        }
    }
    
    
    public String getContentTypeEncoding(){
        return "UTF-8";
    }
    
    
	public String[] getSupportedLanguages() {
        // Language codes this class accepts; convertLanguageFromPGtoBank maps them to the bank's
        // codes.
        return new String[] { "ee", "en" };
	}

	
	/**
	 * Matching ignores case, so EN maps to ENG. An unknown code falls back to the VK_LANG
	 * parameter, and a null argument throws NullPointerException.
	 */
	public String convertLanguageFromPGtoBank( String lang ) {
        if (lang.equalsIgnoreCase("ee"))
    		return "EST";
        if (lang.equalsIgnoreCase("en"))
        	return "ENG";
    	return getDefaultLanguage();
	}
	
    
    public String getDefaultLanguage() {
        // Returns EST when the instance came from the VatCategory constructor. With no VK_LANG
        // entry in the parameters it returns null.
        return getParameters().get(VK_LANG);
    }	
}
