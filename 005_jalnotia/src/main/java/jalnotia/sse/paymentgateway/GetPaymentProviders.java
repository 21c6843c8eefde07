/*
 * Lists the external payment methods an organization offers: the Organization parameter picks the
 * DBModel, whose database name selects the PaymentContainer, and each Payment it returns is copied
 * into a PaymentMethodInfo added to the response. Prices are sent as integer cents with exponent
 * -2, icon URLs are built from the client URL, and any exception is wrapped in PaymentException.
 */
package jalnotia.sse.paymentgateway;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import jalnotia.sse.DBModel;
import jalnotia.sse.ShopEngine;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentException;
import jalnotia.workspace.plugin.PluginServiceLocator;

public class GetPaymentProviders {

	// Holds the response parameters
	static private class Result {
		String code = "";
		String description = "";
		List providers = new LinkedList();

		public Result() {
		}

		public LinkedHashMap toMap() {
			LinkedHashMap resultParamList = new LinkedHashMap();

			resultParamList.put("Code", code);
			resultParamList.put("Description", description);
			resultParamList.put("PaymentProviders", this.providers);
			return resultParamList;
		}
	}

	public static LinkedHashMap getPaymentProviders(LinkedHashMap params) throws PaymentException {

		try {
			// holds return parameters

			Result result = new Result();

			// The pattern has no fraction digits, so the price is rounded to whole cents before
			// parsing; DecimalFormat rounds half-even by default, so a cost of 0.125 gives 12.5
			// and then "12".
			DecimalFormat df = new DecimalFormat("0");
			String organization = (String) params.get("Organization");
			DBModel model = DBModel.getInstance(organization);
			
			PluginServiceLocator locator = PluginServiceLocator.getInstance();
			
			PaymentContainer pContainer = locator.getPaymentContainer(model.getDatabaseName());
			
			List paymentMethods = pContainer.getExternalPayments(null, null, null, organization);

			String buttonUrlBase = ShopEngine.getClientURL(model) + "pics/payment/";
			for (Iterator iter = paymentMethods.iterator(); iter.hasNext();) {
				Payment method = (Payment)iter.next();

				PaymentMethodInfo info = new PaymentMethodInfo();

				info.setDescription(method.getDescription());
				info.setName(method.getName());
				info.setPaymentCode(method.getPaymentCode());
				info.setProviderID(method.getPaymentId());
				info.setPrice(new Integer(df.format(method.getCost() * 100))); // Price in cents
				info.setAmountExp(new Integer(-2)); // exp of the price
				info.setCurrency(getCurrencyCode(method));
				info.setVat(new Double(method.getVAT()));
				// Methods without a button image get an empty URL rather than the bare base path.
				info.setIconURL(method.getButton() != null ? buttonUrlBase + method.getButton() : "");

				result.providers.add(info);
			}
			result.code = "OK";
			result.description = "OK";
			return result.toMap();
		} catch (Exception e) {
			throw new PaymentException(e);
		}
	}

	/**
	 * Returns the code of the first entry in the method's supported currency list, so the order of
	 * that list decides which currency a multi-currency method reports.
	 */
	private static String getCurrencyCode(Payment method) {
		// No supported currency information: assume euro.
		if (method.getSupportedCurrencyList().isEmpty()) {
			return Payment.EURO.getCurrencyCode();
		}

		return method.getSupportedCurrencyList().getFirst()
				.getCurrencyCode();
	}
}
