package jalnotia.workspace.payment.domain;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.ParameterTool;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentException;
import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.MD5;
import jalnotia.util.Utils;

public class NordeaECreditPayment extends Payment {
  private final static Logger logger = Logger.getLogger (NordeaECreditPayment.class);

  private static final String CHARSET = "ISO-8859-1";
  public static final String paymentId = "ecredit";
  private static final String PAYMENT_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM21";
  private static final String PAYMENT_BUTTON = "button01.gif";
  
  private static final String TEST_SOLOPMT_RCV_ID="12345678";
  private static final String TEST_SOLOPMT_KEYVERSION="0001";
  private static final String TEST_SOLOPMT_MAC="GaKKLQqQ4VN538DvLE5nXmHNy5UXWL8P";
  /**
   * dateFormat gives the DATE field and dateFormat2 the date prefix of the stamp.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat ("dd.MM.yyyy");
  private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat ("ddMMyyyy");
  
  /**
   * Message version; the value sent is SERVICE. It is the first
   * field of the MAC computation.
   */
  private static final String SOLOPMT_VERSION = "VERSION";
  /**
   * STAMP is a unique identifier for the payment, built here from
   * the transaction date and the order id.
   */
  private static final String SOLOPMT_STAMP = "STAMP";
  
  /**
   * This is a receiver identifier (in Nordea this is the merchant's account) 
   * determines which user will receive the payment. 
   */
  private static final String SOLOPMT_RCV_ID = "RCV_ID";
  
  
  /**
   * Reference parameter. 
   * This is a reference number, which must follow the reference number format standards. 
   */
  private static final String SOLOPMT_REF = "REF";

  
  /**
   * Payment request date in the form dd.mm.yyyy .
   */
  private static final String SOLOPMT_DATE = "DATE";
  
  
  /**
   * URL address, which the browser returns in basic situation.
   */
  private static final String SOLOPMT_RETURN = "RETURN";
  
  /**
   * URL address, which the browser returns if payment is cancelled by the consumer.
   */
  private static final String SOLOPMT_CANCEL = "CANCEL";

  /**
   * URL address, which the browser returns if payment fails because of the error.
   */
  private static final String SOLOPMT_REJECT = "REJECT";
  
  /**
   * Version identifier tells what kind of MAC-security has been used in this payment. 
   */
  private static final String SOLOPMT_KEYVERS = "KEYVERS";
  
  /**
   * Currency parameter determines a payment currency.
   */
  private static final String SOLOPMT_CUR = "CUR";
  
  
  /**
   * The CONSENT setting controls the buyer consent screen on SSO server. 
   */
  private static final String SOLOPMT_CONSENT = "CONSENT";
  
  /**
   * Purchase description, Base64 encoded and split over up to three
   * parameters of at most 3300 characters each.
   */
  private static final String SOLOPMT_PURCHASE = "PURCHASE";
  private static final String SOLOPMT_PURCHASE1 = "PURCHASE_1";
  private static final String SOLOPMT_PURCHASE2 = "PURCHASE_2";
  private static final String SOLOPMT_PURCHASE_ENC = "PURCHASE_ENC";
  
  
  /**
   * MAC is a message authentication code identifier. 
   * MD5-security level uses varied combinations of the request parameters. 
   */
  private static final String SOLOPMT_MAC = "MAC";
  
  /**
   * Total sum parameter, formatted with two decimals and '.' as separator.
   */
  private static final String SOLOPMT_AMOUNT = "AMOUNT";
  
  /**
   * Optional consumer information used to pre-fill the payment page.
   */
  private static final String SOLOPMT_FIRSTNAME = "FIRSTNAME";
  private static final String SOLOPMT_FAMILYNAME = "FAMILYNAME";
  private static final String SOLOPMT_ADDRESS = "ADDRESS";
  private static final String SOLOPMT_POSTADD = "POSTADD";
  private static final String SOLOPMT_POSTOFF = "POSTOFF";
  /**
   * 	0001 for the normal e-payment
   */
  private static final String SERVICE = "0001";
  
  
  private static final String RETURN_VERSION = "RETURN_VERSION";
  private static final String RETURN_STAMP = "RETURN_STAMP";
  private static final String RETURN_REF = "RETURN_REF";
  private static final String RETURN_PAID = "RETURN_PAID";
  private static final String RETURN_MAC = "RETURN_MAC";
  
  
  /**
   * Inserted between the return URL and its result parameter.
   */
  private final static String separator = "";
  private static ParameterTool parameterTool = 
    new ParameterTool() {
        
        // The separator is '&' for every position, the last included, and addHashKey adds nothing.
        public String getHashSeparator(boolean isLast) {
          return "&";
        }    

        public void addHashKey(List hashParameters) {
        }

      
      }; 
  
  
  /**
   * Return correct payment form for appropriate payment method.
   * @param transaction transaction to be paid
   * @return  correct payment form for appropriate payment method
   */
  public Form getPaymentForm (PaymentTransaction transaction) throws PaymentException {
    
    // The "0.00" pattern has no grouping and always two decimals: 5 becomes "5.00" and 1234.5
    // becomes "1234.50".
    DecimalFormat df = getDecimalFormat ("0.00", '.');
    
    String purchase = "";
    String sellerId = null;
    String keyVersion = null;
    String mackey = null;
    
    // In test mode the configured seller id, key version and MAC key are ignored.
    if (getTestMode()) {
      // In test mode the fixed test RCV_ID, KEYVERS and MAC key are used
      sellerId = TEST_SOLOPMT_RCV_ID;
      keyVersion = TEST_SOLOPMT_KEYVERSION;
      mackey = TEST_SOLOPMT_MAC;
    }
    else {
      sellerId = getSellerId();
      keyVersion = getVersion();
      mackey = getMac();
    }

    // Iterating a copy leaves the list held by the transaction untouched.
    List<OrderItem> items = new LinkedList<OrderItem>(transaction.getItems());
    
    
    
    
    if (items != null) {
      int index = 0;
      for (OrderItem item : items) {
        purchase +=  item.getName () + ", ";
        
        // Only a quantity of exactly 1 gets "pc"; every other quantity, 0 included, gets "pcs".
        if (item.getQuantity()==1){
          purchase += item.getQuantity ()  + " pc, ";
        }else{
          purchase += item.getQuantity ()  + " pcs, ";
        }
        
        // Each item reads like "Shirt, 2 pcs, 19.90EUR"; the currency code follows the price with
        // no space.
        purchase +=  df.format (item.getPrice ()) + transaction.getCurrencyCode () ;
        if (++index < items.size ()) {
          String linebreak = "\n";
          purchase += linebreak;
        }
      }
    }
    
    
    
    try {
      // Base64 output is ASCII, so the ISO-8859-1 charset used for the MAC does not change it.
      purchase = new String (Base64.encodeBase64(purchase.getBytes("ISO-8859-15")));
    } catch (Exception ex) {
      logger.warn ("Problem during base64 encoding appeared" + ex);
    }    
    
    
    
    
    // Insertion order is kept, so iterating formParams yields the parameters in the order they are
    // put.
    HashMap<String, String> formParams = new LinkedHashMap<String, String> ();
    
    
    formParams.put(SOLOPMT_VERSION, SERVICE);
    formParams.put(SOLOPMT_STAMP, getStampVerifier(transaction));
    formParams.put(SOLOPMT_RCV_ID, sellerId);
    formParams.put(SOLOPMT_AMOUNT, df.format (transaction.getTotalCost ()));
    formParams.put(SOLOPMT_REF, transaction.getReference());
    formParams.put(SOLOPMT_DATE,  ((SimpleDateFormat) dateFormat.clone()).format(transaction.getTime()));
    
    
    
    
    
    
    // With an empty separator, "result=0" is appended directly to returnURL, so returnURL has to
    // end where a query parameter can start. The codes 0, 1 and 2 come back as the result
    // parameter and are what readPaymentResult returns.
    formParams.put(SOLOPMT_RETURN, returnURL + separator + "result=" + 0);
    formParams.put(SOLOPMT_CANCEL, returnURL + separator + "result=" + 2);
    formParams.put(SOLOPMT_REJECT, returnURL + separator + "result=" + 1);
    formParams.put(SOLOPMT_KEYVERS, keyVersion);
    
    
    formParams.put(SOLOPMT_CUR, transaction.getCurrencyCode());
    formParams.put(SOLOPMT_CONSENT, "Yes");
    
    formParams.put(SOLOPMT_PURCHASE_ENC, "Base64");
    if (purchase.length()<=3300){
      formParams.put(SOLOPMT_PURCHASE, purchase);
    }
    
    // Parts are cut at fixed 3300-character offsets; a 7000-character purchase gives PURCHASE with
    // 3300, PURCHASE_1 with 3300 and PURCHASE_2 with the remaining 400.
    if (purchase.length()>3300 && purchase.length()<=6600){
      formParams.put(SOLOPMT_PURCHASE, purchase.substring(0, 3300));
      formParams.put(SOLOPMT_PURCHASE1, purchase.substring(3300, purchase.length()));
    }
    if (purchase.length()>6600){
      formParams.put(SOLOPMT_PURCHASE, purchase.substring(0, 3300));
      formParams.put(SOLOPMT_PURCHASE1, purchase.substring(3300, 6600));
      formParams.put(SOLOPMT_PURCHASE2, purchase.substring(6600, purchase.length()));
    }
    
    
    
    formParams.put(SOLOPMT_FIRSTNAME, transaction.getPayerInfo().getFirstName());
    formParams.put(SOLOPMT_FAMILYNAME, transaction.getPayerInfo().getLastName());

    formParams.put(SOLOPMT_ADDRESS, transaction.getPayerInfo().getStreet());
    formParams.put(SOLOPMT_POSTADD, transaction.getPayerInfo().getZipCode());

    formParams.put(SOLOPMT_POSTOFF, transaction.getPayerInfo().getCity());
    
    
    // MD5 over VERSION, STAMP, RCV_ID, AMOUNT, REF, DATE, CUR, CONSENT, [PURCHASE_ENC], PURCHASE parts,
    // [FIRSTNAME], [FAMILYNAME], [ADDRESS], [POSTADD], [POSTOFF] and the MAC key, each followed by '&'
    String paymentFormMacParametersLine = formParams.get(SOLOPMT_VERSION)
    + "&" + formParams.get(SOLOPMT_STAMP)
    + "&" + formParams.get(SOLOPMT_RCV_ID)
    + "&" + formParams.get(SOLOPMT_AMOUNT)
    + "&" + formParams.get(SOLOPMT_REF)
    + "&" + formParams.get(SOLOPMT_DATE)
    + "&" + formParams.get(SOLOPMT_CUR);
    
    // Every part after CONSENT appends its own trailing '&'.
    paymentFormMacParametersLine += "&" + formParams.get(SOLOPMT_CONSENT)+"&";
    
    if (formParams.get(SOLOPMT_PURCHASE_ENC)!=null && !formParams.get(SOLOPMT_PURCHASE_ENC).isEmpty()){
      paymentFormMacParametersLine += formParams.get(SOLOPMT_PURCHASE_ENC) + "&" ;
    }
    if (purchase.length()<=3300){
      paymentFormMacParametersLine += formParams.get(SOLOPMT_PURCHASE) + "&" ;
    }
    if (purchase.length()>3300 && purchase.length()<=6600){
      // Split parts go into the MAC back to back with no '&' between them, and a single '&'
      // follows the last one, so the MAC string matches the one-part case.
      paymentFormMacParametersLine += 
        formParams.get(SOLOPMT_PURCHASE) + 
        formParams.get(SOLOPMT_PURCHASE1) + "&";
    }
    if (purchase.length()>6600){
      paymentFormMacParametersLine += 
        formParams.get(SOLOPMT_PURCHASE) + 
        formParams.get(SOLOPMT_PURCHASE1) + 
        formParams.get(SOLOPMT_PURCHASE2) + "&";
    }

    // Empty or null payer fields are left out of the MAC string entirely, with no '&' placeholder,
    // while the form still carries them.
    if (formParams.get(SOLOPMT_FIRSTNAME)!=null && !formParams.get(SOLOPMT_FIRSTNAME).isEmpty()){
      paymentFormMacParametersLine += formParams.get(SOLOPMT_FIRSTNAME) + "&" ;
    }
    
    if (formParams.get(SOLOPMT_FAMILYNAME)!=null && !formParams.get(SOLOPMT_FAMILYNAME).isEmpty()){
      paymentFormMacParametersLine += formParams.get(SOLOPMT_FAMILYNAME) + "&" ;
    }
    if (formParams.get(SOLOPMT_ADDRESS)!=null && !formParams.get(SOLOPMT_ADDRESS).isEmpty()){
      paymentFormMacParametersLine += formParams.get(SOLOPMT_ADDRESS) + "&" ;
    }
    if (formParams.get(SOLOPMT_POSTADD)!=null && !formParams.get(SOLOPMT_POSTADD).isEmpty()){
      paymentFormMacParametersLine += formParams.get(SOLOPMT_POSTADD) + "&" ;
    }
    if (formParams.get(SOLOPMT_POSTOFF)!=null && !formParams.get(SOLOPMT_POSTOFF).isEmpty()){
      paymentFormMacParametersLine += formParams.get(SOLOPMT_POSTOFF) + "&" ;
    }

    // The MAC key comes last and is also followed by '&'.
    paymentFormMacParametersLine += mackey + "&";    

    
    
    try {
      // The MAC is sent in upper case; the same is expected on return.
      formParams.put(SOLOPMT_MAC, MD5.getAsString (paymentFormMacParametersLine, CHARSET).toUpperCase ());
    } catch (UnsupportedEncodingException e) {
    }
    
    Form form = new Form (providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded")
    .setAcceptCharset (CHARSET)
    .setName ("paymentform");
    
    parameterTool.addHiddenFields (formParams, form);
    return form;
    
  }
  
  

  public int readPaymentResult(PaymentTransaction transaction,
      HttpServletRequest req, HttpServletResponse res) throws PaymentException {
        

    String resultStr = req.getParameter("result");
    
    

    if (resultStr != null) {
      // The return MAC must use the same key as the form, so test mode again selects the test key.
      String mackey = null;
      if (getTestMode ()) {
        mackey = TEST_SOLOPMT_MAC;
      }
      else {
        mackey = getMac();
      }
      
      // The returned MAC is recalculated over RETURN_VERSION, RETURN_STAMP, RETURN_REF, [RETURN_PAID]
      // and the MAC key, each followed by '&'; only a matching MAC is accepted.
      String paymentResultMacParametersLine = req.getParameter(RETURN_VERSION) + "&" + req.getParameter(RETURN_STAMP) + "&" + req.getParameter(RETURN_REF) + "&";

      // RETURN_PAID enters the MAC only when present and non-empty, matching how the return MAC is
      // built.
      if (req.getParameter(RETURN_PAID)!=null && !req.getParameter(RETURN_PAID).isEmpty()){
        paymentResultMacParametersLine += req.getParameter(RETURN_PAID) + "&";
      }
      paymentResultMacParametersLine += mackey + "&";
      String expectedMac = MD5.getAsString (paymentResultMacParametersLine).toUpperCase ();
      String mac = req.getParameter(RETURN_MAC);
      
      
      // The comparison ignores the case of the returned MAC; the expected value is already upper
      // case.
      if (mac != null && !mac.toUpperCase().equals(expectedMac)) {
        logger.warn ("MD5 hash calculation failed. MD5 hash expected:[" + expectedMac + "]. Returned [" + mac + "]");
        return FAILED_RETURN_MAC;
      }
      
      if (mac == null) {
        logger.warn ("MD5 hash missing.");
        return FAILED_RETURN_MAC;
      }
      
      String returnStamp = req.getParameter(RETURN_STAMP);
      // A valid MAC alone is not enough; the stamp must also belong to this transaction, so a
      // return for another order gives 4.
      if (!getStampVerifier(transaction).equals(returnStamp)) {
        logger.warn ("Returned stamp [" + returnStamp + "] does not match the transaction.");
        return FAILED_RETURN_MAC;
      }
      
      // A result value that is not an integer throws NumberFormatException here.
      int result = Integer.parseInt (resultStr);
      String paid = req.getParameter(RETURN_PAID);
      // A success code without a non-empty RETURN_PAID is treated as failed verification.
      if (result == ORDER_ACCEPTED && (paid == null || paid.isEmpty())) {
        logger.warn ("Payment reported as successful without a payment code.");
        return FAILED_RETURN_MAC;
      }
      
      return result;
    }
    
    // No result parameter is reported as 1, the same code as a rejected payment.
    return ORDER_FAILED;
    
  }

  /**
   * getter for sellerId parameter
   * @return return sellerId
   */
  public String getSellerId() {
    return getParameters ().get ("sellerId");
  }

  /**
   * getter for version parameter
   * @return return Version
   */
  public String getVersion() {
    return getParameters ().get ("version");
  }

  /**
   * getter for mac parameter
   * @return return Mac
   */
  public String getMac() {
    return getParameters ().get ("mac");
  }

  /**
   * getter for test_mode
   * @return return test_mode
   */
  public boolean getTestMode () {
    // A missing value or anything other than "true", ignoring case, means production mode.
    return Boolean.parseBoolean(getParameters ().get ("test_mode"));
  }

  /**
   * Setter for sellerId attribute of payment method
   * @param sellerId String value of sellerId
   */
  public void setSellerId (String sellerId) {
    // Empty input removes the entry, so getSellerId returns null rather than an empty string.
    if (sellerId == null || sellerId.equals (""))
      getParameters ().remove ("sellerId");
    else
      getParameters ().put ("sellerId", sellerId);
  }

  /**
   * Setter for Version attribute of payment method
   * @param version String value of version
   */
  public void setVersion (String version) {
    if (version == null || version.equals (""))
      getParameters ().remove ("version");
    else
      getParameters ().put ("version", version);
  }

  /**
   * Setter for Mac attribute of payment method
   * @param mac String value of mac
   */
  public void setMac (String mac) {
    if (mac == null || mac.equals (""))
      getParameters ().remove ("mac");
    else
      getParameters ().put ("mac", mac);
  }

  /**
   * Method for setting payment running in tests mode or production mode
   * @param test_mode 
   */
  public void setTestMode (boolean test_mode) {
    String s = String.valueOf (test_mode);
    getParameters ().put ("test_mode", s);
  }
  
  
  /**
   * The stamp is the transaction date as ddMMyyyy followed by the order id fitted to 8 characters
   * with '0', so 16 characters in all. The form and the return check both call this, so they agree
   * only while time and order id stay unchanged.
   */
  protected String getStampVerifier(PaymentTransaction transaction) {
    return ((SimpleDateFormat) dateFormat2.clone()).format(transaction.getTime ())+Utils.toFixedLengthString (transaction.getOrderId ().toString (), 8, '0', false);
  }
  
  protected String getStamp (PaymentTransaction transaction) {
    return null;
  }

  @Override
  public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
    return null;
  }

  @Override
  public TD getAdditionalLogos() {
    return null;
  }

  @Override
  public String getButton() {
    return PAYMENT_BUTTON;
  }

  @Override
  public String getContentTypeEncoding() {
    return "UTF-8";
  }

  @Override
  public String getDefaultLanguage() {
    return null;
  }

  @Override
  public String getDefaultName() {
    return paymentId;
  }

  /**
   * @return payment id
   */
  public String getPaymentId() {
    return paymentId;
  }

  @Override
  public Currency[] getSupportedCurrencies() {
    return null;
  }

  @Override
  public String[] getSupportedLanguages() {
    return null;
  }

  @Override
  public Long getTransactionId(HttpServletRequest req) {
    return null;
  }

  @Override
  public String getType() {
    return "FIN";
  }

  @Override
  public boolean isOnlinePayment () {
    return true;
  }

  @Override
  public String readReferenceNumber(HttpServletRequest req) {
    return null;
  }

  /**
   * Always null; the stamp is checked inside readPaymentResult instead.
   */
  @Override
  public String readStamp(HttpServletRequest req) {
    return null;
  }
  @Override
  public void setPaymentId(String paymentId) {
    // The payment id is fixed.
  }

  @Override
  public String convertLanguageFromPGtoBank(String lang) {
    return null;
  }
  
}
