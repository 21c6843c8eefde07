/*
 * Builds the signed payment form that sends a customer to the bank's payment page, and checks the
 * signed reply that comes back. getPaymentForm first calls sign, which joins service code,
 * algorithm version, sender id, stamp, amount, currency, account, name, reference and an empty
 * message into a MAC using the configured keys. The same values then go into the hidden form
 * fields along with the return URL, the MAC and the language. readPaymentResult chooses which
 * returned fields to check from the service code, verifies VK_MAC with the public key and maps the
 * outcome to the inherited result constants. Stamps join a formatted time with the padded
 * transaction id, using one shared static formatter that every caller synchronizes on.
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

public class EstonianSampoPayment extends Payment {

    private static Logger logger = Logger.getLogger(EstonianSampoPayment.class);

    /**
     * Used for the key manager, for the form's accept-charset and as the fallback when the bank's
     * request reports no encoding.
     */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    /**
     * Fixed for this class; setPaymentId only compares a stored value against it and never
     * replaces it.
     */
    public static final String paymentId = "estsampo";
    public static final String PAYMENT_URL = "https://www2.sampopank.ee/ibank/pizza/pizza";
    public static final String PAYMENT_BUTTON = "Pangalink_88x31px.gif";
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
    /**
     * Sent as VK_VERSION and also signed in that position, so the form field and the signature
     * always carry the same value.
     */
    public static final String MAC_ALGORITHM = "008";

    /**
     * Service codes the bank returns; CANCEL is also assumed when the reply has no VK_SERVICE at
     * all.
     */
    private static final String CANCEL = "1901";
    private static final String SUCCESS = "1101";

    /**
     * SimpleDateFormat keeps mutable state, so every use below synchronizes on this shared
     * instance; the pattern yields 14 digits from year to second.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * The order here is the order in which returned values are joined for verification; reordering
     * it makes every valid MAC fail.
     */
    final static String[] SUCCESS_SIGNATURE_PARAMETERS = { VK_SERVICE, VK_VERSION,
        VK_SND_ID, VK_REC_ID, VK_STAMP, VK_T_NO, VK_AMOUNT, VK_CURR, VK_REC_ACC,
        VK_REC_NAME, VK_SND_ACC, VK_SND_NAME, VK_REF, VK_MSG, VK_T_DATE };

    /**
     * A cancel reply signs fewer fields than a success reply, so it has its own list.
     */
    final static String[] CANCEL_SIGNATURE_PARAMETERS = { VK_SERVICE, VK_VERSION,
        VK_SND_ID, VK_REC_ID, VK_STAMP, VK_REF, VK_MSG };

    public EstonianSampoPayment() {
    }

    /**
     * These defaults become the parameter map that sign, getPaymentForm and getDefaultLanguage
     * later read.
     */
    public EstonianSampoPayment(VatCategory vatCategory) {
        super("Estonian Sampo", "Estonian Sampo", vatCategory);
        HashMap<String,String> param = new HashMap<String,String>();
        param.put(VK_LANG, "EST");
        param.put(VK_SND_ID, "testvpos");
        param.put(VK_ACC, "10002050618003");
        param.put(VK_NAME, "Keegi");
        super.setParameters(param);
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        // A null argument throws NullPointerException here, because equals is called on it.
        if (!paymentId.equals(getPaymentId())) {
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }

    public String getButton() {
        return EstonianSampoPayment.PAYMENT_BUTTON;
    }

    public String getDefaultName() {
        return "Eesti Sampo";
    }


    public String getType() {
        return "EST";
    }


    /**
     * Called once for the signature and once for the VK_STAMP field, so both calls must produce
     * the same string; for id 42 the suffix is 000042, giving 20 characters in all.
     */
    public String getStamp(PaymentTransaction transaction) {
        // transaction time followed by the transaction id zero-padded to 6 digits
        String time;
        synchronized (dateFormat) {
            time = dateFormat.format(transaction.getTime());
        }
        String result = time +
                Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
        return result;
    }

    public String readReferenceNumber(HttpServletRequest req) {
        // Returns an empty string rather than null when the bank sent no reference.
        if (req.getParameter(VK_REF) != null) {
            return req.getParameter(VK_REF);
        } else {
            return "";
        }
    }

    public String readStamp(HttpServletRequest req) {
        if (req.getParameter(VK_STAMP) != null) {
            return req.getParameter(VK_STAMP);
        } else {
            return "";
        }
    }

    /**
     * Supplies the hidden-field writing and request reading; the hash hooks are blanked because
     * the MAC replaces any hash.
     */
    private ParameterTool parameterTool = new ParameterTool() {
        @Override
        public String getHashSeparator(boolean isLast) {
            return null;
        }

        @Override
        public void addHashKey(List hashParameters) {
            //not needed in Sampo because it uses MAC signing
        }
    };


    /**
     * The values must be added in the same order and with the same text as the fields in
     * getPaymentForm, or the bank rejects the MAC.
     */
    String sign(PaymentTransaction transaction) throws Exception {
        // Two decimals with a dot, so a total of 12.5 is signed as 12.50, exactly as it is sent in
        // VK_AMOUNT.
        DecimalFormat df = getDecimalFormat("0.00", '.');
        Map<String, String> parameters = getParameters();

        KeyManager manager = new Algorithm008KeyManager(
                getPrivateKey(),
                getPublicKey(),
                null,
                DEFAULT_CHARSET);
        PrivateKey privateKey = manager.getPrivateKey();
        Vector<String> vector = new Vector<String>();
        vector.add(SERVICE_1001);
        vector.add(MAC_ALGORITHM);
        vector.add(parameters.get(VK_SND_ID));
        vector.add(getStamp(transaction));
        vector.add(df.format(transaction.getTotalCost()));
        vector.add(transaction.getCurrencyCode());
        vector.add(parameters.get(VK_ACC));
        vector.add(parameters.get(VK_NAME));
        vector.add(transaction.getReference());
        // Stands for the empty VK_MSG that getPaymentForm sends.
        vector.add("");
        Enumeration params = vector.elements();
        return manager.sign(privateKey, params);
    }


    /**
     * Any signing failure is logged and rethrown as PaymentException, so no form is built without
     * a MAC.
     */
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
        Map<String, String> parameters = getParameters();
        String signature = "";
        DecimalFormat df = getDecimalFormat("0.00", '.');
        try {
            signature = sign(transaction);
        } catch (Exception e) {
            logger.error("Failed to sign the payment form.", e);
            throw new PaymentException(e);
        }
        // Fills a missing language from the configured VK_LANG; this changes the transaction
        // itself.
        if(transaction.getLanguage() == null) {
        	transaction.setLanguage(getDefaultLanguage());
        }
        // The map's order does not matter here, but each value must equal the one signed in sign;
        // changing one side alone breaks verification.
        HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put(VK_SERVICE, SERVICE_1001);
        formParams.put(VK_VERSION, MAC_ALGORITHM); // mac algorithm to use
        formParams.put(VK_SND_ID, parameters.get(VK_SND_ID));
        formParams.put(VK_STAMP, getStamp(transaction));
        formParams.put(VK_AMOUNT, df.format(transaction.getTotalCost()));
        formParams.put(VK_CURR, transaction.getCurrencyCode());
        formParams.put(VK_ACC, parameters.get(VK_ACC)); // receiver's account
        formParams.put(VK_NAME, parameters.get(VK_NAME)); // receiver's name
        formParams.put(VK_REF, transaction.getReference());
        formParams.put(VK_MSG, ""); // payment message
        formParams.put(VK_RETURN, returnURL); // where bank will redirect the client
        formParams.put(VK_MAC, signature); // sign parameters
        formParams.put(VK_LANG, transaction.getLanguage());

        // Posts to the address from providerUrl; the _top target loads the bank page in the whole
        // window instead of inside a frame.
        Form form = new Form(providerUrl(PAYMENT_URL), "POST",
                "application/x-www-form-urlencoded")
        		.setAcceptCharset(DEFAULT_CHARSET)
        		.setName("paymentform")
        		.setTarget("_top");
        parameterTool.addHiddenFields(formParams, form);

        return form;
    }


    /**
     * Reads the service parameter and verifies the MAC of the returned parameters.
     * Returns 0 for a verified success, 2 for a verified cancel, 1 for any other verified service
     * and 4 when the signature is missing or invalid or reading fails.
     */
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {

        // Starting from CANCEL means a reply without VK_SERVICE is checked against the cancel
        // field list.
        String service = EstonianSampoPayment.CANCEL;
        boolean correctMac = false;
        try {
            if (req.getParameter(EstonianSampoPayment.VK_SERVICE) != null) {
                service = req.getParameter(EstonianSampoPayment.VK_SERVICE);
            }

            KeyManager manager = new Algorithm008KeyManager(
                    getPrivateKey(),
                    getPublicKey(),
                    null, DEFAULT_CHARSET);
            PublicKey publicKey = null;
            try {
                publicKey = manager.getPublicKey();
            } catch (InvalidKeySpecException ikse) {
                transaction.addHistoryItem(
                        new TransactionHistoryItem(TransactionHistoryItem.Type.WARNING,
                                "Payment could not be completed completely because the format of public key that you put for this payment is invalid." +
                                " Please confirm that it is indeed Public Key and not certificate and please check that there is no white spaces before -----BEGIN PUBLIC KEY----- line."));
            }

            String passedInSignature = req.getParameter(EstonianSampoPayment.VK_MAC);

            // With no MAC there is nothing to verify, so the reply counts as failed at once.
            if (passedInSignature == null) {
                return FAILED_RETURN_MAC;
            }

            Enumeration params = null;

            // Returned values are decoded with the request's own encoding and fall back to
            // ISO-8859-1 when it reports none.
            String encoding = req.getCharacterEncoding();
            if (encoding == null) {
                encoding = DEFAULT_CHARSET;
            }

            // params stays null for any service code other than SUCCESS or CANCEL.
            if (service.equals(EstonianSampoPayment.SUCCESS)) {
                params = parameterTool.getParameterValues(req, SUCCESS_SIGNATURE_PARAMETERS, encoding);
            }
            if (service.equals(EstonianSampoPayment.CANCEL) ) {
                params = parameterTool.getParameterValues(req, CANCEL_SIGNATURE_PARAMETERS, encoding);
            }

            correctMac = manager.verify(publicKey, params, passedInSignature);

            if (!correctMac) { // verify wrong, paying may have succeed, but backend values were corrupted
                return FAILED_RETURN_MAC;
            } else { // verify correct, failed or success then
                if (service.equals(EstonianSampoPayment.SUCCESS)) {
                    return ORDER_ACCEPTED;

                } else if (service.equals(EstonianSampoPayment.CANCEL)) {
                    return ORDER_CANCELLED;
                } else {
                    return ORDER_FAILED;
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown during verification, turns into
            // FAILED_RETURN_MAC instead of reaching the caller.
            logger.error("Failed reading payment process result code for transaction: [" + transaction.getId() + "]", e);
            return FAILED_RETURN_MAC;
        }
    }

    /**
     * Produces the same 20-character format as getStamp, but from a time supplied by the caller.
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        String time;
        synchronized (dateFormat) {
            time = dateFormat.format(timeStamp);
        }
        return time + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }


    public TD getAdditionalLogos() {
        return null;
    }

    public Long getTransactionId(HttpServletRequest req) {
        // The request is not parsed for a transaction id here.
        return null;
    }

    public Currency[] getSupportedCurrencies() {
        // Only EEK is offered for this payment method.
        return new Currency[]{EEK};
    }

    public boolean isOnlinePayment() {
        return true;
    }

	@Override
	public String getContentTypeEncoding() {
		return "UTF-8";
	}

	/**
	 * @return the supported languages, Estonian and English
	 */
	public String[] getSupportedLanguages() {
		return new String[]{"ee","en"};
	}

	/**
	 * @param lang the language of payment page PG gives us
	 * @return the bank's language code if supported, otherwise the default language
	 */
	public String convertLanguageFromPGtoBank(String lang) {
		// Case is ignored, so EE becomes EST and en becomes ENG; any other code, such as fr, falls
		// back to the configured VK_LANG.
		if(lang.equalsIgnoreCase("ee")) {
			lang = "EST";
			return 	lang;
		}else if(lang.equalsIgnoreCase("en")) {
			lang = "ENG";
			return lang;
		}
		return getDefaultLanguage();
	}

	@Override
	public String getDefaultLanguage() {
		// Returns null when no VK_LANG parameter has been configured.
		return (this.getParameters()).get(VK_LANG);
	}
    
}
