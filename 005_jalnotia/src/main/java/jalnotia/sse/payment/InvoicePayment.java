/*
 * An offline payment method that settles by invoice: it builds no payment form, shows no button
 * and produces no stamps or references. When asked for a payment result, it always answers
 * ORDER_PENDING, whatever the request holds. isOnlinePayment returns false, and
 * getSupportedCurrencies returns null rather than a currency list. Callers of the null-returning
 * methods must handle null, since no value is supplied in their place.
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

public class InvoicePayment extends Payment {
    private static final Logger logger = Logger.getLogger(InvoicePayment.class);

    public static final String  paymentId = "invoice";

    /**
     * default INVOICE constructor.
     *  
     */
    public InvoicePayment() {

    }

    /**
     * Constructs a new Payment object.
     * 
     * @param vatCategory
     *            the vat category
     */
    public InvoicePayment(VatCategory vatCategory) {
        // The second constructor argument is null, so this method has no separate descriptive
        // name.
        super("Invoice", null, vatCategory);
    }

    public String getPaymentId() {
        return paymentId;
    }
    
    /**
     * Sets the payment id. Warns the user if the given paymentId doesn't match
     * the real paymentId.
     * 
     * @param paymentId
     *            the paymentId
     */
    public void setPaymentId(String paymentId) {
        // Only logs when the stored id differs; nothing is updated. A null argument throws
        // NullPointerException.
        if (!paymentId.equals(getPaymentId())) {
            String msg = "The paymentId in database [ " + paymentId +
                    " ] doesn't match with " + getPaymentId();
            logger.warn(msg);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getButton()
     */
    public String getButton() {
        // No button image; callers receive null.
        return null;
    }

    public String getType() {
        return "FIN";
    }

    public String getDefaultName() {
        return "Invoice";
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#readReferenceNumber(javax.servlet.http.HttpServletRequest)
     */
    public String readReferenceNumber(HttpServletRequest req) {
        // Invoices carry no provider reference, so null is returned instead of an empty string.
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#readStamp(javax.servlet.http.HttpServletRequest)
     */
    public String readStamp(HttpServletRequest req) {
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#formatStamp(java.util.Date,
     *      jalnotia.sse.payment.transaction.PaymentTransaction)
     */
    public String formatStamp(Date timeStamp, PaymentTransaction transaction) {
        // No stamp is built for invoices, whatever date or transaction is passed.
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getPaymentForm(jalnotia.sse.payment.transaction.PaymentTransaction)
     */
    public Form getPaymentForm(PaymentTransaction transaction)
            throws PaymentException {
        // No form is produced; the order goes ahead without posting to any payment page.
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#readPaymentResult(jalnotia.sse.payment.transaction.PaymentTransaction,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public int readPaymentResult(
        PaymentTransaction transaction,
        HttpServletRequest req,
        HttpServletResponse res) throws PaymentException {
        // The request and response are never read. Every invoice order stays pending until settled
        // elsewhere.
        return ORDER_PENDING;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getAdditionalLogos()
     */
    public TD getAdditionalLogos() {
        // No additional logos
        return null;
    }
    
    /** 
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getTransactionId(javax.servlet.http.HttpServletRequest)
     */
    public Long getTransactionId(HttpServletRequest req) {
        // No transaction id for invoice
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getSupportedCurrencies()
     */
    public Currency[] getSupportedCurrencies() {
        // Null rather than an empty array, so callers must handle null before iterating.
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @see jalnotia.sse.payment.Payment#isOnlinePayment()
     */
    public boolean isOnlinePayment() {
        // Marks the method as offline, unlike the card payment that returns true.
        return false;
    }    
    
    /** 
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getContentTypeEncoding()
     */
    public String getContentTypeEncoding() {
        return "UTF-8";
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getSupportedLanguages()
     */

    public String[] getSupportedLanguages() {
        return null;
    }

    
    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#convertLanguageFromPGtoBank(java.lang.String)
     */
    public String convertLanguageFromPGtoBank(String lang) {
        return null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see jalnotia.sse.payment.Payment#getDefaultLanguage()
     */

    public String getDefaultLanguage() {
        return null;
    }

}
