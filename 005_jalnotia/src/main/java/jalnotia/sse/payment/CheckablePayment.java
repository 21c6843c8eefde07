package jalnotia.sse.payment;

import jalnotia.sse.payment.transaction.PaymentTransaction;

/**
 * Interface for payment methods supporting checking status of a transaction.
 */
public interface CheckablePayment
{
   /**
    * Check payment status for given payment transaction
    * 
    * @param transaction Payment transaction for which the status is checked
    */
   public PaymentCheckResult checkPayment(PaymentTransaction transaction) throws PaymentException;
}
