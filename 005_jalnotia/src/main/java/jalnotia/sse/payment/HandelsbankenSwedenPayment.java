/*
 * Builds the outgoing payment form for a bank payment server and checks the result the server
 * sends back, with merchant id, password and language kept in the inherited parameter map.
 * getPaymentForm collects the order fields, adds an MD5 checksum over the named MAC parameters,
 * picks the Swedish or English server URL, and emits the fields as hidden inputs on a POST form
 * aimed at the top frame. readPaymentResult recomputes the checksum over the returned fields and
 * turns the `result` request parameter into a status code. One shared timestamp formatter serves
 * the stamp methods and the form's latest-booking time.
 */
package jalnotia.sse.payment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

public class HandelsbankenSwedenPayment extends Payment 
{
	private static final Logger logger = Logger.getLogger(HandelsbankenSwedenPayment.class);

	/** The id used to identify this payment method in most situations. */
	public static final String paymentId = "handelsbankensweden";
	
	/** Urls of the payment server. */ 
	private static final String PAYMENT_URL_SE = "https://secure.handelsbanken.se/bb/glss/servlet/ssco_dirapp?entryId=switch&appAction=doDirectPay&SwitchAction=3&handOverDataType=1&appName=ssse&language=sv&country=SE"; 
	private static final String PAYMENT_URL_EN = "https://secure.handelsbanken.se/bb/glss/servlet/ssco_dirapp?entryId=switch&appAction=doDirectPay&SwitchAction=3&handOverDataType=1&appName=ssse&language=en&country=GB";
	private static final String PAYMENT_BUTTON =  "Handelsbanken_logo.gif";
	
	public static final String VAR_MERCHANT_ID = "merchantId";
	public static final String VAR_MERCHANT_PASSWORD = "password";
	public static final String VAR_LANGUAGE = "language";
	
	private static final String MERCHANT_ID = "butikid";
	private static final String ORDER_NUMBER = "ordernummer";
	private static final String ORDER_AMOUNT = "orderbelopp";
	private static final String MD5SUM = "kontrollsumma";
	private static final String ORDER_DATE = "senastebokningstid";
	private static final String RETURN_URL = "retururl";
		
	private static final String RET_MERCHANT_ID = "butikid";
	private static final String RET_ORDER_NUMBER = "ordernummer";
	private static final String RET_AMOUNT = "orderbelopp";
	private static final String RET_STATUS = "status";
	private static final String RET_ORDER_DATE = "timestamp";
	private static final String RET_MD5SUM = "kontrollsumma";	
	
	
	/**
	 * Instance formatter yielding 14 digits, for example 20240131235959 style, shared by
	 * formatStamp, getStamp and getPaymentForm.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/** The parameters needed for the payment form message authentication code calculation. */
	private static final String[] PAYMENT_FORM_MAC_PARAMETERS =
	{
		VAR_MERCHANT_ID, 
		ORDER_NUMBER,
		ORDER_AMOUNT,
		VAR_MERCHANT_PASSWORD
	};

	/** The parameters needed for the payment return message authentication code calculation. */
	private static final String[] PAYMENT_RETURN_MAC_PARAMETERS =
	{
		RET_MERCHANT_ID, 
	    RET_ORDER_NUMBER,
	    RET_AMOUNT,
	    RET_STATUS,
	    RET_ORDER_DATE,
	    VAR_MERCHANT_PASSWORD
	};
	
	// empty implementation since not needed.
	private ParameterTool parameterTool = new ParameterTool()
	{
		// An empty separator and no extra hash key mean the helper is given no separator text
		// between hashed values and no extra key.
		public String getHashSeparator(boolean isLast){return "";}
		public void addHashKey(List hashParameters){}
	};

	public String getPaymentId()
	{
		return paymentId;
	}

	public void setPaymentId(String paymentId)
	{
		// A mismatch is only logged; the id stays the class constant.
		if (!paymentId.equals(getPaymentId()))
			logger.warn("The paymentId in database [ "+paymentId+" ] doesn't match with "+getPaymentId());
	}

	public String getButton()
	{
		return PAYMENT_BUTTON;
	}

    public String getType()
    {
        return "SWE";
    }	

	public HandelsbankenSwedenPayment() { }
	
	public HandelsbankenSwedenPayment(VatCategory vatCategory)
	{
		super("Handelsbanken Sweden", "Handelsbanken Sweden", vatCategory);
	}
	
	public String getDefaultName()
	{
		return "HandelsBankenSweden";
	}
	
	public String getHashSeparator(boolean isLast)
	{
		return "";
	}

	public String readReferenceNumber(HttpServletRequest req)
	{
	  // Returns the empty string rather than null when the order number is absent.
	  if (req.getParameter(ORDER_NUMBER) != null) return req.getParameter(ORDER_NUMBER); else return "";	
	}

    public String readStamp(HttpServletRequest req)
    {
        // The stamp is read from the same order-number field as the reference number.
        if (req.getParameter(ORDER_NUMBER) != null) return req.getParameter(ORDER_NUMBER); else return "";
    }    
	
	public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
		// Stamp is the 14-digit formatted time followed by the transaction id fixed to six
		// characters with '0' as fill.
		return dateFormat.format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
	}
	
	public String getStamp(PaymentTransaction transaction) 
	{
        // Same layout as formatStamp, but takes the time stored on the transaction.
        return dateFormat.format(transaction.getTime()) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
	{
        DecimalFormat df = getDecimalFormat("0.00",',');
        
        String separator = "";
        if (!returnURL.endsWith("?") && !returnURL.endsWith("&"))
        { 
            if(returnURL.indexOf('?') == -1)
              separator = "?";
            else
              separator = "&";
        }           

		HashMap formParams = new HashMap();
        // Formats with two decimals and a comma separator, so a total of 123.5 becomes "123,50".
        String price = df.format(transaction.getTotalCost()).toString();

        formParams.put(RETURN_URL, returnURL + separator + "result=" + 0);
		formParams.put(MERCHANT_ID, getMerchantId());
        formParams.put(ORDER_NUMBER, transaction.getReference());
        formParams.put(ORDER_DATE, dateFormat.format(new Date()));
        // Stripping every non-digit turns "123,50" into "12350", the amount in hundredths.
        formParams.put(ORDER_AMOUNT, price.replaceAll("[^0-9]", ""));
        // Must run after the other fields are stored, since the hash is computed from formParams;
        // MD5SUM itself is added only afterwards, so its own value is not part of the hash input.
        formParams.put(MD5SUM, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS));
		
        String formURL = null;
        
        // The constant comes first so a null language simply falls through to the Swedish URL;
        // only "en", in any case, selects English.
        if ("en".equalsIgnoreCase(getLanguage()))
        {
          formURL = PAYMENT_URL_EN;
        }
        else
        {
          formURL = PAYMENT_URL_SE;
        }
        		
        Form form = new Form(providerUrl(formURL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");		
		
        parameterTool.addHiddenFields(formParams, form);
        
		return form;
	}

	
	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
	{            
      String resultStr = req.getParameter("result");

      // Without a `result` parameter the return is never trusted and counts as a MAC failure.
      if(resultStr != null)
      {
		// Recomputes the checksum from the returned merchant id, order number, amount, status,
		// timestamp and password, in the order of PAYMENT_RETURN_MAC_PARAMETERS.
		String expectedMac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
        String mac = req.getParameter(RET_MD5SUM);

        // A mismatching mac still reports a failed transaction as failed
        if(mac != null && !mac.toUpperCase().equals(expectedMac.toUpperCase()))
        {
          // A non-numeric `result` makes Integer.parseInt throw NumberFormatException, which this
          // method does not catch.
          if(Integer.parseInt(resultStr) == ORDER_CANCELLED)
          {
            return ORDER_CANCELLED;
          }
          else
         {
            return FAILED_RETURN_MAC;
         }
        }
        else
        {
          // Reaching here with a null mac means no checksum was sent at all, which is refused just
          // like a wrong one.
          if(mac == null)
          {
              return FAILED_RETURN_MAC;
          }

          // Only a present and matching checksum lets the `result` value pass through unchanged as
          // the status code.
          return Integer.parseInt(resultStr);
        }
      }

      return FAILED_RETURN_MAC;
	}
	
    public TD getAdditionalLogos()
    {
        return null;
    }
    
    public Long getTransactionId(HttpServletRequest req)
    {
        return null;
    }


    public Currency[] getSupportedCurrencies()
    {
        return new Currency[] { SEK };
    }
    
    public void setMerchantId(String merchantId)
    {
        // Null or empty input removes the key instead of storing a blank id; setPassword follows
        // the same rule.
        if((merchantId != null)&&(!merchantId.equals("")))
        {
          getParameters().put(VAR_MERCHANT_ID, merchantId);
        }
        else
        {
          getParameters().remove(VAR_MERCHANT_ID);
        }
    }
    
    public String getMerchantId()
    {
        return getParameters().get(VAR_MERCHANT_ID);
    }

    public void setPassword(String merchantPassword)
    {
        if((merchantPassword != null)&&(!merchantPassword.equals("")))
        {
          getParameters().put(VAR_MERCHANT_PASSWORD, merchantPassword);
        }
        else
        {
          getParameters().remove(VAR_MERCHANT_PASSWORD);
        }
    }
    
    public String getPassword()
    {
        return getParameters().get(VAR_MERCHANT_PASSWORD);
    }
    
    public void setLanguage(String language)
    {
        // Stored as given, null included; getDefaultLanguage reads the same key.
        getParameters().put(VAR_LANGUAGE, language);
    }
    
    public String getLanguage()
    {
        return getParameters().get(VAR_LANGUAGE);
    }
    
    public boolean isOnlinePayment() { return true; }
    
    public String getContentTypeEncoding() { return "UTF-8"; }
       
    public String[] getSupportedLanguages()
    {
        return new String[]{"sv","en"};
    }

    public String convertLanguageFromPGtoBank(String lang)
    {
        // "sv" and "en" are matched without regard to case and returned in lower case; any other
        // value falls back to the configured language, which may be null.
        if (lang.equalsIgnoreCase("sv"))
        {
            return "sv";
        }
        else if (lang.equalsIgnoreCase("en"))
        {
            return "en";
        }
        else
        {
            return getDefaultLanguage();
        }
    }

    public String getDefaultLanguage()
    {
        return getParameters().get(VAR_LANGUAGE);
    }

}
