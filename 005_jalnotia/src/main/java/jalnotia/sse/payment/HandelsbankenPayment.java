/*
 * Builds the Handelsbanken online bank payment form and interprets the request the bank sends
 * back. getPaymentForm picks a seller id and check key, fills an ordered map of NET_ fields, signs
 * a subset with parameterTool's MD5 hash, adds return, cancel and reject URLs that carry a result
 * code, and renders everything as hidden fields of a POST form. readPaymentResult loads the same
 * key, maps the result parameter to an order status and, for a success return, recomputes the MAC
 * over the NET_RETURN_ fields. The checkkey field is shared state: both entry points set it before
 * any hash is computed.
 */
package jalnotia.sse.payment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.Utils;
import jalnotia.workspace.product.domain.VatCategory;

public class HandelsbankenPayment extends Payment
{
    private static final Logger logger = Logger.getLogger(HandelsbankenPayment.class);    
    
    /**
     * Stored paymentId; setPaymentId only logs a warning when the database value differs from this
     * constant.
     */
    public static final String paymentId = "handelsbanken";
    
    private static final String PAYMENT_URL = "https://verkkomaksu.inetpankki.samlink.fi/vm/SHBlogin.html";
    private static final String PAYMENT_BUTTON = "Handelsbanken_logo.gif";
    
    private static final String PAYMENT_VERSION = "001";
       
    /* Payment parameter names */
    private static final String VERSION 	= "NET_VERSION";
    private static final String STAMP 		= "NET_STAMP";
    public static final String SID 		= "SID";
    private static final String AMOUNT 		= "NET_AMOUNT";
    private static final String REF		= "NET_REF";
    private static final String DATE		= "NET_DATE";
    private static final String RET		= "NET_RETURN";
    private static final String CAN		= "NET_CANCEL";
    private static final String REJ		= "NET_REJECT";
    private static final String CON		= "NET_MAC";
    private static final String CNF         	= "NET_CONFIRM";
    private static final String CUR         	= "NET_CUR";
    private static final String SID2        	= "NET_SELLER_ID";
    private static final String RETVER          = "NET_RETURN_VERSION";
    private static final String RETPAY          = "NET_RETURN_PAID";
    private static final String RETREF          = "NET_RETURN_REF";
    private static final String RETSTA          = "NET_RETURN_STAMP";
    private static final String RETCON          = "NET_RETURN_MAC";
    
    /* Result codes */
    public  static final int OK_CODE 		= 0;
    public  static final int CA_CODE 		= 1;
    public  static final int RE_CODE 		= 2;

    public static final String CHECK_KEY = "CHECK_KEY";
    public static final String TEST_MODE = "TEST_MODE";

    /**
     * Secret appended to every MAC input by parameterTool; it is reassigned on each getPaymentForm
     * or readPaymentResult call, so a hash is only correct after one of them has set it.
     */
    private String checkkey;
    
    /**
     * SimpleDateFormat is not thread-safe, so every use goes through formatDate, which
     * synchronizes on this shared instance.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Names of the outgoing fields covered by NET_MAC; the URL fields and NET_CONFIRM are added
     * after the hash and are not signed.
     */
    private static final String PAYMENT_FORM_MAC_PARAMETERS[] = 
        { VERSION, STAMP, SID2, AMOUNT, REF, DATE, CUR };
    
    /**
     * Names of the bank's return parameters covered by NET_RETURN_MAC.
     */
    static final String PAYMENT_RETURN_MAC_PARAMETERS[] =
        { RETVER, RETSTA, RETREF, RETPAY };
    
    
    /**
     * Hash inputs are joined with "&" whether or not a part is the last one, and checkkey is added
     * as an extra hash part, which makes the MAC depend on the secret.
     */
    private ParameterTool parameterTool = new ParameterTool()
    {
        @Override
        public String getHashSeparator(boolean isLast)
        {
            return "&";
        }

        @Override
        public void addHashKey(List hashParameters)
        {
            hashParameters.add(checkkey);
        }
    };
    
    /**
     * Deserialization constructor.
     */
    protected HandelsbankenPayment()
    {
        
    }

    
    /**
     * Creates a new payment object
     */
    public HandelsbankenPayment(VatCategory vatCategory)
    {
        super("Handelsbanken", "Handelsbanken Verkkomaksu", vatCategory);
    }
    
 
    /**
     * Returns paymentId of this payment class.
     * @return Unique payment identifier
     */
    public String getPaymentId()
    {
        return HandelsbankenPayment.paymentId;
    }
    
    
    /**
     * Set the paymentId of this payment. Used internally.
     */
    public void setPaymentId(String paymentId)
    {
        if(!paymentId.equals(getPaymentId()))
        {
            String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }
    
    
    /**
     * Returns payment button file name
     */
    public String getButton()
    {
        return PAYMENT_BUTTON;        
    }


    /**
     * Returns payment transaction type, which can be either FIN, SE, NO, DK or INTERNATIONAL
     */
    public String getType()
    {
        return "FIN";
    }


    /**
     * Returns default payment name, which can be either for example Danske Bank, Nordea or Visa.
     * Payments name might be changed later on in the payments module gui.
     */
    public String getDefaultName()
    {
        return "HandelsBanken";
    }
    

    /**
     * Returns possible extra HTML code to be added (for instance payment logo)
     */
    public TD getAdditionalLogos()
    {
        return null;
    }
    
    public String readReferenceNumber(HttpServletRequest req)
    {
        if( req.getParameter(RETREF) != null )
        {
            return req.getParameter(RETREF);
        }
        else
        {
            return "";
        }
    }

    public String readStamp(HttpServletRequest req)
    {
        if ( req.getParameter(RETSTA) != null )
        {
            return req.getParameter(RETSTA);
        }
        else
        {
            return "";
        }
    }
    
    public String formatStamp(Date timeStamp, PaymentTransaction transaction)
    {
        // Stamp is the 14 digits of the yyyyMMddHHmmss pattern followed by the transaction id,
        // which Utils.toFixedLengthString fits to length 6 with '0' as filler.
        return formatDate(timeStamp)+Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false); 
    }

    private static String formatDate(Date date)
    {
        synchronized(dateFormat)
        {
            return dateFormat.format(date);
        }
    }

    public String getStamp(PaymentTransaction transaction)
    {
        // Same format as formatStamp, but it uses the transaction's own time, so repeated calls
        // for one transaction give the same stamp.
        return formatDate(transaction.getTime())+
                Utils.toFixedLengthString(transaction.getId().toString(), 6, '0', false); 
    }
    
    /**
     * Returns a payment form or a HTML page containing the form.
     * @param transaction
     * @return
     * @throws PaymentException
     */
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
    {
        Map<String, String> parameters = getParameters();
        DecimalFormat df = getDecimalFormat("0.00", ',');

        String formURL = PAYMENT_URL;
        String sellerId;

        // Expects a TEST_MODE parameter to be stored; "1" switches to fixed test credentials
        // instead of the stored CHECK_KEY and SID.
        if ( parameters.get(TEST_MODE).equals("1") )
        {
            checkkey="11111111111111111111";
            sellerId="0000000000";
        }
        else
        {
             checkkey = parameters.get(CHECK_KEY);
             sellerId = parameters.get(SID);
        }

        /* Handelsbanken Return URL logic */        
        String separator = "";
        // Chooses how "result=" is attached: a URL without '?' gets "?", one with a query gets
        // "&", and one already ending in '?' or '&' gets nothing, so ".../ret" becomes
        // ".../ret?result=0".
        if( !(returnURL.endsWith("?") || returnURL.endsWith("&")) )
        {
            separator = returnURL.indexOf('?') == -1 ? "?" : "&";
        }
        
        /* Payment fields */
        HashMap<String, String> formParams = new LinkedHashMap<String, String>();       
        formParams.put(VERSION, PAYMENT_VERSION);
        formParams.put(STAMP, getStamp(transaction));
        formParams.put(SID2, sellerId);
        // Amount uses pattern "0.00" with the ',' character passed to getDecimalFormat.
        formParams.put(AMOUNT, df.format(transaction.getTotalCost()));
        formParams.put(REF, transaction.getReference());
        formParams.put(DATE, "EXPRESS");
        formParams.put(CUR, transaction.getCurrencyCode());
        // The MAC must be computed here, after every field in PAYMENT_FORM_MAC_PARAMETERS has been
        // put and before the unsigned URL fields are added; the LinkedHashMap keeps this insertion
        // order for the hidden fields.
        formParams.put(CON, parameterTool.getMD5Hash(formParams, PAYMENT_FORM_MAC_PARAMETERS) );
        formParams.put(RET, returnURL + separator + "result=" + OK_CODE);
        formParams.put(CAN, returnURL + separator + "result=" + RE_CODE);
        formParams.put(REJ, returnURL + separator + "result=" + CA_CODE);
        formParams.put(CNF, "YES");
        
        Form form = new Form(providerUrl(formURL), "POST", "application/x-www-form-urlencoded").setAcceptCharset("UTF-8").setName("paymentform").setTarget("_top");
        parameterTool.addHiddenFields(formParams, form);
        return form;
    }
    

    /**
     * Fetches the result of the payment back from the bank.
     * @param transaction The associated transaction
     * @param req Request from the bank
     * @param res Response to the bank
     * @return The result code of the payment
     * @throws PaymentException
     */
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
    {
        Map<String, String> parameters = getParameters();
        // Loads the same key as getPaymentForm so the recomputed return MAC uses the matching
        // secret.
        if( parameters.get(TEST_MODE).equals("1") ) 
        {
            checkkey="11111111111111111111";
        }
        else
        {
            checkkey = parameters.get(CHECK_KEY);            
        }
        
        String resultStr = req.getParameter("result");
        
        if( resultStr != null )
        {
            if(resultStr.equals("1"))
            {
                return ORDER_FAILED;
            }
            else if(resultStr.equals("2"))
            {
                return ORDER_CANCELLED;
            }
            else
            {
                // Only returns with a result other than "1" or "2" reach the MAC check; the
                // comparison ignores case because both values are uppercased.
                String expectedMac = parameterTool.getMD5Hash(req, PAYMENT_RETURN_MAC_PARAMETERS);
                String mac = req.getParameter(RETCON);
                
                // If the Mac exists, but incorrect
                if(mac != null && !mac.toUpperCase().equals(expectedMac.toUpperCase()))
                {
                    return FAILED_RETURN_MAC;
                }
                else if(mac == null)
                {
                    // no mac at all
                    return ORDER_FAILED;
                }
                else if(resultStr.equals("0"))
                {
                    String paid = req.getParameter(RETPAY);
                    // A success result also needs a non-empty NET_RETURN_PAID; without it the
                    // return is reported as FAILED_RETURN_MAC even when the MAC matched.
                    if(paid == null || paid.length() == 0)
                    {
                        return FAILED_RETURN_MAC;
                    }
                    return Integer.parseInt(resultStr);
                }
            }
        }
        // Any other result value, including one whose MAC matched but was not "0", is returned as
        // the parsed integer itself.
        return Integer.parseInt(resultStr);
    }

    public Long getTransactionId(HttpServletRequest req)
    {
        // Returns null: the transaction is not read from the bank request by this payment.
        return null;
    }


    /**
     * Returns the currencies supported by this payment method.
     * In Handelsbanken, only euro, so only useful for euro payment objects
     * @see jalnotia.sse.payment.Payment#getSupportedCurrencies()
     */
    @Override
    public Currency[] getSupportedCurrencies()
    {
        return new Currency[] { EURO };
    }


    public boolean isOnlinePayment() { return true; }

    
    public String getContentTypeEncoding()
    {
        return "UTF-8";
    }


    public String[] getSupportedLanguages()
    {
        return null;
    }


    public String convertLanguageFromPGtoBank(String lang)
    {
        return null;
    }


    public String getDefaultLanguage()
    {
        return null;
    }

}
