/*
 * Builds the signed POST form that sends a buyer to the Hanzanet bank link, and checks the MAC on
 * the bank's reply to decide the order outcome. Merchant settings (sender id, account, name,
 * language and the two key texts) live in the shared parameter map from the base class, reached
 * through getParameters() by the VK_ getters and setters. The same settings feed two paths. sign
 * and getPaymentForm build the outgoing request from them, and readPaymentResult reads the
 * returned fields back in a fixed order for verification. Key text loaded from a file locks out
 * the plain string setters for that key.
 */
package jalnotia.sse.payment;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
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

/**
 * Latvian Hanza
 */
public class LatvianHanzaPayment extends Payment {
    /**
     * Static and shared by every instance, so log output from all configured payments goes to this
     * one category.
     */
    private static Logger logger = Logger.getLogger(LatvianHanzaPayment.class);

    /**
     * Constant identifier for this payment type; setPaymentId compares database values against it
     * but never replaces it.
     */
    public static final String                    paymentId = "lvhanzanet";
    /**
     * Character set passed to the key manager for signing and verifying, advertised as the form's
     * accept-charset, and used as the fallback when the reply request has no encoding.
     */
    private static final String                   DEFAULT_CHARSET = "ISO-8859-4";
    public static final String                    PAYMENT_URL="https://www.hanzanet.lv/banklink/";
    public static final String                    PAYMENT_BUTTON="lat_hanza_bank_link.gif";
    public static final String                    PAYMENT_DEFAULT_NAME="Hansabanka";
    public static final String                    VK_SERVICE="VK_SERVICE";
    public static final String                    VK_VERSION="VK_VERSION";
    public static final String                    VK_SND_ID="VK_SND_ID";
    public static final String                    VK_STAMP="VK_STAMP";
    public static final String                    VK_AMOUNT="VK_AMOUNT";
    public static final String                    VK_CURR="VK_CURR";
    public static final String                    VK_ACC="VK_ACC";
    public static final String                    VK_NAME="VK_NAME";
    public static final String                    VK_REF="VK_REF";
    public static final String                    VK_MSG="VK_MSG";
    public static final String                    VK_MAC="VK_MAC";
    public static final String                    VK_RETURN = "VK_RETURN";
    public static final String                    VK_CANCEL = "VK_CANCEL";
    public static final String                    VK_LANG = "VK_LANG";

    public static final String                    VK_REC_ID="VK_REC_ID";
    public static final String                    VK_T_NO="VK_T_NO";
    public static final String                    VK_REC_ACC="VK_REC_ACC";
    public static final String                    VK_REC_NAME="VK_REC_NAME";
    public static final String                    VK_SND_ACC="VK_SND_ACC";
    public static final String                    VK_SND_NAME="VK_SND_NAME";
    public static final String                    VK_T_DATE="VK_T_DATE";
    public static final String                    VK_AUTO="VK_AUTO";

    public static final String                    SERVICE_1001 = "1001";

    public static final String                    SERVICE_1002 = "1002";

    /**
     * Sent as VK_VERSION and is the second value in the signed sequence, so both places must
     * agree.
     */
    public static final String                    MAC_ALGORITHM = "008";

    /**
     * Service code of a cancelled reply; readPaymentResult also assumes it when the reply carries
     * no VK_SERVICE.
     */
    private static final String                   CANCEL = "1901";

    /**
     * Service code of a successful reply, which selects the longer field list for MAC checking.
     */
    private static final String                   SUCCESS = "1101";

    public static final String VAR_PUBLIC_KEY = "publicKey";

    public static final String VAR_PRIVATE_KEY = "privateKey";

    /**
     * SimpleDateFormat is not thread-safe, so callers clone this shared instance before formatting
     * rather than using it directly.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public LatvianHanzaPayment() {
    }

    // Flags to denote that a value has been set by setXXXFile
    private boolean publicKeySet  = false;
    private boolean privateKeySet = false;


    public LatvianHanzaPayment(VatCategory vatCategory) {
        super(PAYMENT_DEFAULT_NAME, "Hanzanet", vatCategory);
    }

     public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
         // Only logs a warning on a mismatch and stores nothing; a null argument throws
         // NullPointerException here.
         if (!paymentId.equals(getPaymentId())) {
             String msg = "The paymentId in database [ " + paymentId +" ] doesn't match with " + getPaymentId() ;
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
        return "LAT";
    }

    public String getStamp(PaymentTransaction transaction) {
        // The stamp is the 14-character timestamp followed by the transaction id made six
        // characters long with '0' fill, giving 20 characters. sign and getPaymentForm both call
        // this, so the signed stamp matches the posted one.
        return ((SimpleDateFormat) dateFormat.clone()).format(transaction.getTime()) +
            Utils.toFixedLengthString(transaction.getId().toString(),6, '0', false);
    }


    public String readReferenceNumber(HttpServletRequest req) {
        // Returns an empty string rather than null when the bank omits the field.
        if (req.getParameter(VK_REF) != null) {
            return req.getParameter(VK_REF);
        }
        return "";
    }

    public String readStamp(HttpServletRequest req) {
        if (req.getParameter(VK_STAMP) != null) {
            return req.getParameter(VK_STAMP);
        }
        return "";
    }


    /**
     * Computes the MAC of the outgoing payment request.
     */
    String sign(PaymentTransaction transaction) throws Exception {

        // Formats the total with exactly two decimals and a '.' separator, e.g. 12.5 becomes
        // "12.50", matching the VK_AMOUNT field in the form.
        DecimalFormat df = getDecimalFormat("0.00", '.');
        Map<String, String> inputParameters = getParameters();
        // The key manager is rebuilt from the stored key texts on every call, so key changes take
        // effect at once.
        KeyManager keyManager = new Algorithm008KeyManager(getPrivateKey(), getPublicKey(), null, DEFAULT_CHARSET);
        PrivateKey privateKey = keyManager.getPrivateKey();

        // The order here is the order the MAC covers: service, version, sender id, stamp, amount,
        // currency, account, name, reference and an empty message. It must match the hidden fields
        // getPaymentForm posts, or the bank will reject the MAC.
        Vector<String> values = new Vector<String>();
        values.add(SERVICE_1001);
        values.add(MAC_ALGORITHM);
        String VK_SND_ID = inputParameters.get("VK_SND_ID");
        values.add(VK_SND_ID); // Seller ID
        values.add(getStamp(transaction));
        String formattedAmount = df.format(transaction.getTotalCost());
        values.add(formattedAmount);
        String formattedCurrencyCode = transaction.getCurrencyCode();
        values.add(formattedCurrencyCode);
        values.add(inputParameters.get("VK_ACC"));
        values.add(inputParameters.get("VK_NAME"));
        String reference = transaction.getReference();
        values.add(reference);
        // Empty message value, mirroring the empty VK_MSG posted in the form.
        values.add("");

        Enumeration params = values.elements();

        String sign = keyManager.sign(privateKey, params);
        return sign;
    }

    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException {
        String signature ="";
        DecimalFormat df = getDecimalFormat("0.00", '.');
        try {
            // Signing comes first; any failure is logged and wrapped in PaymentException, so no
            // form is built without a MAC.
            signature = sign(transaction);
        } catch (Exception e) {
            logger.error("Failed to sign the payment form.", e);
            throw new PaymentException(e);
        }

        // Fills in the language from the VK_LANG setting when the transaction has none; this
        // changes the transaction itself.
        if (transaction.getLanguage() == null) {
            transaction.setLanguage(getDefaultLanguage());
        }
        HashMap<String, String> formparams = new HashMap<String, String>();
        formparams.put(VK_SERVICE, SERVICE_1001);
        formparams.put(VK_VERSION, MAC_ALGORITHM);
        formparams.put(VK_SND_ID, getVK_SND_ID());
        formparams.put(VK_STAMP, getStamp(transaction));
        formparams.put(VK_AMOUNT, df.format(transaction.getTotalCost()));
        formparams.put(VK_CURR, transaction.getCurrencyCode());
        formparams.put(VK_ACC, getVK_ACC());
        formparams.put(VK_NAME, getVK_NAME());
        formparams.put(VK_REF, transaction.getReference());
        formparams.put(VK_MSG, "");
        // returnURL comes from the base class and is not part of the signed values.
        formparams.put(VK_RETURN, returnURL);
        formparams.put(VK_MAC, signature);
        formparams.put(VK_LANG, transaction.getLanguage());

        // The target "_top" makes the bank page replace the whole browser window, including any
        // enclosing frames.
        Form form = new Form(providerUrl(PAYMENT_URL),"POST","application/x-www-form-urlencoded")
            .setAcceptCharset(DEFAULT_CHARSET)
            .setName("paymentform")
            .setTarget("_top");

             // add the values as hidden fields
        parameterTool.addHiddenFields(formparams,form);

        return form;
    }

    /**
     * Reply fields read in this exact order for a success reply; verify receives the values in
     * this sequence, so reordering breaks every MAC check.
     */
    final static String[] SUCCESS_SIGNATURE_PARAMETERS = {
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

    /**
     * Shorter field list, in signing order, used when the reply is a cancellation.
     */
    final static String CANCEL_SIGNATURE_PARAMETERS[] = {
        VK_SERVICE, VK_VERSION, VK_SND_ID, VK_REC_ID, VK_STAMP, VK_REF, VK_MSG,
    };

    /**
     * Supplies no hash separator and adds no hash key, so this tool is used only to add hidden
     * fields and read reply values; the MAC itself comes from the key manager.
     */
    private ParameterTool parameterTool = new ParameterTool() {
        /**
         * @see jalnotia.sse.payment.ParameterTool#getHashSeparator(boolean)
         */
        @Override
        public String getHashSeparator(boolean isLast) {
            return null;
        }

        /**
         * @see jalnotia.sse.payment.ParameterTool#addHashKey(java.util.List)
         */
        @Override
        public void addHashKey(List hashParameters) {
        }
    };


    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException {

        // Defaults to the cancel code so a reply without VK_SERVICE is treated as a cancellation
        // for field selection and outcome.
        String service = CANCEL;
        boolean correctMac = false;

        try {
            if (req.getParameter(VK_SERVICE) != null) {
                service = req.getParameter(VK_SERVICE);
            }

            KeyManager keyManager = new Algorithm008KeyManager(getPrivateKey(), getPublicKey(), null, DEFAULT_CHARSET);
            PublicKey publicKey = null;
            try {
                publicKey = keyManager.getPublicKey();
            } catch (InvalidKeySpecException ikse) {
                // A malformed public key does not stop processing; a warning is recorded on the
                // transaction and publicKey stays null for the verify call.
                transaction.addHistoryItem(new TransactionHistoryItem(TransactionHistoryItem.Type.WARNING, "Payment could not be completed completely because the format of public key that you put for this payment is invalid. Please confirm that it is indeed Public Key and not certificate and please check that there is no white spaces before -----BEGIN PUBLIC KEY----- line."));
            }
            String passedInSignature = req.getParameter(VK_MAC);
            if (passedInSignature == null) {
                // A reply with no MAC is reported as a MAC failure without attempting
                // verification.
                return FAILED_RETURN_MAC;
            }
            Enumeration params = null;
            // Uses the request's own encoding when set so reply values decode as the bank sent
            // them, otherwise ISO-8859-4.
            String encoding = req.getCharacterEncoding();
            if (encoding == null) {
                encoding = DEFAULT_CHARSET;
            }
            if (service.equals(SUCCESS)) {
                params = parameterTool.getParameterValues(req, SUCCESS_SIGNATURE_PARAMETERS, encoding);
            }
            // For service codes other than success or cancel, params remains null when passed to
            // verify.
            if (service.equals(CANCEL)) {
                params = parameterTool.getParameterValues(req, CANCEL_SIGNATURE_PARAMETERS, encoding);
            }
            correctMac = keyManager.verify(publicKey, params, passedInSignature);

            if (!correctMac) {
                return FAILED_RETURN_MAC;
            }

            // The outcome is chosen only after the MAC passed: success code gives ORDER_ACCEPTED,
            // cancel code gives ORDER_CANCELLED, any other code gives ORDER_FAILED.
            if (service.equals(SUCCESS)) {
                return ORDER_ACCEPTED;
            }
            if (service.equals(CANCEL)) {
                return ORDER_CANCELLED;
            }
            return ORDER_FAILED;
        } catch (Exception e) {
            // Every exception, including ones from verify, is logged and reported as a MAC
            // failure, not rethrown.
            logger.error("Failed reading payment process result code for transaction: [" + transaction.getId() + "]", e);
            return FAILED_RETURN_MAC;
        }
    }

    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        // Same layout as getStamp, but with a caller-supplied time instead of the transaction
        // time.
        return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) +  Utils.toFixedLengthString(transaction.getId().toString(),6, '0', false);

    }

    public TD getAdditionalLogos() {
        return null;
    }

    public String getVK_ACC() {
        return getParameters().get(VK_ACC);
    }

    public void setVK_ACC(String vk_acc) {
        // A null or empty value removes the key, so the getter then returns null rather than an
        // empty string.
        if (vk_acc == null || vk_acc.equals("")) {
            getParameters().remove(VK_ACC);
        } else {
            getParameters().put(VK_ACC, vk_acc);
        }
    }

    public String getVK_LANG() {
        return getParameters().get(VK_LANG);
    }

    public void setVK_LANG(String vk_lang) {
        // Unlike the other setters, null or empty values are stored as given, not removed.
        getParameters().put("VK_LANG", vk_lang);
    }

    public String getVK_NAME() {
        return getParameters().get(VK_NAME);
    }

    public void setVK_NAME(String vk_name) {
        if (vk_name == null || vk_name.equals("")) {
            getParameters().remove(VK_NAME);
        } else {
            getParameters().put("VK_NAME", vk_name);
        }
    }

    public String getVK_SND_ID() {
        return getParameters().get(VK_SND_ID);
    }

    public void setVK_SND_ID(String vk_snd_id) {
        if (vk_snd_id == null || vk_snd_id.equals("")) {
            getParameters().remove(VK_SND_ID);
        } else {
            getParameters().put(VK_SND_ID, vk_snd_id);
        }
    }

    public void setPublicKey(String publicKey) {
        // Once setPublicKeyFile has loaded a key, string values are ignored, so file contents win
        // whatever the call order.
        if (publicKeySet) return;
        if (publicKey == null || publicKey.equals("")) {
            getParameters().remove(VAR_PUBLIC_KEY);
        } else {
            getParameters().put(VAR_PUBLIC_KEY, publicKey);
        }
    }

    public String getPublicKey() {
        return getParameters().get(VAR_PUBLIC_KEY);
    }

    public void setPrivateKey(String privateKey) {
        // Same lock as the public key: a key loaded from file cannot be overwritten or removed
        // through this setter.
        if (privateKeySet) return;
        if (privateKey == null || privateKey.equals("")) {
            getParameters().remove(VAR_PRIVATE_KEY);
        } else {
            getParameters().put(VAR_PRIVATE_KEY, privateKey);
        }
    }

    public String getPrivateKey() {
        return getParameters().get(VAR_PRIVATE_KEY);
    }

    public void setPrivateKeyFile(File file) {
        try {
            if (file==null) return;
            // The flag is set only after the file has been read, so a failed read leaves it unset.
            Reader r = new FileReader(file);
            // Stores the whole file text as the key string, which the key manager later parses.
            getParameters().put(VAR_PRIVATE_KEY,Utils.readerToString(r));
            privateKeySet = true;
        }
        catch (Exception e) {
            logger.error("error uploading the private key file",e);
        }

    }

    public File getPrivateKeyFile() {
        // Always null; the key survives only as text in the parameter map.
        return null;
    }

    public void setPublicKeyFile(File file) {
        try {
            if (file==null) return;
            Reader r = new FileReader(file);
            getParameters().put(VAR_PUBLIC_KEY,Utils.readerToString(r));
            // Set only after the read succeeded, so a failed read leaves the string setter usable.
            publicKeySet=true;
        }
        catch (Exception e) {
            logger.error("error uploading the public key file",e);
        }
    }

    public File getPublicKeyFile() {
        return null;
    }


    public Long getTransactionId(HttpServletRequest req) {
        // Always null; this payment does not recover the transaction id from the request.
        return null;
    }



    public Currency[] getSupportedCurrencies() {
        // Only LVL is offered, whatever currency the transaction carries.
        return new Currency[] {LVL};
    }



    public boolean isOnlinePayment() {
        return true;
    }

    public String getContentTypeEncoding() {
        return "UTF-8";
    }


    public String[] getSupportedLanguages() {
        return new String[] {"lv", "en", "ru"};
    }

    public String convertLanguageFromPGtoBank(String lang) {
        // Maps two-letter codes case-insensitively, e.g. "EN" becomes "ENG". A null argument
        // throws NullPointerException, and an unknown code falls back to the configured VK_LANG
        // value, which may itself be null.
        if (lang.equalsIgnoreCase("lv")) { return lang = "LAT";
    }

        if (lang.equalsIgnoreCase("en")) { return lang = "ENG";
    }

        if (lang.equalsIgnoreCase("ru")) { return lang = "RUS";
    }

        return getDefaultLanguage();
    }

    @Override
	public String getDefaultLanguage() {
       // Reads the VK_LANG setting as stored, so it is null when never set.
       return getParameters().get(VK_LANG);
    }

}
