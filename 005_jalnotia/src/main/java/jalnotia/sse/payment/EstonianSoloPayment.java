/*
 * Builds and verifies the bank messages for one online payment method. A payment transaction
 * becomes a hidden-field POST form whose fields carry a MAC, and the bank's redirect back to the
 * shop is checked against a MAC computed over its return fields. An existing payment can be
 * queried either by a server-side request that returns XML or by a browser form whose reply
 * arrives as request parameters; both paths end in getCheckResult. Configuration comes from the
 * inherited parameter map, which the second constructor fills with defaults, and every MAC goes
 * through one parameter tool whose hooks join values with '&' and add the CHECK_KEY value. Stamps
 * and check timestamps share a static date formatter and counter guarded by the class lock.
 */
package jalnotia.sse.payment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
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
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.xml.binding.ListObjectSink;
import jalnotia.xml.binding.Unmarshaller;
import jalnotia.xml.binding.UnmarshallingException;
import jalnotia.xml.binding.mapping.MappingLoader;

/**
 * Nordea Estonia (Solo) payment. Parameter names used with the bank:
 * SOLOPMT_VERSION - version of payment
 * SOLOPMT_STAMP - stamp given by the service provider
 * SOLOPMT_RCV_ID - service provider's id
 * SOLOPMT_RCV_ACCOUNT - service provider's account
 * SOLOPMT_RCV_NAME - service provider/reseller's name
 * SOLOPMT_LANGUAGE - language id. For available values see bank's documentation
 * SOLOPMT_AMOUNT - payment amount
 * SOLOPMT_REF - reference number
 * SOLOPMT_DATE - due date, e.g. EXPRESS
 * SOLOPMT_MSG - description of the payment
 * SOLOPMT_RETURN - url to which a successful payment returns
 * SOLOPMT_CANCEL - url to which a cancelled payment returns
 * SOLOPMT_REJECT - url to which a rejected payment returns
 * SOLOPMT_BUTTON - button setting
 * SOLOPMT_IMAGE - id of a payment image
 * SOLOPMT_MAC - MAC of the parameters
 * SOLOPMT_CONFIRM - payment confirmation
 * SOLOPMT_KEYVERS - version of the MAC key
 * SOLOPMT_CUR - currency code. See bank's documentation for currently available currencies
 */
public class EstonianSoloPayment extends Payment implements CheckablePayment, FormCheckablePayment {
	private static final Logger logger = Logger.getLogger(EstonianSoloPayment.class);
	
   /**
    * Fixed id returned by getPaymentId; setPaymentId only compares an incoming id against it.
    */
   public static final String paymentId = "estsolo";
   public static final String PAYMENT_URL = "https://netbank.nordea.com/pnbepay/epay.jsp";

   public static final String CHECK_URL = "https://solo3.nordea.fi/cgi-bin/SOLOPM10";

   public static final String PAYMENT_BUTTON = "nordea_logo_100x22.gif";
   /**
    * Sent as SOLOPMT_VERSION in the payment form only; both check requests send their own version
    * value instead.
    */
   public static final String PAYMENT_VERSION = "0003";
   /**
    * Sent as SOLOPMT_ALG in both check requests and included in their MAC.
    */
   public static final String PAYMENT_ALG = "01";

   public static final String SOLOPMT_VERSION = "SOLOPMT_VERSION";
   public static final String SOLOPMT_STAMP   = "SOLOPMT_STAMP";
   public static final String SOLOPMT_RCV_ID  = "SOLOPMT_RCV_ID";
   public static final String SOLOPMT_RCV_ACCOUNT  = "SOLOPMT_RCV_ACCOUNT";
   public static final String SOLOPMT_RCV_NAME = "SOLOPMT_RCV_NAME";
   public static final String SOLOPMT_LANGUAGE = "SOLOPMT_LANGUAGE";
   public static final String SOLOPMT_AMOUNT  = "SOLOPMT_AMOUNT";
   public static final String SOLOPMT_REF     = "SOLOPMT_REF";
   public static final String SOLOPMT_DATE    = "SOLOPMT_DATE";
   public static final String SOLOPMT_MSG     = "SOLOPMT_MSG";

   public static final String SOLOPMT_RETURN  = "SOLOPMT_RETURN";
   public static final String SOLOPMT_CANCEL  = "SOLOPMT_CANCEL";
   public static final String SOLOPMT_REJECT  = "SOLOPMT_REJECT";
   public static final String SOLOPMT_BUTTON  = "SOLOPMT_BUTTON";
   public static final String SOLOPMT_IMAGE	  = "SOLOPMT_IMAGE";
   public static final String SOLOPMT_MAC     = "SOLOPMT_MAC";

   public static final String SOLOPMT_CONFIRM = "SOLOPMT_CONFIRM";
   public static final String SOLOPMT_KEYVERS = "SOLOPMT_KEYVERS";
   public static final String SOLOPMT_CUR	 = "SOLOPMT_CUR";
   /**
    * Key of the parameter-map entry whose value addHashKey adds to each MAC input; none of the
    * forms or requests built here put it among their fields.
    */
   public static final String CHECK_KEY		 = "CHECK_KEY";
   
   public static final String PAYMENT_DAY = "PAYMENT_DAY";
   
   /**
    * Names the bank uses on the redirect back to the shop; readPaymentResult hashes the first four
    * of this group and compares the result against SOLOPMT_RETURN_MAC.
    */
   public static final String SOLOPMT_RETURN_VERSION = "SOLOPMT_RETURN_VERSION";
   public static final String SOLOPMT_RETURN_STAMP   = "SOLOPMT_RETURN_STAMP";
   public static final String SOLOPMT_RETURN_REF     = "SOLOPMT_RETURN_REF";
   public static final String SOLOPMT_RETURN_PAID    = "SOLOPMT_RETURN_PAID";
   public static final String SOLOPMT_RETURN_MAC     = "SOLOPMT_RETURN_MAC";

   public static final String SOLOPMT_TIMESTMP	= "SOLOPMT_TIMESTMP";
   public static final String SOLOPMT_RESPTYPE	= "SOLOPMT_RESPTYPE";
   public static final String SOLOPMT_RESPDATA  = "SOLOPMT_RESPDATA";
   public static final String SOLOPMT_RESPDETL  = "SOLOPMT_RESPDETL";
   
   public static final String SOLOPMT_ALG		= "SOLOPMT_ALG";
   public static final String SOLOPMT_RESPCODE	= "SOLOPMT_RESPCODE";
   public static final String SOLOPMT_STATUS	= "SOLOPMT_STATUS";
   public static final String SOLOPMT_PAID		= "SOLOPMT_PAID";

   /**
    * Incremented on every getCheckTimestamp call, so two check requests made in the same second
    * differ in their trailing digits; static, so it is shared by all instances and guarded by the
    * class lock.
    */
   static int checkCounter = 0;
   /**
    * SimpleDateFormat keeps mutable state, so every use here goes through the class lock:
    * formatDate is static synchronized and getCheckTimestamp locks the class explicitly.
    */
   static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
    
   /**
    * Fields whose values, in this order, form the payment form MAC; the order changes the hash
    * input, and fields outside this list, such as the return URLs, message, name and account, are
    * not covered by the MAC.
    */
   private static final String[] PAYMENT_FORM_MAC_PARAMETERS =
           {
               SOLOPMT_VERSION,
               SOLOPMT_STAMP,
               SOLOPMT_RCV_ID,
               SOLOPMT_AMOUNT,
               SOLOPMT_REF,
               SOLOPMT_DATE,
               SOLOPMT_CUR
           };

   /**
    * Return fields that readPaymentResult reads from the request and hashes, in this order.
    */
   final static String[] PAYMENT_RETURN_MAC_PARAMETERS =
           {
               SOLOPMT_RETURN_VERSION,
               SOLOPMT_RETURN_STAMP,
               SOLOPMT_RETURN_REF,
               SOLOPMT_RETURN_PAID
           };
   
   /**
    * Fields hashed for both check request variants; SOLOPMT_RESPDATA is filled only by
    * getCheckForm.
    */
   final static String[] PAYMENT_CHECK_MAC_PARAMETERS = 
           {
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
   
   final static String[] CHECK_RETURN_MAC_PARAMETERS = 
           {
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

   /**
    * Shared hashing and hidden-field helper set up for this bank, through two hooks: one chooses
    * the separator between hashed values and the other adds the configured CHECK_KEY value to
    * them.
    */
   private ParameterTool parameterTool =
                    new ParameterTool()
                    {
                        // Returns '&' whether or not the value is the last one, since isLast is
                        // ignored.
                        public String getHashSeparator(boolean isLast)
                        {
                            return "&";
                        }
                        // Reads CHECK_KEY through the enclosing instance at hash time, so a
                        // parameter map replaced after construction is picked up.
                        public void addHashKey(List hashParameters)
                        {
                            Map<String, String> parameters = EstonianSoloPayment.this.getParameters();
                            hashParameters.add(parameters.get(CHECK_KEY));
                        }
                    };

   /** Creates a new instance of EstonianSoloPayment
    */
   public EstonianSoloPayment()
   {
   }

   /**
    * Installs a default parameter set; the payment form, both check requests and the language
    * default read their receiver id, account, name, date, language and key version from it, and
    * the MAC hook reads CHECK_KEY.
    */
   public EstonianSoloPayment(VatCategory vatCategory)
   {
       // required initialization parameters
       super("Nordea Estonia", null, vatCategory);
       HashMap<String, String> param = new HashMap();
       param.put(CHECK_KEY, "LEHTI");
       param.put(SOLOPMT_RCV_ID, "12345678");
       param.put(SOLOPMT_DATE, "EXPRESS");
       param.put(SOLOPMT_LANGUAGE, "4"); // Estonian
       param.put("CURR_TYPE", "1");
       param.put(SOLOPMT_KEYVERS, "0002");
       param.put(SOLOPMT_RCV_NAME, "Testaajaa");
       param.put("CURRENCY", "EEK");
       param.put(SOLOPMT_RCV_ACCOUNT, "29501800000014");
       super.setParameters(param);
   }
   
   public String getPaymentId()
   {
      return paymentId;
   }

   /**
    * Stores nothing, because the id is fixed; a different stored id only logs a warning, and a
    * null argument throws NullPointerException.
    */
   public void setPaymentId(String paymentId)
   {
       if (!paymentId.equals(getPaymentId()))
       {
           String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
           logger.warn(msg);
       }
   }
	
   public String getButton()
   {
	   return PAYMENT_BUTTON;
   }
	
   public String getDefaultName()
   {
	   return "Nordea";
   }
   public String getType()
   {
      return "EST";
   }
   
   /**
    * Joins the transaction time formatted as yyyyMMddHHmmss with the transaction id passed through
    * Utils.toFixedLengthString with length 6 and fill '0'. The payment form and both check
    * requests use it, so a check finds the payment by the same stamp only while the transaction
    * time and id stay unchanged.
    */
   public String getStamp(PaymentTransaction transaction)
   {
      return formatDate(transaction.getTime()) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
   }  

   /**
    * Gives an empty string rather than null when the bank sent no reference.
    */
   public String readReferenceNumber(HttpServletRequest req)
   {
      // Parse the SOLOPMT_RETURN_REF from the return.
      if (req.getParameter(SOLOPMT_RETURN_REF) != null)
      {
         return req.getParameter(SOLOPMT_RETURN_REF);
      }
      return "";
   }
	
   public String readStamp(HttpServletRequest req)
   {
      // Reads the stamp from the request; the transaction id is at its end.
      if (req.getParameter(SOLOPMT_RETURN_STAMP) != null)
      {
         return req.getParameter(SOLOPMT_RETURN_STAMP);
      }
      return "";
   }
   
   public boolean supportsChecking()
   {
      return true;

   }
   
   synchronized String getCheckTimestamp()
   {
       // Gives the 14-digit yyyyMMddHHmmss time followed by the counter padded to 4 with '0'. It
       // locks on the class because the counter and the shared SimpleDateFormat are both
       // mutable static state.
       synchronized (EstonianSoloPayment.class)
       {
           return dateFormat.format(new Date()) + Utils.toFixedLengthString(checkCounter++, 4, '0', false);
       }
   }

   /**
    * Being static synchronized, it holds the same class lock as the block in getCheckTimestamp, so
    * the two never use dateFormat at once.
    */
   private static synchronized String formatDate(Object date)
   {
       return dateFormat.format(date);
   }
   
   /**
    * Needs returnURL set and a transaction with id, time, total cost, reference and currency code.
    * A transaction without a language gets the default written into it, so the caller's object
    * changes.
    */
   public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
   {
       Map<String, String> parameters = getParameters();
       DecimalFormat df = getDecimalFormat("0.00", ',');
       String separator = "";
       // Chooses how result= is appended: '/pay' gets '?', '/pay?a=1' gets '&', and a URL already
       // ending in '?' or '&' gets nothing.
       if (!returnURL.endsWith("?") && !returnURL.endsWith("&"))
       {
           separator = (returnURL.indexOf('?') == -1) ? "?" : "&";
       }
       
       // Make sure there is a language.
       if (transaction.getLanguage() == null)
       {
           transaction.setLanguage(getDefaultLanguage());
       }
       
       // Set parameters in a hashmap.
       HashMap<String, String> formParams = new HashMap();
       formParams.put(SOLOPMT_VERSION, PAYMENT_VERSION);
       formParams.put(SOLOPMT_STAMP, getStamp(transaction));
       formParams.put(SOLOPMT_RCV_ID, parameters.get(SOLOPMT_RCV_ID));
       
       formParams.put(SOLOPMT_RCV_ACCOUNT, parameters.get(SOLOPMT_RCV_ACCOUNT));
       formParams.put(SOLOPMT_RCV_NAME, parameters.get(SOLOPMT_RCV_NAME));
       formParams.put(SOLOPMT_LANGUAGE, transaction.getLanguage());
       // The amount is formatted with the pattern 0.00 and ',' passed to getDecimalFormat; this
       // string, not the raw number, enters the MAC.
       formParams.put(SOLOPMT_AMOUNT, df.format(transaction.getTotalCost()));
       
       formParams.put(SOLOPMT_REF, transaction.getReference());
       formParams.put(SOLOPMT_DATE, parameters.get(SOLOPMT_DATE));
       formParams.put(SOLOPMT_MSG, createPaymentMessage(transaction));
       
       // result codes: 0 = success, 2 = cancelled, 1 = rejected
       formParams.put(SOLOPMT_RETURN, returnURL + separator + "result=" + 0);
       formParams.put(SOLOPMT_CANCEL, returnURL + separator + "result=" + 2);
       formParams.put(SOLOPMT_REJECT, returnURL + separator + "result=" + 1);
       
       formParams.put(SOLOPMT_CONFIRM, "YES"); // enable payment activities.
       // The currency is in the MAC list, so it must be set before the hash on the next statement.
       formParams.put(SOLOPMT_CUR, transaction.getCurrencyCode());
       
       // The last thing is the keyparameter and mac.
       // These need to be added after the mac is generated.
       formParams.put(SOLOPMT_MAC, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS));
       formParams.put(SOLOPMT_KEYVERS, parameters.get(SOLOPMT_KEYVERS));
       
       // Get the form.
       Form form =
               new Form(providerUrl(PAYMENT_URL), "POST", "application/x-www-form-urlencoded")
               .setAcceptCharset("UTF-8")
               .setName("paymentform")
               .setTarget("_top");
       
       // Every entry of formParams becomes a hidden field, including the ones outside the MAC
       // list.
       parameterTool.addHiddenFields(formParams, form);
       return form;
   }
	
   /**
    * Writes one line per item: quantity, name and price, with the currency code directly after the
    * price and '\n' at the end. Quantity 2, name Book and currency EEK give '2 Book <price>EEK'. A
    * null item list gives an empty message.
    */
   private String createPaymentMessage(PaymentTransaction transaction)
   {
       StringBuffer buff = new StringBuffer();
       List items = transaction.getItems();
       if (items != null)
       {
           Iterator it = items.iterator();
           while (it.hasNext())
           {
               OrderItem item = (OrderItem) it.next();
               buff.append(item.getQuantity())
                       .append(' ')
                       .append(item.getName())
                       .append(' ')
                       .append(item.getPrice())
                       .append(transaction.getCurrencyCode())
                       .append('\n');
           }
       }
       return buff.toString();
   }

	/**
	 * Maps the bank redirect to a result code. A missing result parameter, a missing MAC, or an
	 * accepted result with an empty SOLOPMT_RETURN_PAID all give FAILED_RETURN_MAC. A MAC mismatch
	 * still returns ORDER_CANCELLED when the result is a cancellation; otherwise the numeric
	 * result from the return URL is returned as is.
	 */
	public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
	{
		String resultStr =  req.getParameter("result");
		if (resultStr != null)
		{
			// Both MACs are upper-cased before the comparison, so the check ignores case.
			String expectedMac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
			String mac = req.getParameter(SOLOPMT_RETURN_MAC);
			if (mac != null && !mac.toUpperCase().equals(expectedMac.toUpperCase()))
			{
				// A non-numeric result parameter throws NumberFormatException here or at the later
				// parse.
				if (Integer.parseInt(resultStr) == ORDER_CANCELLED)
					return ORDER_CANCELLED;
				else
					return FAILED_RETURN_MAC;
			}
			if (mac == null)
				return FAILED_RETURN_MAC;
			int result = Integer.parseInt(resultStr);
			String paid = req.getParameter(SOLOPMT_RETURN_PAID);
			// An accepted result needs a paid value; without one the redirect counts as a failed
			// return.
			if (result == ORDER_ACCEPTED && (paid == null || paid.length() == 0))
				return FAILED_RETURN_MAC;
			return result;
		}
		return FAILED_RETURN_MAC;
	}
           
    /**
     * Same layout as getStamp, but with a time supplied by the caller instead of the transaction
     * time.
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction)
    {
        return formatDate(timeStamp) + Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false);
    }

    /**
     * Loads the XML binding mapping on each call from a classpath resource found relative to the
     * check response class, and closes the stream even when loading fails.
     */
    private static Map readMappings() throws IOException, UnmarshallingException
    {
        InputStream s = NordeaRefundAndCheckResponse.class.getResourceAsStream("solocheckresponseMapping.xml");
        try
        {
            Map xmlMapping = MappingLoader.loadMappings(s);
            return xmlMapping;
        }
        finally
        {
            s.close();
        }
    }

    /**
     * Order matters. A missing response or response code fails first. Then the MAC is checked with
     * the CHECK_KEY value before any response code is read, so a bad MAC on a 'Notfound' or 'OK'
     * reply still gives FAILED_RETURN_MAC. Response codes are matched exactly and
     * case-sensitively.
     */
    private PaymentCheckResult getCheckResult(NordeaRefundAndCheckResponse response, PaymentTransaction transaction)
    {
        if (response == null || response.getSolopmtRespcode() == null)
        {
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        }
        if (!response.isMacOk(getParameters().get(CHECK_KEY)))
        {
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED_RETURN_MAC);
        }
        if (response != null && response.getSolopmtRespcode().equals("Notfound"))
        {
            return new PaymentCheckResult(PaymentCheckResult.Code.PAYMENT_NOT_FOUND);
        }
        else if (response != null && response.getSolopmtRespcode().equals("error"))
        {
            return new PaymentCheckResult(PaymentCheckResult.Code.BANK_ERROR);
        }
        else if (response != null && response.getSolopmtRespcode().equals("OK"))
        {
            int respAmount = 0;
            if (response.getSolopmtAmount() == null)
            {
                logger.error("Response code is OK, but SOLOPMT_AMOUNT is missing in payment check response!");
                return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
            }
            try
            {
                respAmount = new Integer(response.getSolopmtAmount()).intValue();
            }
            catch (NumberFormatException nfe)
            {
                logger.error("Invalid SOLOPMT_AMOUNT (" + response.getSolopmtAmount() + ") in payment check response!");
                return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
            }
            // The amount arrives as an integer in hundredths, so '1250' becomes 12.5.
            return new PaymentCheckResult(PaymentCheckResult.Code.OK, respAmount / 100.0);
        }
        else
        {
            logger.error("Unknown SOLOPMT_RESPCODE in payment check response:" + response.getSolopmtRespcode());
            return new PaymentCheckResult(PaymentCheckResult.Code.FAILED);
        }
    }

    private NordeaRefundAndCheckResponse readCheckXML(InputStream input)
    {
        Object result = null;
        try
        {
            // Reads the whole body as characters in the platform default charset before parsing.
            StringBuffer strB = new StringBuffer();

            InputStreamReader reader = new InputStreamReader(input);
            int c;
            while ((c = reader.read()) != -1)
            {
                strB.append((char) c);
            }
            String str = strB.toString();

            StringReader strReader = new StringReader(str);

            Map xmlMapping = readMappings();

            Unmarshaller u = new Unmarshaller(xmlMapping);

            ListObjectSink theKitchenSink = new ListObjectSink();
            u.unmarshal(strReader, theKitchenSink);

            // Only the first unmarshalled object is used; an empty list throws here, and the catch
            // below wraps that error.
            result = theKitchenSink.getList().get(0);
        }
        catch (Exception ioe)
        {
            // Any failure, including mapping or parse errors, becomes an unchecked
            // RuntimeException, which checkPayment does not catch.
            throw new RuntimeException("Problem reading object.", ioe);
        }
        return (NordeaRefundAndCheckResponse) result;
    }
    
    /**
     * Server-side check: posts the signed fields to the bank's check address and parses the XML
     * reply. Each call uses up one tick of the shared counter through its timestamp.
     */
    public PaymentCheckResult checkPayment (PaymentTransaction transaction) throws PaymentException
    {
        Map<String, String> params = getParameters();
        HashMap<String, String> data = new HashMap();
        data.put(SOLOPMT_VERSION, "0001");
        data.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
        data.put(SOLOPMT_RCV_ID, params.get(SOLOPMT_RCV_ID));
        data.put(SOLOPMT_LANGUAGE, params.get(SOLOPMT_LANGUAGE));
        // Asks for an XML reply, which readCheckXML parses; SOLOPMT_RESPDATA stays unset on this
        // path.
        data.put(SOLOPMT_RESPTYPE, "xml");
        data.put(SOLOPMT_RESPDETL, "Y");
        data.put(SOLOPMT_STAMP, getStamp(transaction));
        data.put(SOLOPMT_KEYVERS, params.get(SOLOPMT_KEYVERS));
        data.put(SOLOPMT_ALG, PAYMENT_ALG);
        // The MAC is computed after every hashed field is set; SOLOPMT_MAC itself is not in the
        // hashed list.
        data.put(SOLOPMT_MAC, parameterTool.getMD5Hash(data, PAYMENT_CHECK_MAC_PARAMETERS));

        
        URL url = null;
        String parameters = null;
        try
        {
            url = new URL(providerUrl(CHECK_URL));
        }
        catch (MalformedURLException mue)
        {
            throw new PaymentException(mue);
        }
        try
        {
            parameters = parameterTool.getUrlParameters(data, "UTF-8");
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new PaymentException("Payment charset 'UTF-8' is not supported!!", uee);
        }
        NordeaRefundAndCheckResponse response = null;
        InputStream input = null;
        try
        {
            // The stream comes from the inherited makeConnectionAndReceive and is closed in
            // finally. A close failure is ignored, because by then the reply is already parsed or
            // another exception is already on its way out.
            input = makeConnectionAndReceive(url, parameters);
            response = readCheckXML(input);
        }
        catch (IOException e)
        {
            throw new PaymentException(e);
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException toughLuck)
                {}
            }
        }
        return getCheckResult(response, transaction);
    }

    /**
     * Browser variant of checkPayment: same fields and MAC, but it asks for an HTML reply sent to
     * returnUrl through SOLOPMT_RESPDATA, which is part of the MAC. readCheckFormResponse handles
     * what comes back.
     */
    public Form getCheckForm(PaymentTransaction transaction, String returnUrl)
    {
        Map<String, String> params = getParameters();
        HashMap<String, String> data = new HashMap();
        data.put(SOLOPMT_VERSION, "0001");
        data.put(SOLOPMT_TIMESTMP, getCheckTimestamp());
        data.put(SOLOPMT_RCV_ID, params.get(SOLOPMT_RCV_ID));
        data.put(SOLOPMT_LANGUAGE, params.get(SOLOPMT_LANGUAGE));
        data.put(SOLOPMT_RESPTYPE, "html");
        data.put(SOLOPMT_RESPDATA, returnUrl);
        data.put(SOLOPMT_RESPDETL, "Y");
        data.put(SOLOPMT_STAMP, getStamp(transaction));
        data.put(SOLOPMT_KEYVERS, params.get(SOLOPMT_KEYVERS));
        data.put(SOLOPMT_ALG, PAYMENT_ALG);
        data.put(SOLOPMT_MAC, parameterTool.getMD5Hash(data, PAYMENT_CHECK_MAC_PARAMETERS));
        
        // The accepted charset comes from the workspace defaults here, not the fixed UTF-8 of the
        // payment form.
        Form checkForm = new Form(providerUrl(CHECK_URL), "POST", "application/x-www-form-urlencoded")
            .setAcceptCharset(WorkspaceDefaults.getCharsetWWW());

        parameterTool.addHiddenFields(data, checkForm);
        return checkForm;
    }
    
    /**
     * Builds the response from the request parameters and applies the same checks as the
     * server-side path.
     */
    public PaymentCheckResult readCheckFormResponse(HttpServletRequest req, PaymentTransaction transaction) throws Exception
    {
        NordeaRefundAndCheckResponse response = new NordeaRefundAndCheckResponse(req);
        return getCheckResult(response, transaction);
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
        return new Currency[] {EEK};
    }

    public boolean isOnlinePayment()
    {
        return true;
    }
    
    public String getContentTypeEncoding () { return "UTF-8"; }
    
    public String[] getSupportedLanguages() { return new String[] {"ee", "en"}; }
    /**
     * Maps the two supported codes to the bank's numeric language ids, 'ee' to 4 and 'en' to 3,
     * and anything else to the configured SOLOPMT_LANGUAGE; a null code throws
     * NullPointerException.
     */
    public String convertLanguageFromPGtoBank(String lang)
    {
        if (lang.equalsIgnoreCase("ee")) { lang = "4"; return "4"; }
        else if (lang.equalsIgnoreCase("en")) { lang = "3"; return "3"; }
        else return getDefaultLanguage();
    }
    /**
     * Gives null when the parameter map lacks SOLOPMT_LANGUAGE; getPaymentForm copies this value
     * into a transaction that has no language.
     */
    public String getDefaultLanguage() { return getParameters().get(SOLOPMT_LANGUAGE); }
}
