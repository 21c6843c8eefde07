package jalnotia.sse.payment.refund;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Form;

import jalnotia.sse.payment.transaction.PaymentTransaction;

/**
 * Payment which can refund payments using an HTML form as interface.
 *
 */
public interface FormRefundingPayment {

    /**
     * Return HTML form for refunding a payment.
     * 
     * @param transaction transaction to refund
     * @param sum sum to refund
     * @return HTML form
     * @throws NoSuchAlgorithmException 
     * @throws UnsupportedEncodingException 
     */
    public Form getRefundForm(PaymentTransaction transaction, String shopNotifyUrl, double sum) throws NoSuchAlgorithmException, UnsupportedEncodingException;

    /**
     * Read the outcome of a refund from the payment provider's response.
     * 
     * @param request HTTP request carrying the refund response
     * @param pTrans refunded transaction
     * @return result of the refund
     * @throws Exception
     */
    public PaymentRefundResult readRefundResponse(HttpServletRequest request, PaymentTransaction pTrans) throws Exception;

}
