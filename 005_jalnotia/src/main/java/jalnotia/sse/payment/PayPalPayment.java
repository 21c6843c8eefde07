package jalnotia.sse.payment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PayerInfo;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * Builds the PayPal cart form and validates the notifications PayPal posts back. Result codes used
 * here are 0 completed, 1 validation failed, 2 cancelled or mismatched, 3 pending and 4 invalid.
 */
public class PayPalPayment extends Payment
{
    // Initiating payment logger
    private static Logger logger = Logger.getLogger(PayPalPayment.class);

    // Paypal transaction with payment id
    public final static String paymentId = "paypal";

    // Payment URL
    public final static String PAYMENT_URL = "https://www.paypal.com/cgi-bin/webscr";
    public final static String SANDBOX_PAYMENT_URL = "https://www.sandbox.paypal.com/cgi-bin/webscr";
    
    // Payment button image
    public final static String PAYMENT_BUTTON = "x-click-but02.gif";

    // Payment filed names
    public final static String CMD = "cmd";
    public final static String REDIRECT_CMD = "redirect_cmd";
    public final static String UPLOAD = "upload";
    public final static String BUSINESS = "business";
    public final static String RECEIVER_EMAIL = "receiver_email";
    public final static String INVOICE = "invoice";
    public final static String CUSTOM = "custom";
    public final static String MEMO = "memo";
    public final static String TAX = "tax";
    public final static String OPTION_SELECTION1 = "option_selection1";
    public final static String OPTION_NAME1 = "option_name1";
    public final static String OPTION_SELECTION2 = "option_selection2";
    public final static String OPTION_NAME2 = "option_name2";
    public final static String PAYMENT_DATE = "payment_date";
    public final static String SETTLE_AMOUNT = "settle_amount";
    public final static String RETURN = "return";
    public final static String CANCEL_RETURN = "cancel_return";
    public final static String NOTIFY_URL = "notify_url";
    public final static String SETTLE_CURRENCY = "settle_currency";
    public final static String EXCHANGE_RATE = "exchange_rate";
    public final static String MC_GROSS = "mc_gross";
    public final static String MC_FEE = "mc_fee";
    public final static String MC_CURRENCY = "mc_currency";
    public final static String TXN_ID = "txn_id";
    public final static String TXN_TYPE = "txn_type";

    // Payer information filed names
    public final static String FIRST_NAME = "first_name";
    public final static String LAST_NAME = "last_name";
    public final static String ADDRESS1 = "address1";
    public final static String CITY = "city";
    public final static String STATE = "state";
    public final static String ZIP = "zip";
    public final static String COUNTRY = "country";
    public final static String EMAIL = "email";

    // Additional Form fields
    public final static String ITEM_NAME = "item_name";
    public final static String ITEM_NUMBER = "item_number";
    public final static String QUANTITY = "quantity";
    public final static String AMOUNT = "amount";

    // Paypal information filed names
    public final static String ADDRESS_STATUS = "address_status";
    public final static String PAYER_EMAIL = "payer_email";
    public final static String PAYER_ID = "payer_id";
    public final static String PAYER_STATUS = "payer_status";
    public final static String PAYMENT_STATUS = "payment_status";
    public final static String PAYMENT_TYPE = "payment_type";
    public final static String NOTIFY_VERSION = "notify_version";
    public final static String VERIFY_SIGN = "verify_sign";
    public final static String PAYMENT_GROSS = "payment_gross";
    public final static String PAYMENT_FEE = "payment_fee";
    public final static String CURRENCY_CODE = "currency_code";
    public final static String TEST_MODE = "test_mode";

    // PayPal validation responses and payment status values
    final static String VERIFIED = "VERIFIED";
    final static String INVALID = "INVALID";
    final static String COMPLETED = "Completed";
    final static String PENDING = "Pending";

    // For formatting time stamp of the transaction
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");


    // Convert string of parameters to hidden fields
	private ParameterTool parameterTool = new ParameterTool()
	{
        // The PayPal form carries no hash, so the hooks add no separator and no hash key.
        public String getHashSeparator(boolean isLast) {
            return "";
        }

        public void addHashKey(List hashParameters) {
        }
   	};
    
	/**
     * Constructs payment entity and initiates fields. <p>
     *
     * @param vatCategory VAT category that the payment holds.
     */
    public PayPalPayment(VatCategory vatCategory)
    {
        super("PayPal", "PayPal Payment", vatCategory);
        // As example, setting initial parameters
        HashMap<String, String> param = new HashMap<String, String>();
        // BUSINESS is compared with receiver_email when a result is checked, so it must hold the
        // receiving PayPal account.
        param.put(BUSINESS, "xxx");
        param.put(NOTIFY_VERSION, "1.7");
        // "1" selects the sandbox URL, both in the form and when validating.
        param.put(TEST_MODE, "0");
        super.setParameters(param);
    }

    /**
     * Parameters stay unset here. getPaymentForm reads BUSINESS, NOTIFY_VERSION and TEST_MODE from
     * them.
     */
    public PayPalPayment()
    {}
    
    /**
     * Returns payment id.
     *
     * @return payment id as <code>String</code>.
     */
    public String getPaymentId()
    {
        return paymentId;
    }

    /**
     * The payment id is fixed; only logs a warning if the given id differs from it.
     *
     * @param paymentId unique identification code for the payment
     */
    public void setPaymentId(String paymentId)
    {
        // The given id is never stored; getPaymentId always returns the fixed "paypal".
        if( !paymentId.equals( getPaymentId() ) )
        {
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }

    /**
     * Returns file name of the button.
     */
    public String getButton()
    {
        return PAYMENT_BUTTON;
    }

    /**
     * Returns default name of the Payment method. <p>
     * 
     * @return default name of the Payment method as String.
     */
    public String getDefaultName()
    {
        return "PayPal";
    }

    /**
     * @return <code>INTERNATIONAL</code>
     */
    public String getType()
    {
        return "INTERNATIONAL";
    }

    /**
     * Stamp is yyyyMMddHHmmss + Virtual transaction id eg.
     * 20081011182002000001
     */
    public String getStamp(PaymentTransaction transaction)
    {
        // This is the time as yyyyMMddHHmmss followed by the transaction id, left-padded with '0'
        // to 6 characters. For example, id 1 at 2008-10-11 18:20:02 gives "20081011182002000001".
        return ((SimpleDateFormat) dateFormat.clone()).format(transaction.getTime()) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    /**
     * PayPal provides no reference number; always returns null.
     */
    public String readReferenceNumber(HttpServletRequest req)
    {
        // Nothing is read from the request; the result is always null.
        return null;
    }

    /**
     * Reads the time stamp from PayPal call back address
     */
    public String readStamp(HttpServletRequest req)
    {
    	// PayPal returns stamp (virtual transaction id) in custom field
        if( req.getParameter(CUSTOM) != null )
            return req.getParameter(CUSTOM);
        else
            return "";
    }

    /**
     * The transaction id is not read from the request; always returns null.
     */
    public Long getTransactionId(HttpServletRequest req)
    {
    	return null;
    }
      
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
    {
        Map parameters = getParameters();
        PayerInfo payer = transaction.getPayerInfo();
        DecimalFormat df = getDecimalFormat("0.00", '.');
        
        String separator = "";

        // NOTE To enable manual transaction amount confirmation, the return
        // address must be appended by the status parameter. The separator must
        // be either '?' or '&' depending on whether it's already included in
        // the return address. This parameter must be notified to PayPal as
        // "return" and "cancel_return" parameters, but must not be set as
        // "notify_url" parameter.
        if (!returnURL.endsWith("?") && !returnURL.endsWith("&"))
        {
            separator = (returnURL.indexOf('?') == -1 ? "?" : "&");
        }

        HashMap<String, String> formParams = new HashMap<String, String>();
        formParams.put(BUSINESS, (String) parameters.get(BUSINESS));
        // getVerifiedPaymentResult checks the returned invoice against this id, so the two must
        // stay in step.
        formParams.put(INVOICE, transaction.getId().toString());     // Only allows unique id
        formParams.put(CMD, "_cart");
        formParams.put(REDIRECT_CMD, "_xclick");
        formParams.put(UPLOAD, "1");
        // The notify URL gets the bare return URL with no result parameter, as the note above
        // requires.
        formParams.put(NOTIFY_URL, returnURL);
        formParams.put(CUSTOM, getStamp(transaction));                  // Returned by PayPal and read in readStamp
        // 0 and 2 are the codes getVerifiedPaymentResult returns for a completed and a cancelled
        // payment.
        formParams.put(RETURN, returnURL + separator + "result=" + 0);
        formParams.put(CANCEL_RETURN, returnURL + separator + "result=" + 2);
        formParams.put(CURRENCY_CODE, transaction.getCurrencyCode());
        formParams.put(NOTIFY_VERSION, (String) parameters.get(NOTIFY_VERSION));        // To indicate PayPal the notification version
        // This must use the same "0.00" format with '.' as getVerifiedPaymentResult, which
        // compares mc_gross to it as a string. For example, a total of 12.5 is sent as "12.50".
        formParams.put(AMOUNT, df.format(transaction.getTotalCost()));

        List items = transaction.getItems();
        if( items != null )
        {
        	// A negative item price counts as a discount. In that case the whole order goes as a
        	// single line "_1" carrying the total cost, and no item lines are sent.
        	if( hasDiscount(items) )
        	{
                formParams.put(ITEM_NAME + "_1", "Payment for order #" + transaction.getOrderId());
                formParams.put(ITEM_NUMBER + "_1", "1");
                formParams.put(QUANTITY + "_1", "1");
        		formParams.put(AMOUNT + "_1", df.format(transaction.getTotalCost()));
        		
        	} else
        	{
        		// Line suffixes start at 1 because i is incremented before use, giving
        		// item_name_1, item_name_2 and so on.
        		int i = 0;
	        	for (Iterator iterator = items.iterator(); iterator.hasNext();)
	        	{
	        		i++;
	                OrderItem item = (OrderItem) iterator.next();
	                formParams.put(ITEM_NAME + "_" + i, item.getName());
	                // A null item code is sent as an empty string.
	                formParams.put(ITEM_NUMBER + "_" + i, (item.getCode() == null ? "" : item.getCode()));
	                formParams.put(QUANTITY + "_" + i, String.valueOf( item.getQuantity() ));
	                formParams.put(AMOUNT + "_" + i, df.format( item.getPrice() ));
				}
        	}
        }

        // Add payer information
        formParams.put(FIRST_NAME, payer.getFirstName());
        formParams.put(LAST_NAME, payer.getLastName());
        formParams.put(ADDRESS1, payer.getStreet());
        formParams.put(CITY, payer.getCity());
        formParams.put(COUNTRY, payer.getCountryCode());
        formParams.put(ZIP, payer.getZipCode());
        formParams.put(STATE, payer.getState());
        formParams.put(EMAIL, payer.getEmail());

        // Normal paypal URL is default
        String formURL = PAYMENT_URL;

        // Switching sandbox if test mode is on
        if(((String) parameters.get(TEST_MODE)).equals("1"))
        {
            formURL = SANDBOX_PAYMENT_URL;
        }
        
		// The form posts URL-encoded UTF-8 and targets "_top".
		Form form = new Form(providerUrl(formURL), Form.POST, Form.ENC_DEFAULT ).setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");

        parameterTool.addHiddenFields(formParams,form);

        return form;
    }

    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
    {
        // Enumeration for sending back information to PayPal
        Enumeration paramNames = req.getParameterNames();

        // parameterString will hold all the returned parameters
        String parameterString = "cmd=_notify-validate";
        while(paramNames.hasMoreElements())
        {
            // Extract the name
            String paramName = (String)paramNames.nextElement();
            // Extract the value
            String paramValue = req.getParameter(paramName);
            parameterString = parameterString + "&" + paramName + "=" + paramValue;
        }
        String validationResult = "";

        // Normal paypal URL is default
        String sendUrl = PAYMENT_URL;

        // Switching sandbox if test mode is on
        if("1".equals(getParameters().get(TEST_MODE)))
        {
            sendUrl = SANDBOX_PAYMENT_URL;
        }

        // Send isRequested information back to PayPal and receive response
        InputStream input = null;

        try
        {
            URL url = new URL(providerUrl(sendUrl));

            input = makeConnectionAndReceive(url, parameterString);

            validationResult = getPaymentValidationResult(input);
        } catch(SocketTimeoutException ste)
        {
            transaction.addHistoryItem(
                    new TransactionHistoryItem(
                        TransactionHistoryItem.Type.WARNING,
                        "Paypal payment could not be validated because the connection to paypal server at " + sendUrl + " timed out." +
                        " The order was set as pending until it can be confirmed or canceled manually."
                        )
                    );
            // A timeout marks the payment as pending (3) and records a history warning, so it can
            // be confirmed or cancelled by hand. Other IO errors leave validationResult empty, and
            // the method returns 1.
            return ORDER_PENDING;

        } catch(IOException ioe)
        {
            logger.error("Error when getting response for POST request from PayPal.", ioe);
        }
        finally {
            // The stream is closed whether or not reading succeeded; a failed close is only
            // logged.
            if( input != null )
                try { input.close(); } catch (IOException ioe) {
                    logger.warn("InputStream close failed.", ioe);
                };
        }

        // If the transaction's result was verified
        if(validationResult.equals(VERIFIED))
            return getVerifiedPaymentResult(req, transaction);
        
        // If the transaction was invalid
        else if(validationResult.equals(INVALID))
        {
            logger.warn("Payment verification for transaction " + transaction.getId() +
                " failed due to invalid response. Parameters returned (" + parameterString + ")");
            // 4 means PayPal rejected the echoed notification.
            return FAILED_RETURN_MAC;
        }

        // If the validation request failed or the response was not recognized
        else
        {
            return ORDER_FAILED;
        }
    }
    
    private String getPaymentValidationResult(InputStream input) throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        // This reads the whole response into memory one character at a time, until end of stream.
        InputStreamReader reader = new InputStreamReader(input);
        int c;
        while( (c = reader.read()) != -1)
        {
            buffer.append((char)c);
        }
        
        return buffer.toString();
    }

    /**
     * Parses the HttpServletRequest parameters and decides about the result.
     * This can only be called when validation result from the payment platform
     * was received and the result was <code>VERIFIED</code>.
     * 
     * @param req HttpServletRequest that contains the parameters.
     * @return <code>PaymentTransaction</code> status.
     */
    private int getVerifiedPaymentResult(HttpServletRequest req, PaymentTransaction transaction)
    {
    	DecimalFormat df = getDecimalFormat("0.00", '.');
        Map parameters = getParameters();
        
        // Checking payment status and insert it to virtual transaction
        String paymentStatus = (req.getParameter(PAYMENT_STATUS) != null) ? req.getParameter(PAYMENT_STATUS) : "";
        String paymentGross = (req.getParameter(MC_GROSS) != null) ? req.getParameter(MC_GROSS) : "";
        String paymentCurrency = (req.getParameter(MC_CURRENCY) != null) ? req.getParameter(MC_CURRENCY) : "";
        String receiverEmail = (req.getParameter(RECEIVER_EMAIL) != null) ? req.getParameter(RECEIVER_EMAIL) : "";
        String invoice = (req.getParameter(INVOICE) != null) ? req.getParameter(INVOICE) : "";
     
        // If payment completed, check that it matches the transaction
        if(paymentStatus.equals(COMPLETED))
        {
        	// The id of invoice does not match with virtual transaction
            if( !invoice.equals(transaction.getId().toString()) )
            {
                return ORDER_CANCELLED;
            }
            // The email of receiver does not match
            else if( !receiverEmail.equals((String)parameters.get(BUSINESS)) )
            {
                return ORDER_CANCELLED;
            }
            // The currency does not match
            else if( !paymentCurrency.equals(transaction.getCurrencyCode()) )
            {
                return ORDER_CANCELLED;
            }
            // The expected payment amount differs from the payment amount in the transaction
            else if( !paymentGross.equals( df.format(transaction.getTotalCost()) ) )
            {
                return ORDER_CANCELLED;
            }
        	return ORDER_ACCEPTED;
        }
        
        // If payment status was pending but payment has already
        // been made to our account. In this case the payment is
        // charged from the payer
        else if(paymentStatus.equals(PENDING) &&
               receiverEmail.equals((String)parameters.get(BUSINESS)))
        {
            // Saving the reason why payment was pending
            logger.warn("Transaction [" + transaction.getId() + "] pending due to " + req.getParameter("PendingReason"));
            return ORDER_PENDING;
        }      
        else
        {
            logger.warn("Transaction [" + transaction.getId() + "] cancelled due to status returned as " + paymentStatus);
            return ORDER_CANCELLED;
        }
	}

    /**
     * Formats the payment gateway specific stamp for the transaction
     * 
     * @param timeStamp Time when the transaction was made
     * @param transaction Transaction whose id is appended to the stamp
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction)
    {
        // Same layout as getStamp, but with a given time in place of the transaction time.
        return ((SimpleDateFormat) dateFormat.clone()).format(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    /*
     * Not used as interface implement
     */
    public TD getAdditionalLogos()
    {
        return null;
    }

    /**
     * Returns supported currencies of this payment.
     * 
     * @return <code>Currency</code> array of supported currency codes.
     */
    public Currency[] getSupportedCurrencies()
    {
        // These are the only currencies offered for this payment.
        return new java.util.Currency[] {
                EURO,
                USD,
                AUD,
                CAD,
                GBP,
                JPY
            };
    }

    /**
     * @return <code>true</code> since it's a online payment.
     */
    public boolean isOnlinePayment()
    {
        return true;
    }

    public String getContentTypeEncoding()
    {
        return "UTF-8";
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#getSupportedLanguages()
     */
    public String[] getSupportedLanguages()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#convertLanguageFromPGtoBank(java.lang.String)
     */
    public String convertLanguageFromPGtoBank(String lang)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see jalnotia.sse.payment.Payment#getDefaultLanguage()
     */
    public String getDefaultLanguage()
    {
        return null;
    }

    private boolean hasDiscount(List items)
    {
    	for (Iterator iterator = items.iterator(); iterator.hasNext();)
    	{
            OrderItem item = (OrderItem) iterator.next();
			// One negative price is enough to send the order as a single total line.
			if(item.getPrice() < 0) return true;
		}
    	return false;
    }

}
