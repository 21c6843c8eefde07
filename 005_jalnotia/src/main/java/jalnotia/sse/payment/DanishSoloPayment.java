/*
 * Builds the signed HTML payment form for a bank's Solo interface, reads the browser's return from
 * that form, and checks a payment's state in one of two ways: a server-side POST that returns XML,
 * or a form the browser posts. Merchant settings live in the inherited parameter map, which the
 * constructor seeds and the getters and setters read and write: receiver id, account and name,
 * language, key version, date mode and check key. Every outgoing request gets a MAC from
 * parameterTool over a fixed list of field names plus the check key, and incoming returns are
 * compared against a recomputed MAC. The bank identifies a transaction by a stamp made of time
 * plus transaction id, while checks carry a separate timestamp drawn from a static counter shared
 * by all instances.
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

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.xml.binding.ListObjectSink;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;
import jalnotia.xml.binding.mapping.MappingLoader;

/**
 * Representation for the danish solo interface for making new payments. 
 */
public class DanishSoloPayment extends Payment implements FormCheckablePayment {

    /**
     * Timestamp format used in checking payments.
     */
    private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
        
    private static Logger logger = Logger.getLogger(DanishSoloPayment.class);
    
    /* ************************************** Final member variables **************************************/
    
    public static final String paymentId = "dksolo";
	
    /**
     * PAYMENT_URL is the target of getPaymentForm, and CHECK_URL serves both checkPayment and
     * getCheckForm; each passes through the inherited providerUrl before use.
     */
    public static final String PAYMENT_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM01";
    public static final String CHECK_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM10";
    public static final String CREDIT_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM09";
    public static final String PAYMENT_BUTTON = "nordea_logo_100x22.gif";
    public static final String PAYMENT_VERSION = "0002";
    public static final String PAYMENT_ALG = "01";
    
    /*********************** Payment parameter names **********************/
    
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
    public static final String SOLOPMT_MAC = "SOLOPMT_MAC";
    public static final String SOLOPMT_CONFIRM = "SOLOPMT_CONFIRM";
    public static final String SOLOPMT_KEYVERS = "SOLOPMT_KEYVERS";
    public static final String SOLOPMT_CUR = "SOLOPMT_CUR";
    public static final String CHECK_KEY = "CHECK_KEY";
    public static final String PAYMENT_DAY = "PAYMENT_DAY";

    /**
     * The browser return uses these hyphenated names, unlike the underscore names sent in the
     * form; readStamp, readReferenceNumber and readPaymentResult read them.
     */
    public static final String SOLOPMT_RETURN_VERSION = "SOLOPMT-RETURN-VERSION";
    public static final String SOLOPMT_RETURN_STAMP = "SOLOPMT-RETURN-STAMP";
    public static final String SOLOPMT_RETURN_REF = "SOLOPMT-RETURN-REF";
    public static final String SOLOPMT_RETURN_PAID = "SOLOPMT-RETURN-PAID";
    public static final String SOLOPMT_RETURN_MAC = "SOLOPMT-RETURN-MAC";
    
    /*********************** Payment check parameter names **********************/
    
    public static final String SOLOPMT_TIMESTMP = "SOLOPMT_TIMESTMP";
    public static final String SOLOPMT_RESPTYPE = "SOLOPMT_RESPTYPE";
    public static final String SOLOPMT_RESPDATA = "SOLOPMT_RESPDATA";    
    public static final String SOLOPMT_RESPDETL = "SOLOPMT_RESPDETL";
    public static final String SOLOPMT_ALG = "SOLOPMT_ALG";
    
    /*********************** Payment check parameter names (returned by bank) **********************/
    
    public static final String SOLOPMT_RESPCODE = "SOLOPMT_RESPCODE";
            
    public static final String SOLOPMT_STATUS = "SOLOPMT_STATUS";

    public static final String SOLOPMT_PAID = "SOLOPMT_PAID";
    
    /* ************************************** Transient member variables **************************************/
    
    /**
     * The check index that is used to generate the values of check's SOLOPMT_TIMESTMP. 
     */
    private static int checkCounter = 0;

    /*********************** MAC parameters **********************/
    
    private static final String[] PAYMENT_FORM_MAC_PARAMETERS = new String[]{SOLOPMT_VERSION, SOLOPMT_STAMP, SOLOPMT_RCV_ID, SOLOPMT_AMOUNT, SOLOPMT_REF, SOLOPMT_DATE, SOLOPMT_CUR};
    /**
     * readPaymentResult recomputes a MAC from the request values of these fields and compares it
     * with SOLOPMT-RETURN-MAC.
     */
    static final String[] PAYMENT_RETURN_MAC_PARAMETERS = new String[]{SOLOPMT_RETURN_VERSION, SOLOPMT_RETURN_STAMP, SOLOPMT_RETURN_REF, SOLOPMT_RETURN_PAID};
    /**
     * Shared by checkPayment and getCheckForm, so a field added here affects the MAC of both kinds
     * of check request.
     */
    static final String[] PAYMENT_CHECK_MAC_PARAMETERS = new String[]{
    	SOLOPMT_VERSION,
    	SOLOPMT_TIMESTMP,
    	SOLOPMT_RCV_ID,
    	SOLOPMT_LANGUAGE,
    	SOLOPMT_RESPTYPE,
    	SOLOPMT_RESPDATA,
    	SOLOPMT_RESPDETL,
    	SOLOPMT_STAMP, 
    	SOLOPMT_REF,
    	SOLOPMT_KEYVERS,
    	SOLOPMT_ALG
    };
    static final String[] CHECK_RETURN_MAC_PARAMETERS = new String[]{
    	SOLOPMT_VERSION,
    	SOLOPMT_TIMESTMP,
    	SOLOPMT_RCV_ID,
    	SOLOPMT_RESPCODE,
    	SOLOPMT_STAMP, 
    	SOLOPMT_RCV_ACCOUNT,
    	SOLOPMT_REF,
    	SOLOPMT_DATE,
    	SOLOPMT_AMOUNT,
    	SOLOPMT_CUR,
    	SOLOPMT_PAID,
    	SOLOPMT_STATUS,
    	SOLOPMT_KEYVERS,
    	SOLOPMT_ALG
    };

    
    /* ************************************** Member methods **************************************/

    
    /**
     * Default constructor. 
     */
    public DanishSoloPayment() {
    }
    
    /**
     * Constructor, which creates a new Solo payment instance with the VAT category indicated as 
     * a parameter. Furthermore sets default parameters.
     * 
     * @param vatCategory The VAT category of the Solo payment instance. 
     */
    public DanishSoloPayment(VatCategory vatCategory) {
        // Besides the name and VAT category, this passes null as the second argument to the base
        // constructor.
        super("Nordea Denmark", null, vatCategory);
        HashMap<String, String> param = new HashMap<String, String>();
        // Seeds the parameter map with defaults; each value can be replaced through the matching
        // setter, and setParameters installs the whole map at once.
        param.put(CHECK_KEY, "12345678901234567890123456789012");
        param.put(SOLOPMT_DATE, "EXPRESS");
        param.put(SOLOPMT_KEYVERS, "0001");
        param.put(SOLOPMT_LANGUAGE, "5");
        param.put(SOLOPMT_RCV_ACCOUNT, "20001122334455");
        param.put(SOLOPMT_RCV_ID, "9876543211");
        param.put(SOLOPMT_RCV_NAME, "Nordea merchant");
        super.setParameters(param);
    }

    @Override
    public String getPaymentId() {
        return this.paymentId;
    }

    @Override
    public void setPaymentId(String paymentId) {
        // Never changes the id, which is the constant paymentId; a mismatch is only logged. A null
        // argument throws NullPointerException from equals.
        if (!paymentId.equals(getPaymentId())) {
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }

    /* ************************************** Utility classes **************************************/

    /**
     * Parameter tool used to hash payment and check parameters. 
     */
    private ParameterTool parameterTool = new ParameterTool() {
    	// Returns the same '&' whatever isLast is, so the last hashed value gets the same
    	// separator as the others.
    	@Override
    	public String getHashSeparator(boolean isLast) {
    		return "&";
    	}
    	// The check key enters the hash through this hook, so calling setCHECK_KEY changes every
    	// MAC computed afterwards, both outgoing ones and ones recomputed from a return.
    	@Override
    	public void addHashKey(List hashParameters) {
    		hashParameters.add(getCHECK_KEY());
    	}
    };
    
    @Override
    public String getButton() {
        return PAYMENT_BUTTON;
    }

    @Override
    public String getDefaultName() {
        return "Nordea Denmark";
    }

    @Override
    public String getType() {
        return "DNK";
    }

    @Override
    public String readReferenceNumber(HttpServletRequest req) {
        // Returns an empty string rather than null when the return carries no reference; readStamp
        // below behaves the same way.
        if (req.getParameter(SOLOPMT_RETURN_REF) != null) return req.getParameter(SOLOPMT_RETURN_REF);
        else return "";
    }

    @Override
    public String readStamp(HttpServletRequest req) {
        if (req.getParameter(SOLOPMT_RETURN_STAMP) != null) return req.getParameter(SOLOPMT_RETURN_STAMP);
        else return "";
    }
    
    /**
     * Returns  OUR TRANSACTION NUMBER  for the solo payment given transaction, which later identifies this 
     * transaction with the solo payment system. Formed from transactions time-stamp + its Id. 
     * 
     * @param transaction The payment transaction, whose stamp we are interested in. 
     * @return the "transaction stamp"
     */
    public String getStamp(PaymentTransaction transaction) {
        // Uses the transaction's own time rather than the current time. As long as getTime and
        // getId are unchanged, a later check therefore sends the same SOLOPMT_STAMP as the payment
        // form did for that transaction.
        return formatStamp(transaction.getTime(), transaction);
    }

    /**
     * Return the transaction's stamp.  
     * 
     * @param timeStamp The transaction's creation time stamp. When the transaction was started. 
     * @param transaction The payment transaction, whose stamp we are looking for.
     */
    @Override
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        // Yields the 14-digit yyyyMMddHHmmss time followed by the transaction id fitted to 6
        // characters with '0' as fill; for example, id 42 becomes a 6-character field padded with
        // zeros.
        return getDateFormat().format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }
    
	/**
	 * Get the (current) time stamp followed by a running check counter. This time stamp
	 * is therefore not exactly the same as {@link #getStamp(PaymentTransaction)}.  
	 * 
	 * @return The time stamp. 
	 */
	synchronized String getCheckTimestamp() {
		// The counter is static and shared by all instances, so the class lock is what serializes
		// its increments across instances; the method's own instance lock alone would not.
		synchronized (DanishSoloPayment.class) {
			// Each call takes the next counter value, fitted to 4 characters, giving an
			// 18-character timestamp; two checks within the same second still differ by their
			// counter part.
			return getDateFormat().format(new Date()) + Utils.toFixedLengthString(checkCounter++, 4, '0', false);
		}
	}
	
	/**
	 * The format used in time stamps is given in the {@link #TIMESTAMP_FORMAT} constant. Note, that
	 * the class is not thread-safe, so do not define this as static. 
	 * 
	 * @return A {@link DateFormat} instance used for generating a transactions timestamp. 
	 */
	private DateFormat getDateFormat() {
		DateFormat dateFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);
		return dateFormat;
	}
    
    @Override
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
	    // Formats the total with two decimals per the 0.00 pattern, with ',' passed as the
	    // separator argument.
	    DecimalFormat df = getDecimalFormat("0.00", ',');
		// Writes the default into the transaction itself, so the caller sees the language chosen
		// here afterwards.
		if (transaction.getLanguage() == null) {
		    transaction.setLanguage(getDefaultLanguage());
		}
		
        // Chooses how to append result=: for a base of /ret it uses "?", for /ret?a=1 it uses "&",
        // and a base already ending in "?" or "&" gets no separator.
        String separator = "";
        if (!returnURL.endsWith("?") && !returnURL.endsWith("&")) {
            separator = returnURL.indexOf('?') == -1 ? "?" : "&";
        }
		
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put(SOLOPMT_VERSION, PAYMENT_VERSION);
		// The same stamp is sent later by checkPayment and getCheckForm.
		formParams.put(SOLOPMT_STAMP, getStamp(transaction));
		formParams.put(SOLOPMT_RCV_ID, getSOLOPMT_RCV_ID());
		formParams.put(SOLOPMT_RCV_ACCOUNT, getSOLOPMT_RCV_ACCOUNT());
		formParams.put(SOLOPMT_RCV_NAME, getSOLOPMT_RCV_NAME());
		formParams.put(SOLOPMT_LANGUAGE, transaction.getLanguage());
		formParams.put(SOLOPMT_AMOUNT, df.format(transaction.getTotalCost()));
		formParams.put(SOLOPMT_REF, transaction.getReference());
		formParams.put(SOLOPMT_DATE, getSOLOPMT_DATE());
        // Success returns with result=0, reject with result=1 and cancel with result=2;
        // readPaymentResult parses this number back and returns it as the outcome.
        formParams.put(SOLOPMT_RETURN, returnURL +
				separator + "result=" + 0);
		formParams.put(SOLOPMT_CANCEL, returnURL + separator + "result=" + 2);
		formParams.put(SOLOPMT_REJECT, returnURL + separator + "result=" + 1);
		formParams.put(SOLOPMT_CONFIRM, "YES");
		formParams.put(SOLOPMT_KEYVERS, getSOLOPMT_KEYVERS());
		formParams.put(SOLOPMT_CUR, transaction.getCurrencyCode());
		
		// Must run after every field in PAYMENT_FORM_MAC_PARAMETERS is in the map and before
		// SOLOPMT_MAC is added. Only the listed fields are hashed, so the return URLs, language,
		// receiver name and account do not feed the MAC.
		formParams.put(SOLOPMT_MAC, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS));

		// Create the form.
        Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded")
        .setAcceptCharset("UTF-8") 
        .setName("paymentform")
        .setTarget("_top");
        
		parameterTool.addHiddenFields(formParams, form);
		
		return form;
    }
    
    @Override
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {        
	    // This is the result parameter appended to the return URLs in getPaymentForm; without it
	    // the method returns FAILED_RETURN_MAC.
	    String resultStr = req.getParameter("result");
	    if (resultStr != null) {
            // Recomputed from the request's own values of the return fields plus the check key.
            String expected = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
            String returnedHash = req.getParameter(SOLOPMT_RETURN_MAC);
            // Compares case-insensitively by upper-casing both sides, so hex digits in either case
            // match.
            if (returnedHash != null && !returnedHash.toUpperCase().equals(expected.toUpperCase())) {
                // A cancelled payment is reported as cancelled even when the MAC doesn't match.
                if(Integer.parseInt(resultStr) == ORDER_CANCELLED) {
            	    return ORDER_CANCELLED;
            	}
                return FAILED_RETURN_MAC;
            }
            // A return that carries no MAC at all is rejected whatever its result value.
            if (returnedHash == null) {
        	    return FAILED_RETURN_MAC;
            }
            // A non-numeric result throws NumberFormatException out of this method; the same holds
            // for the parse in the cancelled branch above.
            int result = Integer.parseInt(resultStr);
            if (result == ORDER_ACCEPTED) {
                // A successful payment always carries the bank's payment code, which the MAC covers.
                String paid = req.getParameter(SOLOPMT_RETURN_PAID);
                if (paid == null || paid.trim().length() == 0) {
                    return FAILED_RETURN_MAC;
                }
            }
            return result;
        }
        return FAILED_RETURN_MAC;
    }

    /**
     * Queries the payment's state directly from the server: it builds a signed request, posts it
     * to CHECK_URL, parses the XML answer and maps it to a result with getCheckResult.
     */
    public PaymentCheckResult checkPayment(PaymentTransaction transaction) throws PaymentException {
        HashMap<String, String> data = new HashMap<String, String>();
        // The check request uses version "0001", which is not PAYMENT_VERSION as used by the
        // payment form.
        data.put(SOLOPMT_VERSION, "0001");
        // Each call uses up one value of the shared check counter.
        data.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
        data.put(SOLOPMT_RCV_ID, getSOLOPMT_RCV_ID());
        data.put(SOLOPMT_LANGUAGE, getSOLOPMT_LANGUAGE());            
        // The bank is asked for XML, because readCheckXML parses the answer as XML.
        data.put(SOLOPMT_RESPTYPE, "xml");
        data.put(SOLOPMT_RESPDETL, "Y");
        data.put(SOLOPMT_STAMP, getStamp(transaction));
        data.put(SOLOPMT_KEYVERS, getSOLOPMT_KEYVERS());
        data.put(SOLOPMT_ALG, PAYMENT_ALG);
        
        // SOLOPMT_RESPDATA and SOLOPMT_REF appear in the MAC list but are not put in this map.
        data.put(SOLOPMT_MAC, parameterTool.getMD5Hash(data, PAYMENT_CHECK_MAC_PARAMETERS));
        
        URL url = null;
        String parameters = null;
        try {
            // A malformed URL and an unsupported charset are both rethrown wrapped in
            // PaymentException.
            url = new URL(providerUrl(CHECK_URL));
        } catch (MalformedURLException mue) {
            throw new PaymentException(mue);
        }
        try {
            parameters = parameterTool.getUrlParameters(data, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new PaymentException("Payment charset 'UTF-8' is not supported!!", uee);
        }
        
		NordeaRefundAndCheckResponse response = null;
       
        InputStream input = null;
        try {
            // Only IOException is caught here, so the RuntimeException that readCheckXML throws on
            // a parse problem passes out of checkPayment unwrapped.
            input = makeConnectionAndReceive(url, parameters);
            response = readCheckXML(input);
        } catch (IOException e) {
            throw new PaymentException(e);
        } finally {
            // A failure while closing is ignored, so it cannot replace the result or an exception
            // already thrown.
            if (input != null) try { input.close(); } catch (IOException toughLuck) { }
        }

        return getCheckResult(response, transaction);
    }

    /**
     * Reads in an xml mapping file fron the classpath and returns it as a Map,
     * in order to set up the Unmarshaller we use to parse check responses.
     * 
     * @return A map containing the xml mappings
     * @throws IOException
     */
    private static Map readMappings() throws IOException, UnmarshallingException {
	// The relative name resolves against the package of NordeaRefundAndCheckResponse. The mapping
	// is loaded again on every check.
	InputStream mappingStream = NordeaRefundAndCheckResponse.class
		.getResourceAsStream("solocheckresponseMapping.xml");
	try {
	    Map xmlMapping = MappingLoader.loadMappings(mappingStream);
	    return xmlMapping;
	} finally {
	    // Closes the stream in finally, so it is released even when loading the mappings fails.
	    mappingStream.close();
	}
    }

    private NordeaRefundAndCheckResponse readCheckXML(InputStream input) {
	Object result = null;

	try {
	    // Reads the whole response into memory one char at a time. The reader has no charset
	    // argument, so it decodes with the platform default charset.
	    StringBuffer strB = new StringBuffer();
	    InputStreamReader reader = new InputStreamReader(input);

	    int c;
	    while ((c = reader.read()) != -1) {
		strB.append((char) c);
	    }

	    String str = strB.toString();
	    StringReader strReader = new StringReader(str);
	    Map xmlMapping = readMappings();

	    Unmarshaller unmarshaller = new Unmarshaller(xmlMapping);
	    ListObjectSink theKitchenSink = new ListObjectSink();
	    unmarshaller.unmarshal(strReader, theKitchenSink);
	    // Takes the first unmarshalled object; an empty list throws IndexOutOfBoundsException,
	    // which the catch below wraps.
	    result = theKitchenSink.getList().get(0);

	} catch (Exception ioe) {
	    // Every exception in the block, checked or not, becomes a RuntimeException that keeps the
	    // original as its cause.
	    throw new RuntimeException("Problem reading object.", ioe);
	}
	// The cast lies outside the try, so an object of another type throws an unwrapped
	// ClassCastException.
	return (NordeaRefundAndCheckResponse)result;

    }    
    private PaymentCheckResult getCheckResult(NordeaRefundAndCheckResponse response, PaymentTransaction transaction) {
		// Shared by checkPayment and readCheckFormResponse; a missing response or response code
		// counts as FAILED.
		if(response == null || response.getSolopmtRespcode() == null) {
	 	    return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);		    
		}
	
		// The MAC is checked before the response code is read, so a bad MAC yields
		// FAILED_RETURN_MAC even for a Notfound or error answer.
		if (!response.isMacOk(getCHECK_KEY())) {
	 	    return new PaymentCheckResult(PaymentCheckResult.Code.FAILED_RETURN_MAC);
		}
	
		// Response codes are compared case-sensitively against "Notfound", "error" and "OK"; any
		// other spelling is logged and treated as FAILED.
		if (response.getSolopmtRespcode().equals("Notfound")) {
	  	    return new PaymentCheckResult(PaymentCheckResult.Code.PAYMENT_NOT_FOUND);
		} else if (response.getSolopmtRespcode().equals("error")) {
		    return new PaymentCheckResult(PaymentCheckResult.Code.BANK_ERROR);
		} else if (!response.getSolopmtRespcode().equals("OK")) {
			logger.error("Unknown SOLOPMT_RESPCODE in payment check response:" + response.getSolopmtRespcode());
			return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
		}
        
		// Response is "OK".
        int respAmount = 0;
        
        // An OK answer without an amount is treated as a failure rather than as a zero payment.
        if (response.getSolopmtAmount() == null) {
           logger.error("Response code is OK, but SOLOPMT_AMOUNT is missing in payment check response!");
           return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        }
        
        try {
			// The amount arrives as an integer count of hundredths; for example, "12345" becomes
			// 12345 and then 123.45 in the result.
			respAmount = new Integer(response.getSolopmtAmount());
        } catch (NumberFormatException nfe) {
			logger.error("Invalid SOLOPMT_AMOUNT (" + response.getSolopmtAmount() + ") in payment check response!");
 		    return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        }
        // The amount is returned in hundredths.
        return new PaymentCheckResult(PaymentCheckResult.Code.OK, (respAmount / 100.0));
    }    
    
    /**
     * Returns the form to check a transaction in the solo payment system. Use it within other forms
     * except on Nordea pages themselves.
     * 
     * @param transaction the transaction to be checked
     * @return the form
     */
    public Form getCheckForm(PaymentTransaction transaction, String returnUrl) {
        // Builds the same signed check request as checkPayment, but as a form the browser posts.
        // It differs in three ways: it asks for an html response, sends returnUrl as
        // SOLOPMT_RESPDATA, and includes the transaction reference.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(SOLOPMT_VERSION, "0001");
        data.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
        data.put(SOLOPMT_RCV_ID, getSOLOPMT_RCV_ID());
        data.put(SOLOPMT_LANGUAGE, getSOLOPMT_LANGUAGE());            
        data.put(SOLOPMT_RESPTYPE, "html");
        data.put(SOLOPMT_RESPDATA, returnUrl);
        data.put(SOLOPMT_RESPDETL, "Y");
        data.put(SOLOPMT_STAMP, getStamp(transaction));
        data.put(SOLOPMT_REF, transaction.getReference());
        data.put(SOLOPMT_KEYVERS, getSOLOPMT_KEYVERS());
        data.put(SOLOPMT_ALG, PAYMENT_ALG);
        String returnHash = parameterTool.getMD5Hash(data, PAYMENT_CHECK_MAC_PARAMETERS);
        data.put(SOLOPMT_MAC, returnHash);
        
        // Create the form.
        Form checkForm =
            new Form(providerUrl(this.CHECK_URL), "POST", "application/x-www-form-urlencoded")
                .setAcceptCharset(WorkspaceDefaults.getCharsetWWW());

            parameterTool.addHiddenFields(data, checkForm);
            return checkForm;
    }

    @Override
    public Long getTransactionId(HttpServletRequest req) {
        return null;
    }

    public PaymentCheckResult readCheckFormResponse(HttpServletRequest req, PaymentTransaction transaction) throws Exception {
        NordeaRefundAndCheckResponse response = null;
        // Builds the response from the request parameters posted back after a check form, then
        // evaluates it with the same rules as a server-side check.
        response = new NordeaRefundAndCheckResponse(req);
        return getCheckResult(response, transaction);
    }
    
    @Override
    public TD getAdditionalLogos() {
        return null;
    }

	@Override
	public Currency[] getSupportedCurrencies() {
		// DKK is the only currency offered.
		return new Currency[] { DKK };
	}
	
	public String getSOLOPMT_RCV_NAME() {
		return getParameters().get(SOLOPMT_RCV_NAME);
	}

	public void setSOLOPMT_RCV_NAME(String solopmt_rcv_name) {
		// This setter and those below remove the key for null or empty input, so the matching
		// getter then returns null.
		if (solopmt_rcv_name == null || solopmt_rcv_name.equals("")) getParameters().remove(SOLOPMT_RCV_NAME);
		else getParameters().put(SOLOPMT_RCV_NAME, solopmt_rcv_name);
	}

	public String getSOLOPMT_RCV_ID() {
		return getParameters().get(SOLOPMT_RCV_ID);
	}

	public void setSOLOPMT_RCV_ID(String solopmt_rcv_id) {
		if (solopmt_rcv_id == null || solopmt_rcv_id.equals("")) getParameters().remove(SOLOPMT_RCV_ID);
		else getParameters().put(SOLOPMT_RCV_ID, solopmt_rcv_id);
	}

	public String getSOLOPMT_RCV_ACCOUNT() {
		return getParameters().get(SOLOPMT_RCV_ACCOUNT);
	}

	public void setSOLOPMT_RCV_ACCOUNT(String solopmt_rcv_account) {
		if (solopmt_rcv_account == null || solopmt_rcv_account.equals("")) getParameters().remove(SOLOPMT_RCV_ACCOUNT);
		else getParameters().put(SOLOPMT_RCV_ACCOUNT, solopmt_rcv_account);
	}

	public String getCHECK_KEY() {
		return getParameters().get(CHECK_KEY);
	}

	public void setCHECK_KEY(String check_key) {
		if (check_key == null || check_key.equals("")) getParameters().remove(CHECK_KEY);
		else getParameters().put(CHECK_KEY, check_key);
	}

	public String getSOLOPMT_DATE() {
		return getParameters().get(SOLOPMT_DATE);
	}

	public void setSOLOPMT_DATE(String solopmt_date) {
		if (solopmt_date == null || solopmt_date.equals("")) getParameters().remove(SOLOPMT_DATE);
		else getParameters().put(SOLOPMT_DATE, solopmt_date);
	}

	public String getSOLOPMT_LANGUAGE() {
		return getParameters().get(SOLOPMT_LANGUAGE);
	}

	public void setSOLOPMT_LANGUAGE(String solopmt_language) {
		// Unlike the other setters, this stores null or empty values as given instead of removing
		// the key.
		getParameters().put(SOLOPMT_LANGUAGE, solopmt_language);
	}

	public String getSOLOPMT_KEYVERS() {
		return getParameters().get(SOLOPMT_KEYVERS);
	}

	public void setSOLOPMT_KEYVERS(String solopmt_keyvers) {
		if (solopmt_keyvers == null || solopmt_keyvers.equals("")) getParameters().remove(SOLOPMT_KEYVERS);
		else getParameters().put(SOLOPMT_KEYVERS, solopmt_keyvers);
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
        return new String[]{"da", "en"};
    }

    @Override
    public String convertLanguageFromPGtoBank(String lang) {
        // The comparison ignores case, so "DA" and "da" map alike; a null lang throws
        // NullPointerException.
        if(lang.equalsIgnoreCase("da")) {
            return "5";
        }else if(lang.equalsIgnoreCase("en")) {
            return "3";
        }
        // Any other language falls back to the configured SOLOPMT_LANGUAGE value.
        return getDefaultLanguage();
    }
    
    @Override
	public String getDefaultLanguage() {
	    // Returns the stored bank language code. getPaymentForm uses it for transactions without a
	    // language, and convertLanguageFromPGtoBank uses it as the fallback.
	    return getParameters().get(SOLOPMT_LANGUAGE);
	}

}
