package jalnotia.sse.payment;

import javax.servlet.http.HttpServletRequest;

import org.apache.ecs.html.Form;

import jalnotia.sse.payment.transaction.PaymentTransaction;

/**
 * Use for implementing payments that support AJAX-status validation.
 */
public interface FormCheckablePayment {

	/**
	 * Get form used to poll payment status from the bank.
	 * @return the check form
	 */
	public Form getCheckForm(PaymentTransaction transaction, String paymentId);

	/**
	 * Read payment result of a status check.
	 * 
	 * @param request
	 * @param transaction
	 * @return the check result
	 */
	public PaymentCheckResult readCheckFormResponse(HttpServletRequest request, PaymentTransaction transaction) throws Exception;
}
