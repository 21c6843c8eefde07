/*
 * Reports the stored state of a payment transaction: it loads the transaction by the TransactionId
 * parameter and copies its status id, id, order, provider and total cost into the response map,
 * without asking the provider as CheckOrder does. A missing transaction gives code
 * transaction_not_found with zero status, id and amount; other exceptions become a
 * PaymentException.
 */
package jalnotia.sse.paymentgateway;

import java.util.LinkedHashMap;

import jalnotia.sse.payment.PaymentException;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CompletePurchase {
	
	static private class Result {
		String code = "";
		String description = "";
		Integer transactionStatus = new Integer("0");
		Long transactionId = new Long("0");
		String orderId = "";
		String providerId = "";
		double amount = 0;
		
		
		public Result() {				
		}
		
		public LinkedHashMap toMap() {
			LinkedHashMap resultParamList = new LinkedHashMap();

			resultParamList.put("Code", code);
			resultParamList.put("Description", description);
			resultParamList.put("TransactionStatus", transactionStatus);		
			resultParamList.put("TransactionId", transactionId);		
			resultParamList.put("OrderId", orderId);
			resultParamList.put("ProviderId", providerId);
			// Total cost goes out as rounded integer cents with AmountExp -2, so a total of 12.5
			// becomes Amount 1250.
			resultParamList.put("Amount", new Integer((int)Math.round(amount * 100)));
			resultParamList.put("AmountExp", new Integer(-2));
			return resultParamList;		
		}
	}
	
	
	public static LinkedHashMap completePurchase(LinkedHashMap params) throws PaymentException {

		try {
			Result result = new Result();
		
			PaymentSession paymentSession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();

			// A missing or non-numeric TransactionId makes this constructor throw
			// NumberFormatException, which the outer catch wraps.
			Long transactionId = new Long((String)params.get("TransactionId"));

			PaymentTransaction t = paymentSession.loadTransaction(transactionId);
	
			if (t == null) {
				result.code = "transaction_not_found";
				result.description = "Could not find transaction with id " + transactionId.toString();
				return result.toMap();
			}

	    	result.code = "OK";
	    	result.description = "OK";
	    	
	    	result.transactionStatus = t.getStatus().getId();		
	    	result.transactionId = t.getId();
			result.orderId = t.getOrderId();
			result.providerId = t.getPaymentMethod();
			result.amount = t.getTotalCost();
			return result.toMap();
		} catch (Exception e) {
			throw new PaymentException(e);
		}
	}
}
