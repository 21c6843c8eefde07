/*
 * Describes a cash-on-delivery payment method that talks to no gateway. It builds no form and
 * reads no reference, stamp or transaction id from requests. It reports every payment result as
 * ORDER_PENDING. isOnlinePayment returns false, and most other queries return null, so callers
 * must handle null buttons, currencies and languages.
 */
package jalnotia.sse.payment;

import java.util.Currency;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.ecs.html.TD;
import org.apache.log4j.Logger;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.product.domain.VatCategory;

/**
 * CashOnDeliveryPayment module handles Cash on Delivery payments for Finland based customers.
 */
public class CashOnDeliveryPayment extends Payment{
    /**
     * Used only by setPaymentId, to warn when the database id differs.
     */
    private static final Logger logger = Logger.getLogger(CashOnDeliveryPayment.class);
	public static final String paymentId = "cashondelivery";	
    
    /**
     * Empty constructor
     */
    public CashOnDeliveryPayment()
    {
    }
    
    public CashOnDeliveryPayment(VatCategory vatCategory)
    {
        // Passes a display name and a description to the Payment constructor, along with the VAT
        // category.
        super("Postiennakko", "Maksu Postiennakolla", vatCategory);
    }

    /**
     * @see jalnotia.sse.payment.Payment#getPaymentId()
     */
    @Override
    public String getPaymentId()
    {
        // Fixed id; setPaymentId never changes it.
        return paymentId;
    }

    /**
     * @see jalnotia.sse.payment.Payment#setPaymentId(java.lang.String)
     */
    @Override
    public void setPaymentId(String paymentId)
    {
        // Only logs a mismatch and stores nothing. A null argument throws NullPointerException
        // from equals.
        if(!paymentId.equals(getPaymentId()))
        {
	        String msg = "The paymentId in database [ " + paymentId + " ] doesn't match with " + getPaymentId();
	        logger.warn(msg);
        }
    }
    
    /**
     * @see jalnotia.sse.payment.Payment#getButton()
     */
    @Override
    public String getButton()
    {
        // Null rather than an image name, so callers must not assume a button exists.
        return null;
    }

    /**
     * @see jalnotia.sse.payment.Payment#getDefaultName()
     */
    @Override
    public String getDefaultName() {
    	return "Postiennakko";
    }

   /**
    * @see jalnotia.sse.payment.Payment#getType()
    */
    @Override
    public String getType() {
    	// Type label for the country group this method belongs to.
    	return "FIN";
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
     * No form is needed since payment is made by cash on delivery.
     * 
     * @see jalnotia.sse.payment.Payment#getPaymentForm(jalnotia.sse.payment.transaction.PaymentTransaction)
     */
    @Override
    public Form getPaymentForm(PaymentTransaction transaction) throws PaymentException
    {
        // Returns null instead of a form, so callers must check for null before rendering.
        return null;
    }

    /**
     * @see jalnotia.sse.payment.Payment#readPaymentResult(jalnotia.sse.payment.transaction.PaymentTransaction, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest req, HttpServletResponse res) throws PaymentException
    {
        // The request is not inspected, so every call reports ORDER_PENDING.
        return ORDER_PENDING;
    }

    /**
     * @see jalnotia.sse.payment.Payment#formatStamp(java.util.Date, jalnotia.sse.payment.transaction.PaymentTransaction)
     */
    @Override
    public String formatStamp(Date timeStamp, PaymentTransaction transaction)
    {
        // No stamp is produced, since no gateway round trip exists.
        return null;
    }

    @Override
    public TD getAdditionalLogos()
    {
        return null;
    }


    /**
     * @see jalnotia.sse.payment.Payment#getTransactionId(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public Long getTransactionId(HttpServletRequest req)
    {
        // Requests carry no transaction id for this method.
        return null;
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
        // Offline method: no gateway interaction takes place.
        return false;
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
        // The language queries all return null.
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
