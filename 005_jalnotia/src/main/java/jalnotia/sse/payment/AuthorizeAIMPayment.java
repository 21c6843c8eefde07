/*
 * Builds an HTML POST form that sends an order to the Authorize.net AIM gateway, filling hidden
 * fields from the module's configured parameters, the order's converted total and the order's
 * billing details. The overload that takes a servlet response passes its work on to the
 * five-argument getForm. Everything else here returns fixed values or nothing. The
 * transaction-based methods getPaymentForm, readPaymentResult and formatStamp throw
 * UnsupportedOperationException, readPayment returns 0, and the request readers return null, so
 * the form is the only working output. The configured map from getParameters supplies the login,
 * the transaction key, the version and the hash inputs.
 */
package jalnotia.sse.payment;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.orders.Order;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.MD5;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * Payment module for Authorize.net AIM payment gateway.
 */
public class AuthorizeAIMPayment extends Payment
{
    /**
     * Used only by setPaymentId, to warn when the stored id differs from paymentId.
     */
    private static final Logger logger = Logger.getLogger(AuthorizeAIMPayment.class);

    /**
	 * Payment id mapping
	 */
	public static final String paymentId = "authorizeaim";		
    
    // Payment URL
    public static final String PAYMENT_URL = "https://certification.authorize.net/gateway/transact.dll";
    
    // Authorize.net orders buttons
    public static final String PAYMENT_BUTTON = "";
    
    // KEY values
    public static final String HASH_VALUE = "Hash_Value";
    /**
     * These x_ constants serve as hidden field names in getForm. X_VERSION, X_LOGIN and X_TRAN_KEY
     * also act as keys into the configured parameter map, and getMD5Hash looks up X_TRANS_ID there
     * too.
     */
    public static final String X_VERSION = "x_Version";
    public static final String X_DELIM_DATA = "x_Delim_Data";
    public static final String X_LOGIN = "x_Login";
    public static final String X_TRAN_KEY = "x_Tran_Key";
    public static final String X_AMOUNT = "x_Amount";
    public static final String X_CARD_NUM = "x_Card_Num";
    public static final String X_EXP_DATE = "x_Exp_Date";
    public static final String X_TYPE = "x_Type";
    public static final String X_BANK_ABA_CODE = "x_Bank_ABA_Code";
    public static final String X_BANK_ACCT_NUM = "x_Bank_Acct_Num";
    public static final String X_BANK_ACCT_TYPE = "x_Bank_Acct_Type";
    public static final String X_BANK_NAME = "x_Bank_Name";
    public static final String X_BANK_ACCT_NAME = "x_Bank_Acct_Name";
    public static final String X_TEST_REQUEST = "x_Test_Request";
    public static final String X_FIRST_NAME = "x_First_Name";
    public static final String X_LAST_NAME = "x_Last_Name";
    public static final String X_COMPANY = "x_Company";
    public static final String X_ADDRESS = "x_Address";
    public static final String X_CITY = "x_City";
    public static final String X_STATE = "x_State";
    public static final String X_ZIP = "x_Zip";
    public static final String X_COUNTRY = "x_Country";
    public static final String X_PHONE = "x_Phone";
    public static final String X_FAX = "x_Fax";
    public static final String X_CUST_ID = "x_Cust_ID";
    public static final String X_CUST_IP = "x_Cust_IP";
    public static final String X_CUSTOMER_TAX_ID = "x_Customer_Tax_ID";
    public static final String X_EMAIL = "x_Email";
    public static final String X_EMAIL_CUSTOMER = "x_Email_Customer";
    public static final String X_MERCHANT_EMAIL = "x_Merchant_Email";
    public static final String X_INVOICE_NUM = "x_Invoice_Num";
    public static final String X_DESCRIPTION = "x_Description";
    public static final String X_SHIP_TO_FIRST_NAME = "x_Ship_To_First_Name";
    public static final String X_SHIP_TO_LAST_NAME = "x_Ship_To_Last_Name";
    public static final String X_SHIP_TO_COMPANY = "x_Ship_To_Company";
    public static final String X_SHIP_TO_ADDRESS = "x_Ship_To_Address";
    public static final String X_SHIP_TO_CITY = "x_Ship_To_City";
    public static final String X_SHIP_TO_STATE = "x_Ship_To_State";
    public static final String X_SHIP_TO_ZIP = "x_Ship_To_Zip";
    public static final String X_SHIP_TO_COUNTRY = "x_Ship_To_Country";
    public static final String X_CURRENCY_CODE = "x_Currency_Code";
    public static final String X_METHOD = "x_Method";
    public static final String X_RECURRING_BILLING = "x_Recurring_Billing";
    public static final String X_CARD_CODE = "x_Card_Code";
    public static final String X_TRANS_ID = "x_Trans_ID";
    public static final String X_AUTH_CODE = "x_Auth_Code";
    
    static final String EXPIRE_DATE = "expireDate";
    static final String EXPIRE_YEAR = "expireYear";
    
    /**
     * Values for the X_TYPE field; getForm always sends AUTH_CAPTURE.
     */
    static final String AUTH_CAPTURE = "AUTH_CAPTURE";
    static final String AUTH_ONLY = "AUTH_ONLY";
    static final String PRIOR_AUTH_CAPTURE = "PRIOR_AUTH_CAPTURE";
    static final String CREDIT = "CREDIT";
    static final String CAPTURE_ONLY = "CAPTURE_ONLY";
    static final String VOID = "VOID";
    
    /**
     * Empty constructor
     */
    public AuthorizeAIMPayment()
    {
    }
    
    /**
     * The same display string is passed as both of the first two arguments of the Payment
     * constructor, along with the VAT category.
     */
    public AuthorizeAIMPayment(VatCategory vatCategory)
    {
        super("Authorize.net", "Authorize.net", vatCategory);
    }

    /**
     * @see jalnotia.sse.payment.Payment#getPaymentId()
     */
    @Override
    public String getPaymentId()
    {
        // Always returns the constant, whatever setPaymentId was given.
        return paymentId;
    }

    /**
     * @see jalnotia.sse.payment.Payment#setPaymentId(java.lang.String)
     */
    @Override
    public void setPaymentId(String paymentId)
    {
        // Nothing is stored: the method only compares the argument with the constant and logs a
        // warning when they differ. A null argument throws NullPointerException from equals.
        if(!paymentId.equals(getPaymentId()))
        {
	        String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
	        logger.warn(msg);
        }
    }
    
    /**
     * @see jalnotia.sse.payment.Payment#getType()
     */
    @Override
    public String getType() {
    	return "INTERNATIONAL";
    }
    
    @Override
    public String getDefaultName() {
    	return "Authorize.net";
    }
        
    /**
     * @see jalnotia.sse.payment.Payment#getButton()
     */
    @Override
    public String getButton()
    {
        // PAYMENT_BUTTON is an empty string, so this module names no button image.
        return PAYMENT_BUTTON;
    }

    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe. The
     * pattern yields 14 digits, so order id 42 gives those 14 digits followed by "42".
     */
    public String getStamp(Order order)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	    return format.format(order.getCreationTime()) + order.getId();
    }
    
    public Form getForm(HttpServletResponse res, Order order, DBModel model, int theme) throws Exception
    {        
    	// The response is ignored, and the payment type is fixed at 1 with no connection; the
    	// five-argument getForm reads neither value.
    	return getForm(order, model, 1, null, theme);    
    }

    /**
     * This is dummygenerated form.
     * @todo Check out the right information structure for Authorize.net payment system
     */
    public Form getForm(Order order, DBModel model, int paymentType, Connection con, int theme) throws Exception
    {
        // Get paymentParameters
        Map<String, String> parameters = this.getParameters();
	    // Index 0 is used both to convert the total here and to pick the label sent as
	    // X_CURRENCY_CODE.
	    CurrencyFormat currFormat = order.getCurrencyFormat();
		String receipt = "";
		// The pattern always gives two fraction digits. Because of the ',' passed with it,
		// getMD5Hash turns commas into dots before hashing.
		DecimalFormat df = getDecimalFormat("0.00", ',');
		String totalCost = df.format(currFormat.convertCurrency(0, order.getTotal()));
		
		// Any exception from getReceipt leaves the description empty instead of aborting the form;
		// getReceipt currently returns "" anyway.
		try {
			receipt = this.getReceipt(order, model);
		} catch (Exception e) {
			receipt = "";
		}
			
	    Select expireDate = new Select().setName(X_EXP_DATE);
	    Select expireYear = new Select().setName(X_EXP_DATE);
	    
    	for(int j = 2003; j < 2010; j++){
    		expireYear.addElement(new Option().setValue("" + j).addElement("" + j));
    	}
		
		for(int i = 1; i < 13; i++)
        {
		    expireDate.addElement(new Option().setValue((i < 10) ? ("0" + i) : ("" + i)).addElement((i < 10) ? ("0" + i) : ("" + i)));
        }
	    
	    // Creates form element
	    Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded")
	    .setAcceptCharset("UTF-8")
	    .setName("paymentform")
	    .setTarget("_top")
	    .addElement(new Input("HIDDEN", X_VERSION, parameters.get(X_VERSION)))
	    .addElement(new Input("HIDDEN", X_DELIM_DATA, "TRUE"))
	    .addElement(new Input("HIDDEN", X_LOGIN, parameters.get(X_LOGIN)))
	    .addElement(new Input("HIDDEN", X_TRAN_KEY, parameters.get(X_TRAN_KEY)))
	    .addElement(new Input("HIDDEN", X_AMOUNT, totalCost))
	    .addElement(new Input("HIDDEN", X_DESCRIPTION, receipt))
	    .addElement(new Input("HIDDEN", X_INVOICE_NUM, order.getId().toString()))
	    .addElement(new Input("HIDDEN", X_CURRENCY_CODE, currFormat.getLabel(0)))
	    .addElement(new Input("HIDDEN", X_EMAIL_CUSTOMER, "TRUE"))
	    .addElement(new Input("HIDDEN", X_MERCHANT_EMAIL, "merchant@shop.example"))
	    .addElement(new BR())
	    .addElement(new Input("HIDDEN", X_EXP_DATE, "11/2003"))
	    .addElement(new BR())
	    .addElement(new Input("HIDDEN", X_CARD_NUM, "40070000000027"))
	    .addElement(new BR())
	    
	    // Testcycle on
	    .addElement(new Input("HIDDEN", X_TEST_REQUEST, "TRUE"))
	    
	    .addElement(new Input("HIDDEN", X_TYPE, AUTH_CAPTURE))
	    .addElement(new Input("HIDDEN", X_METHOD, "CC"));
	    
	    // Each billing field is added only when the order value is non-null, so a missing value
	    // produces no hidden input at all rather than an empty one.
	    if(order.getFirstName() != null)       
	        form.addElement(new Input("HIDDEN", X_FIRST_NAME, order.getFirstName()));
		if(order.getSurname() != null)		    
		    form.addElement(new Input("HIDDEN", X_LAST_NAME, order.getSurname()));
		if(order.getStreet() != null)  
		    form.addElement(new Input("HIDDEN", X_ADDRESS, order.getStreet()));
		if(order.getCity() != null)  
		    form.addElement(new Input("HIDDEN", X_CITY, order.getCity()));
		if(order.getState() != null)  
		    form.addElement(new Input("HIDDEN", X_STATE, order.getState()));
		if(order.getZIPCode() != null)  
		    form.addElement(new Input("HIDDEN", X_ZIP, order.getZIPCode()));
		if(order.getPhone() != null)  
		    form.addElement(new Input("HIDDEN", X_PHONE, order.getPhone()));
		if(order.getCountryCode() != null)  
		    form.addElement(new Input("HIDDEN", X_COUNTRY, order.getCountryCode()));
		if(order.getEMail() != null)  
		    form.addElement(new Input("HIDDEN", X_EMAIL, order.getEMail()));
	    
	    // The submit button goes after every hidden field.
	    form.addElement(new BR())
	    .addElement(new Input("SUBMIT", "Submit", "submit"))
	    .addElement(new BR());
	    
	    return form;
    }
    
    /**
     * Reads nothing from the request and always reports 0.
     */
    public int readPayment(HttpServletRequest req, Order order, int paymentType) throws Exception
    {
        return 0;
    }
    
    /**
     * @see jalnotia.sse.payment.Payment#readReferenceNumber(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public String readReferenceNumber(HttpServletRequest req)
    {
		return null;
    }

    /**
     * @see jalnotia.sse.payment.Payment#readStamp(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public String readStamp(HttpServletRequest req)
    {
    	return null;
    }

    /**
     * Same format as getStamp, but the caller supplies the time instead of the order's creation
     * time.
     */
    public String formatTimeStamp(Date timeStamp, Order order)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	    return format.format(timeStamp) + order.getId();
    }
    
    /**
     * Of the arguments, only totalCost enters the digest; order, receipt and currFormat are not
     * read. The input is the configured hash value, login and X_TRANS_ID from the parameter map,
     * followed by the total. For example, "12,50" is appended as "12.50".
     */
    public String getMD5Hash(Order order, String totalCost, String receipt, CurrencyFormat currFormat)
    {
        Map<String, String> parameters = getParameters();

        StringBuffer params = new StringBuffer();
	    // A parameter missing from the map makes StringBuffer.append add the text "null", which
	    // still yields a digest.
	    params.append(parameters.get(HASH_VALUE));
	    params.append(parameters.get(X_LOGIN));
	    params.append(parameters.get(X_TRANS_ID));
	    params.append(totalCost.replaceAll(",", "."));
	    
	    // The digest string is lowercased before it is returned.
	    return MD5.getAsString(params.toString()).toLowerCase();
    }
    
    private String getReceipt(Order order, DBModel model) throws Exception
    {
		// Always empty, so X_DESCRIPTION is sent with no text.
		return "";	
    }

    /**
     * This implementation does nothing
     */
    public void invokePaymentSpecificPaidEvent(DBModel model, Order order)
    {
    }

    /**
     * @see jalnotia.sse.payment.Payment#getPaymentForm(jalnotia.sse.payment.transaction.PaymentTransaction)
     */
    @Override
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
    {
        // The transaction-based API is not supported; callers of this module must use getForm.
        throw new UnsupportedOperationException();
    }
    
    /**
     * @see jalnotia.sse.payment.Payment#readPaymentResult(jalnotia.sse.payment.transaction.PaymentTransaction, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @see jalnotia.sse.payment.Payment#formatStamp(java.util.Date, jalnotia.sse.payment.transaction.PaymentTransaction)
     */
    @Override
    public String formatStamp(Date timeStamp, PaymentTransaction transaction)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public TD getAdditionalLogos()
    {
        return null;
    }

    /**
     * Not needed
     * 
     * @see jalnotia.sse.payment.Payment#getTransactionId(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public Long getTransactionId(HttpServletRequest req)
    {
        // No transaction id is ever read from the request.
        return null;
    }

    /**
     * @see jalnotia.sse.payment.Payment#getSupportedCurrencies()
     */
    @Override
    public Currency[] getSupportedCurrencies() {
        // Only Payment.EURO is reported as supported.
        return new Currency[] { Payment.EURO };
    }
    
    /**
     * @see jalnotia.sse.payment.Payment#isOnlinePayment()
     */
    @Override
    public boolean isOnlinePayment() {
        // Marks this as an online method, in contrast to offline modules such as cash on delivery.
        return true;
    }

    /**
     * @see jalnotia.sse.payment.Payment#getContentTypeEncoding()
     */
    @Override
    public String getContentTypeEncoding()
    {
        return "UTF-8";
    }

    /**
     * @see jalnotia.sse.payment.Payment#getSupportedLanguages()
     */
    @Override
    public String[] getSupportedLanguages() {
        return null;
    }
    
    /**
     * @see jalnotia.sse.payment.Payment#convertLanguageFromPGtoBank(java.lang.String)
     */
    @Override
    public String convertLanguageFromPGtoBank(String lang) {
      return null;
    }
    
    /**
     * @see jalnotia.sse.payment.Payment#getDefaultLanguage()
     */
    @Override
    public String getDefaultLanguage() {
        return null;
    }
}
