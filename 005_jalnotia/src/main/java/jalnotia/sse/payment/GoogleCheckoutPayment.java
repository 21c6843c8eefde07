package jalnotia.sse.payment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.LabelResource;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutButton;
import jalnotia.workspace.payment.gcheckout.controls.GoogleCheckoutControlsPrinter;
import jalnotia.workspace.payment.gcheckout.message.MessageConverterFactory;
import jalnotia.workspace.payment.gcheckout.message.MessageSender;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * Google Checkout payment controller.
 */
public class GoogleCheckoutPayment extends Payment implements CustomGUIControllable
{
    private static Logger logger = Logger.getLogger(GoogleCheckoutPayment.class);
    private static GoogleCheckoutControlsPrinter controlsPrinter = new GoogleCheckoutControlsPrinter();

    public static final String paymentId = "googlecheckout";
    
    private static final String PARAM_MERCHANT_ID = "merchant.id";
    private static final String PARAM_MERCHANT_KEY = "merchant.key";
    private static final String PARAM_SANDBOX = "sandbox";
    private static final String PARAM_AUTOCHARGE = "autocharge";
    private static final String PARAM_QUESTION_ID = "questionId";
    private static final String PARAM_BUTTON_SIZE = "button.size";
    private static final String PARAM_BUTTON_STYLE = "button.style";

    private static final String SANDBOX_URL = "https://sandbox.google.com/checkout/cws/v2/Merchant/";
    private static final String PRODUCTION_URL = "https://checkout.google.com/cws/v2/Merchant/";

    /**
     * Deserialization constuctor
     */
    protected GoogleCheckoutPayment()
    {
    }
    
    public GoogleCheckoutPayment(VatCategory vatCategory)
    {
        super("Google Checkout", "Google Checkout Payment", vatCategory);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put(PARAM_AUTOCHARGE, "n");
        param.put(PARAM_BUTTON_SIZE, "MEDIUM");
        param.put(PARAM_BUTTON_STYLE, "WHITE");
        param.put(PARAM_SANDBOX, "y");
        
        super.setParameters(param);
    }
    
    
    /**
     * Returns paymentId of this payment class.
     * @return Unique payment identifier
     */
    public String getPaymentId()
    {
        return paymentId;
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
    
//    *********************************** Methods implementing Payment abstract methods    

    public String getButton()
    {
        // We use a very different button here
        return null;
    }


    /**
     * Returns payment transaction type, which can be either FIN, SE, NO, DK or INTERNATIONAL
     */
    public String getType()
    {
        return "INTERNATIONAL";
    }


    /**
     * Returns default payment name, which can be either for example Danske Bank, Nordea or Visa.
     * Payments name might be changed later on in the payments module gui.
     */
    public String getDefaultName()
    {
        return "Google Checkout";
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
        throw new UnsupportedOperationException();
    }

    public String readStamp(HttpServletRequest req)
    {
        throw new UnsupportedOperationException();
    }
    
    public String formatStamp(Date timeStamp, PaymentTransaction transaction)
    {
        throw new UnsupportedOperationException();
    }
    
    public Long getTransactionId(HttpServletRequest req)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this payment.
     * @param transaction
     * @throws PaymentException
     */
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this payment.
     * @param transaction The associated transaction
     * @param req Request from the bank
     * @param res Response to the bank
     * @throws PaymentException
     */
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Returns the currencies supported by this payment method.
     * @return array containing the supported currencies (US dollar only).
     */
    public Currency[] getSupportedCurrencies()
    {
        return new Currency[] {Currency.getInstance("USD")};
    }
    
    
//    ******************************************* GcheckoutPayment specific methods below

    public String getMerchantId()
    {
        return getParameters().get(PARAM_MERCHANT_ID);
    }

    public Long getQuestionId()
    {
        if(getParameters().get(PARAM_QUESTION_ID) != null && !getParameters().get(PARAM_QUESTION_ID).equals("") )
        {
            return new Long(getParameters().get(PARAM_QUESTION_ID));
        }
        return null;
    }

    public void setQuestionId(Long questionId)
    {
        getParameters().put(PARAM_QUESTION_ID, questionId.toString());
    }


    
    public void setMerchantId(String merchantId)
    {
        if(merchantId == null || merchantId.equals("")) getParameters().remove(PARAM_MERCHANT_ID);
        else getParameters().put(PARAM_MERCHANT_ID, merchantId);
    }

    public String getMerchantKey()
    {
        return getParameters().get(PARAM_MERCHANT_KEY);
    }
    public void setMerchantKey(String merchantKey)
    {
        if(merchantKey == null || merchantKey.equals("")) getParameters().remove(PARAM_MERCHANT_KEY);
        else getParameters().put(PARAM_MERCHANT_KEY, merchantKey);
    }

    public boolean isSandbox()
    {
        String sandboxParam = getParameters().get(PARAM_SANDBOX);
        return (sandboxParam == null || sandboxParam.equals("y"));
    }
    public void setSandbox(boolean sandbox)
    {
        getParameters().put(PARAM_SANDBOX, sandbox ? "y" : "n");
    }
    
    public boolean isAutoCharge()
    {
        String autoChargeParam = getParameters().get(PARAM_AUTOCHARGE);
        return (autoChargeParam != null && autoChargeParam.equals("y"));
    }
    public void setAutoCharge(boolean autoCharge)
    {
        getParameters().put(PARAM_AUTOCHARGE, autoCharge ? "y" : "n");
    }
    
    public GoogleCheckoutButton.Size getButtonSize()
    {
        String name = getParameters().get(PARAM_BUTTON_SIZE);
        if(name != null) return GoogleCheckoutButton.Size.valueOf(name);
        return GoogleCheckoutButton.Size.MEDIUM;
    }
    public void setButtonSize(GoogleCheckoutButton.Size size) throws IllegalArgumentException
    {
        logger.debug("setButtonSize("+size+")");
        if(size == null) throw new IllegalArgumentException("Size cannot be null!");
        getParameters().put(PARAM_BUTTON_SIZE, size.toString());
    }
    

    public GoogleCheckoutButton.Style getButtonStyle()
    {
        String name = getParameters().get(PARAM_BUTTON_STYLE);
        if(name != null) return GoogleCheckoutButton.Style.valueOf(name);
        return GoogleCheckoutButton.Style.WHITE;
    }
    public void setButtonStyle(GoogleCheckoutButton.Style style)
    {
        getParameters().put(PARAM_BUTTON_STYLE, style.toString());
    }
    

    /**
     * Returns the Google Checkout request URL for the merchant.
     * @return The Google Checkout Request URL.
     */
    public URL getRequestURL()
    {
        String baseUrlStr = isSandbox() ? SANDBOX_URL : PRODUCTION_URL;
        
        String urlStr = baseUrlStr + getMerchantId() + "/request";

        try
        {
            return new URL(providerUrl(urlStr));
        }
        catch (MalformedURLException mue)
        {
            logger.error("Request URL malformatted: " + urlStr);
            throw new RuntimeException(mue);
        }
    }

    /**
     * Gets a MessageSender instance that can be used to send and receive messages to Google Checkout.
     * @return MessageSender instance ready to use.
     */
    public MessageSender getMessageSender()
    {
        MessageSender sender = new MessageSender();
        sender.setConverter(MessageConverterFactory.getMessageConverter());
        sender.setMerchantId(getMerchantId());
        sender.setMerchantKey(getMerchantKey());
        sender.setSendUrl(getRequestURL());
        return sender;
    }

    /**
     * Returns html the for displaying payment GUI elements in the payment process page.
     *
     * @return containing payment GUI elements.
     */
    public String getGUIHTML(PaymentTransaction tr, LabelResource labels)
    {
        return controlsPrinter.printAll(tr, labels);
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
