/*
 * Answers a status query for a stored payment transaction: it loads the transaction named by the
 * TransactionId parameter, asks the payment session to check it with its provider, and packs the
 * outcome into an ordered map through Result.toMap. An unknown transaction, an unsupported check
 * and an unknown provider each return a map with their own code; any other exception, including a
 * non-numeric id, is wrapped in PaymentException.
 */
package jalnotia.sse.paymentgateway;

import java.util.LinkedHashMap;

import jalnotia.sse.payment.PaymentCheckResult;
import jalnotia.sse.payment.PaymentException;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CheckOrder {
	
	static private class Result {
		String code = "";
		String description = "";
		int transactionStatus = 0;
		String orderId = "";
		String providerId = "";
		double amount = 0;
		
		public Result() {				
		}
		
		public LinkedHashMap toMap() {
			LinkedHashMap resultParamList = new LinkedHashMap();

			resultParamList.put("Code", code);
			resultParamList.put("Description", description);
			resultParamList.put("TransactionStatus", new Integer(transactionStatus));
			resultParamList.put("OrderId", orderId);
			resultParamList.put("ProviderId", providerId);
			// Amount is sent as integer cents with AmountExp -2; rounding rather than truncating
			// matters because 19.99 * 100 is 1998.9999… in double arithmetic, which Math.round
			// turns into 1999.
			resultParamList.put("Amount", new Integer((int)Math.round(amount * 100)));
			resultParamList.put("AmountExp", new Integer(-2));
			return resultParamList;		
		}
	}
	
	public static LinkedHashMap checkOrder(LinkedHashMap params) throws PaymentException {

		try {
			Result result = new Result();
			
			PaymentSession paymentSession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();

			Long transactionId = new Long((String)params.get("TransactionId"));

			PaymentTransaction t = paymentSession.loadTransaction(transactionId);
	
			if (t == null) {
				result.code = "transaction_not_found";
				result.description = "Could not find transaction with id " + transactionId.toString();
				return result.toMap();
			}
			// Set before the check so that the check_not_supported and unknown_provider replies
			// still carry the order and provider, while their status and amount stay 0.
			result.orderId = t.getOrderId();
			result.providerId = t.getPaymentMethod();
	
			try {
				PaymentCheckResult checkResult = paymentSession.checkPayment(t);
				result.transactionStatus = checkResult.getResultCode().getIntCode();
				result.amount = checkResult.getChargedAmount();
				result.code = "OK";
				result.description = "OK";
			} catch (UnsupportedOperationException usoe) {
				result.code = "check_not_supported";
				result.description = usoe.getMessage();
			} catch (PaymentMethodNotAvailableException pna) {
				result.code = "unknown_provider";
				result.description = "Unknown payment provider '" + t.getPaymentMethod() + "'";
			}
			return result.toMap();
		} catch (Exception e) {
			throw new PaymentException(e);
		}
	}
}
