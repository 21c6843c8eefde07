/*
 * Creates and saves a new payment transaction from a purchase request. The request is checked in a
 * fixed order, currency code, then provider, then whether that provider accepts the currency, and
 * the first failure returns a map with its error code and TransactionId -1; only after these pass
 * is a PaymentTransaction built with payer details, items and a reference number and handed to the
 * payment session, whose returned id goes into the reply. Unlike GetPaymentProviders, the DBModel
 * comes from the persister rather than from an Organization parameter. Any exception thrown is
 * wrapped in PaymentException.
 */
package jalnotia.sse.paymentgateway;

import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;

import jalnotia.sse.DBModel;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentException;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.transaction.PayerInfo;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.RefNumber;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class InitializePurchase {
	
	static private class Result {

		/**
		 * Sent as TransactionId in every error reply, since no transaction has been saved at that
		 * point.
		 */
		private static final Long NO_TRANSACTION = new Long(-1);

		String code = "";
		String description = "";
		Long transactionId = NO_TRANSACTION;
		String referenceNumber = "";
		String language;
		
		public Result() {				
		}
		
		public LinkedHashMap toMap() {
			LinkedHashMap resultParamList = new LinkedHashMap();

			resultParamList.put("Code", code);
			resultParamList.put("Description", description);
			resultParamList.put("TransactionId", transactionId);
			resultParamList.put("ReferenceNumber", referenceNumber);

			return resultParamList;		
		}
	}
	
	public static LinkedHashMap initializePurchase(LinkedHashMap params) throws PaymentException {
		try {
			
			Result result = new Result();
			
			PaymentSession paymentSession = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
			
			DBModel model = ManagerFactoryLocator.getManagerFactory().getPersister().getModel();
	
			String currencyCode = (String)params.get("Currency");
			Currency currency;
			// Currency.getInstance throws IllegalArgumentException for a code that is not an ISO
			// 4217 code, turned here into the invalid_currency reply; a null code instead throws
			// NullPointerException, which reaches the outer catch.
			try {
				currency = Currency.getInstance(currencyCode);
			} catch (IllegalArgumentException iae) {
				currency = null;
			}
			if (currency == null) {
				result.code = "invalid_currency";
				result.description = "Invalid currency code '"+currencyCode+"'";
				return result.toMap();			
			} 
			
			String paymentMethodId = (String)params.get("ProviderId");
			
			PluginServiceLocator locator = PluginServiceLocator.getInstance();
			
			PaymentContainer paymentLoader = locator.getPaymentContainer(model.getDatabaseName());
			
			Payment paymentMethod = null;
			try {
				paymentMethod = paymentLoader.getPaymentById(paymentMethodId, null);
			} catch (PaymentMethodNotAvailableException pmnae) {
				result.code = "unknown_provider";
				result.description = "Unknown payment provider '"+paymentMethodId+"'";
				return result.toMap();
			}
			if (! paymentMethod.supportsCurrency(currency)) {
				result.code = "unsupported_currency";
				result.description = "Payment provider '"+paymentMethodId+"' does not support currency '"+currencyCode+"'";
				return result.toMap();			
			}
			
			String language;
			// The cast throws ClassCastException if Language is present but not a String, in which
			// case the provider's default language is used.
			try {
				language = (String)params.get("Language");
			} catch(Exception e) {
				language = paymentMethod.getDefaultLanguage();
			}
			boolean languageexists = paymentMethod.supportsLanguage(language);
			
			// A supported language is mapped to the provider's own form; an unsupported one is
			// replaced by the provider's default language.
			if(languageexists){
				language = paymentMethod.convertLanguageFromPGtoBank(language);
			} else {
				language = paymentMethod.getDefaultLanguage();
			}
			
			PaymentTransaction pt = PaymentTransaction.create();
			pt.setOrderId((String)params.get("OrderId"));
			pt.setCallerId((String)params.get("CallerId"));
			pt.setDescription((String)params.get("Description"));
			pt.setPaymentMethod(paymentMethodId);
			pt.setCurrencyCode(currencyCode);
			if(language != null){
				pt.setLanguage(language);
			}
			pt.setReturnUrl((String)params.get("ReturnURL"));
			
			String referenceNumber = (String)params.get("ReferenceNumber");
			
			// A missing or empty ReferenceNumber is replaced by one built from the model's next
			// reference number, formatted without spaces; the value used is returned to the caller
			// either way.
			if (referenceNumber == null || referenceNumber.length() == 0) {
				RefNumber ref = new RefNumber(model.getNextReferenceNumber(true),false);
				referenceNumber = ref.toStringWithNoSpaces();
			}
			
			pt.setReference(referenceNumber);
			
			PayerInfo pi = new PayerInfo();
			
			pi.setFirstName((String)params.get("FirstName"));
			pi.setLastName((String)params.get("LastName"));
			pi.setStreet((String)params.get("StreetAddress"));
			pi.setZipCode((String)params.get("PostalCode"));
			pi.setCity((String)params.get("City"));
			pi.setCountryCode((String)params.get("Country"));
			pi.setEmail((String)params.get("EMail"));
			pi.setPhone((String)params.get("Phone"));
			
		    pt.setPayerInfo(pi);
			pt.setItems((List)params.get("Items"));
				
			Long transactionId = paymentSession.saveTransaction(pt);	
			
			result.code = "OK";
	    	result.description = "OK";
	    	result.referenceNumber = referenceNumber;
	    	result.transactionId = transactionId;		
			
			return result.toMap();
		} catch (Exception e) {
			throw new PaymentException(e);
		}
	}
}
