/*
 * Builds a ChronoPay POST form from a PaymentTransaction and interprets what the gateway sends
 * back. getPaymentForm collects payer data, an item summary, the price and two return URLs into a
 * map, then passes it to parameterTool to become hidden fields. The transaction id, the reference
 * and a time stamp travel in cs1 to cs3 and come back for getTransactionId, readReferenceNumber
 * and readStamp. readPaymentResult trusts the gateway's fields only after the posted product id
 * and total match; otherwise it falls back to the result flag in the return URL. The product id
 * lives in the inherited parameter map.
 */
package jalnotia.sse.payment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PayerInfo;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * ChronoPay payment module 
 * https://secure.chronopay.com/index_shop.cgi
 * 
 */
public class ChronoPayPayment extends Payment {

	public static final String paymentId = "chronopay";
	public static final String PAYMENT_URL = "https://secure.chronopay.com/index_shop.cgi"; 
	public static final String PAYMENT_BUTTON = "chronopay.gif";
	/**
	 * These names are used both as outgoing form fields and as keys read back from the gateway's
	 * request.
	 */
	public static final String CHRONOPMT_PRODUCT_ID = "product_id";
	public static final String CHRONOPMT_PRODUCT_NAME = "product_name";
	public static final String CHRONOPMT_PRODUCT_PRICE = "product_price";
	public static final String CHRONOPMT_PRODUCT_PRICE_CURRENCY = "product_price_currency";
	public static final String CHRONOPMT_LANGUAGE = "language";
	public static final String CHRONOPMT_CLIENT_FIRST_NAME = "f_name";
	public static final String CHRONOPMT_CLIENT_SURNAME = "s_name";
	public static final String CHRONOPMT_CLIENT_STREET = "street";
	public static final String CHRONOPMT_CLIENT_CITY = "city";
	public static final String CHRONOPMT_CLIENT_COUNTRY = "country";
	public static final String CHRONOPMT_CLIENT_PHONE = "phone";
	public static final String CHRONOPMT_CLIENT_EMAIL = "email";
	public static final String CHRONOPMT_CB_URL = "cb_url";
	public static final String CHRONOPMT_DECLINE_URL = "decline_url";
	public static final String CHRONOPMT_CB_TYPE = "cb_type";
	public static final String CHRONOPMT_ADDITIONALP1 = "cs1";
	public static final String CHRONOPMT_ADDITIONALP2 = "cs2";
	public static final String CHRONOPMT_ADDITIONALP3 = "cs3";
	
	
	/**
	 * Filled by mapCountryCodes on each getPaymentForm call; it holds six entries once filled.
	 */
	final HashMap<String, String> countryCodes = new HashMap<String, String>(7);
	/**
	 * Shared by all instances. formatStamp clones it before use because SimpleDateFormat is not
	 * thread-safe.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
    private static Logger logger = Logger.getLogger(ChronoPayPayment.class);
	
	
	/**
	 * Empty constructor
	 */
	public ChronoPayPayment() { }

	/**
	 * Seeds the parameter map with a placeholder product id, so getProduct_id is non-null until
	 * the real id is configured.
	 */
	public ChronoPayPayment(VatCategory vatCategory)
	{
		super("ChronoPay", "ChronoPay payment", vatCategory);
		
		// Add Product id as default payment parameter
		HashMap<String,String> param = new HashMap<String,String>();
		param.put(CHRONOPMT_PRODUCT_ID, "YOUR_PRODUCT_ID");  
    	super.setParameters(param);
	}
	
	/**
	 * @see jalnotia.sse.payment.Payment#getPaymentId()
	 */
	@Override
	public String getPaymentId()
	{
		return paymentId;
	}

	/**
	 * @see jalnotia.sse.payment.Payment#setPaymentId(java.lang.String)
	 */
	@Override
	public void setPaymentId(String paymentId)
	{
		// Only logs a mismatch. A null argument throws NullPointerException from equals.
		if(!paymentId.equals(getPaymentId()))
		{
			String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
			logger.warn(msg);
		}
	}
	
	/**
	 * No hash separator is returned and addHashKey adds nothing, so this module puts no hash into
	 * the form. It is used only for addHiddenFields.
	 */
	private ParameterTool parameterTool = new ParameterTool()
	{
		@Override
		public String getHashSeparator(boolean isLast)
	    {
	        return null;
	    }
		
		@Override
	    public void addHashKey( final List hashParameters)
	    {
	    }
	};

	/**
	 * @see jalnotia.sse.payment.Payment#getButton()
	 */
	@Override
	public String getButton() { 
		return PAYMENT_BUTTON; 
	}

    /**
     * @see jalnotia.sse.payment.Payment#getDefaultName()
     */
    @Override
    public String getDefaultName() 
 {
        return "ChronoPay";
    }

	/*
	 * @see jalnotia.sse.payment.Payment#getType()
	 */
	@Override
	public String getType() {
		return "INTERNATIONAL";
	}
	
	/**
	 * @see jalnotia.sse.payment.Payment#readReferenceNumber(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String readReferenceNumber(HttpServletRequest req)
	{
		// cs2 returns the transaction reference that getPaymentForm sent out; the result is null
		// when the gateway omits it.
		if (req.getParameter(CHRONOPMT_ADDITIONALP2) != null)
		{
			return req.getParameter(CHRONOPMT_ADDITIONALP2);
		}
		return null;
	}

	/**
	 * @see jalnotia.sse.payment.Payment#readStamp(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String readStamp(HttpServletRequest req)
	{
		// cs3 returns the stamp made by getStamp.
		if (req.getParameter(CHRONOPMT_ADDITIONALP3) != null)
		{
			return req.getParameter(CHRONOPMT_ADDITIONALP3);
		}
		return null;
	}

	/**
	 * @see jalnotia.sse.payment.Payment#formatStamp(java.util.Date, jalnotia.sse.payment.transaction.PaymentTransaction)
	 */
	@Override
	public String formatStamp(Date timeStamp, PaymentTransaction transaction)
	{
		// Returns the 14-digit time followed by the transaction id, passed through
		// Utils.toFixedLengthString with length 6 and fill character '0'.
		return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
	}

	public String getStamp(PaymentTransaction transaction)
	{	
		// Uses the transaction's own time, so the stamp is reproducible for that transaction.
		return formatStamp(transaction.getTime(), transaction);
	}
	
	/**
	 * @see jalnotia.sse.payment.Payment#getPaymentForm(jalnotia.sse.payment.transaction.PaymentTransaction)
	 */
	@Override
	public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
	{
		// Refills the map on each call; put overwrites existing keys, so repeated calls leave the
		// same six entries.
		mapCountryCodes();
    	// verifyTotalSum builds the same format, so the outgoing price and the posted total can be
    	// compared as strings.
    	DecimalFormat df = getDecimalFormat("0.00", '.');
    	
		PayerInfo pi = transaction.getPayerInfo();
	    
	    // No separator is added when returnURL already ends in '?' or '&'. Otherwise it is '?' if
	    // the URL has no '?', and '&' if it has one.
	    String separator = "";
		if (returnURL.endsWith("?") == false && returnURL.endsWith("&") == false)
		{
			separator = returnURL.indexOf('?') == -1 ? "?" : "&";
		}
	    
		String products = getProductNames(transaction);
	
		if (returnURL.endsWith("?") == false && returnURL.endsWith("&") == false)
		{
			separator = returnURL.indexOf('?') == -1 ? "?" : "&";
		}
		
		HashMap<String, String> formParams = new HashMap<String, String>();
		formParams.put(CHRONOPMT_PRODUCT_ID, getProduct_id());
		formParams.put(CHRONOPMT_PRODUCT_NAME, products);
		formParams.put(CHRONOPMT_PRODUCT_PRICE, df.format(transaction.getTotalCost()));
		formParams.put(CHRONOPMT_PRODUCT_PRICE_CURRENCY, transaction.getCurrencyCode());
		formParams.put(CHRONOPMT_CLIENT_FIRST_NAME, pi.getFirstName()); 
		formParams.put(CHRONOPMT_CLIENT_SURNAME, pi.getLastName()); 
		formParams.put(CHRONOPMT_CLIENT_STREET, pi.getStreet()); 
		formParams.put(CHRONOPMT_CLIENT_CITY, pi.getCity());
		// Country codes missing from the map give a null value for the country field.
		formParams.put(CHRONOPMT_CLIENT_COUNTRY, countryCodes.get(pi.getCountryCode()));
		formParams.put(CHRONOPMT_CLIENT_PHONE, pi.getPhone());
		formParams.put(CHRONOPMT_CLIENT_EMAIL, pi.getEmail());
		// Success goes back with result=0 and decline with result=1; readPaymentResult parses this
		// number when the gateway fields are absent.
		formParams.put(CHRONOPMT_CB_URL, returnURL + separator + "result=" + 0);
		formParams.put(CHRONOPMT_DECLINE_URL, returnURL + separator + "result=" + 1);
		// These three values round-trip through the gateway and are read back by getTransactionId,
		// readReferenceNumber and readStamp.
		formParams.put(CHRONOPMT_ADDITIONALP1, String.valueOf(transaction.getId()));
		formParams.put(CHRONOPMT_ADDITIONALP2, String.valueOf(transaction.getReference()));
		formParams.put(CHRONOPMT_ADDITIONALP3, String.valueOf(getStamp(transaction)));
		formParams.put(CHRONOPMT_CB_TYPE, "P");
		
	    // Creates form element
	    Form form = new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded")
	    .setAcceptCharset("UTF-8")
	    .setName("paymentform")
	    .setTarget("_top");

		parameterTool.addHiddenFields(formParams, form);
	    
	    return form;
	}

	/**
	 * @see jalnotia.sse.payment.Payment#readPaymentResult(jalnotia.sse.payment.transaction.PaymentTransaction, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
	{
		// The gateway's callback fields are checked first; "result" is only the flag placed in the
		// return URLs.
		String resultStr = req.getParameter("result");
		String type = req.getParameter("transaction_type");	
		String merchant = req.getParameter("product_id");
		String total = req.getParameter("total");
		
		// All three gateway fields must be present. Then the merchant check and the total check
		// must both pass before the type decides the result; a failure in either gives
		// ORDER_FAILED.
		if (type != null && merchant != null && total != null)
		{
			if(!verifyMerchant(merchant))
			{
				return ORDER_FAILED;
			}
			
			if(!verifyTotalSum(total, transaction))
			{
				return ORDER_FAILED;
			}
			
			return getResultBasedTransactionType(type, transaction);
		}
		else if (resultStr != null)
		{
			// A successful payment is only confirmed by the gateway callback fields
			int result = Integer.parseInt(resultStr);
			// A result equal to ORDER_ACCEPTED from the URL flag is downgraded to ORDER_PENDING;
			// other values are returned unchanged. A non-numeric flag makes parseInt throw
			// NumberFormatException.
			return result == ORDER_ACCEPTED ? ORDER_PENDING : result;
		}
		
		// Neither gateway fields nor a result flag were present.
		return ORDER_FAILED;
	}

	/**
	 * Checks if posted merchant is consistant with defined one.
	 */
	private boolean verifyMerchant(String merchant)
	{
		// Exact match only. If no product id is configured, getProduct_id is null and the check
		// fails.
		if(merchant.equals(getProduct_id()))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks if posted total sum is consistant with transaction total sum.
	 */
	private boolean verifyTotalSum(String total, PaymentTransaction transaction)
	{
		DecimalFormat df = getDecimalFormat("0.00", '.');
		// Compared as text, so a posted "12.5" fails against a formatted "12.50".
		if(df.format(transaction.getTotalCost()).equals(total))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Maps the posted transaction type to a payment result.
	 */
	private int getResultBasedTransactionType(String type, PaymentTransaction transaction)
	{
		// "onetime" and "rebill" give accepted, "initial" gives pending, and "cancel" gives
		// cancelled. "decline", "expire", "refund" and "chargeback" give failed, and any unknown
		// type gives pending.
		if(type.equals("onetime"))
		{
			return ORDER_ACCEPTED;
		}
		else if(type.equals("initial"))
		{
			return ORDER_PENDING;
		}
		else if(type.equals("decline"))
		{
			return ORDER_FAILED; 
		}
		else if(type.equals("rebill"))
		{
			return ORDER_ACCEPTED;
		}
		else if(type.equals("cancel"))
		{
			return ORDER_CANCELLED;
		}
		else if(type.equals("expire"))
		{
			return ORDER_FAILED;
		}
		else if(type.equals("refund"))
		{
			return ORDER_FAILED;
		}
		else if(type.equals("chargeback"))
		{
			return ORDER_FAILED;
		}
		
		return ORDER_PENDING;
	}
	

	/**
	 * @see jalnotia.sse.payment.Payment#getAdditionalLogos()
	 */
	@Override
	public TD getAdditionalLogos()
	{
		return null;
	}
	
	/**
	 * Builds a comma separated list of the transaction's items as "quantityx name".
	 */
	private String getProductNames(PaymentTransaction transaction)
	{
		// For two of "Cap" and one of "Mug" this builds "2x Cap,1x Mug"; with no items it returns
		// an empty string.
		Iterator it = transaction.getItems().iterator();
		String products = "";
		OrderItem oi;
		
		int counter = 0;
		while(it.hasNext())
		{
			oi = (OrderItem) it.next();
			// The counter keeps a comma from being placed before the first item.
			if(counter != 0)
			{
				products += ",";
			}
			
			products += oi.getQuantity() + "x " + oi.getName();
			counter++;
		}
		
		return products;
	}

	/**
	 * Maps two-letter codes to the three-letter codes sent in the country field; any other code is
	 * sent as null.
	 */
	private void mapCountryCodes()
	{
		// systems internal codes (left) --> payment gateway codes (right)
		countryCodes.put("FI", "FIN");
		countryCodes.put("US", "USA");
		countryCodes.put("EE", "EST");
		countryCodes.put("SE", "SWE");
		countryCodes.put("RU", "RUS");
		countryCodes.put("NO", "NOR");
	}
	
	@Override
	public Long getTransactionId(HttpServletRequest req)
	{
        // If cs1 is missing or non-numeric, the Long constructor throws NumberFormatException.
        return new Long(req.getParameter(CHRONOPMT_ADDITIONALP1));
	}
	
	public String getProduct_id() {
		// Read from the inherited parameter map that the constructor seeds.
		return getParameters().get(CHRONOPMT_PRODUCT_ID);
	}
	
	public void setProduct_id(String product_id) {
		// A null or empty id removes the key, after which getProduct_id returns null and every
		// merchant check fails.
		if(product_id != null && !product_id.equals(""))
		{
			getParameters().put(CHRONOPMT_PRODUCT_ID, product_id);
		}
		else
		{
			getParameters().remove(CHRONOPMT_PRODUCT_ID);
		}
	}
	
    /**
     * Not needed
     */
    @Override
    public Currency[] getSupportedCurrencies() {
        // Null rather than an empty array.
        return null;
    }
    
    /**
     * @see jalnotia.sse.payment.Payment#isOnlinePayment()
     */
    @Override
    public boolean isOnlinePayment() {
        // Marks this as an online gateway method.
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
