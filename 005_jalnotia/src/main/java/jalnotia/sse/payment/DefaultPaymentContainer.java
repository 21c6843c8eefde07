/*
 * Serves every payment-method lookup from the shared PaymentProvider instance, fetched anew in
 * each method and never stored. List methods copy the provider's arrays into new lists. Select
 * methods pass only the selected id to the provider's select builders. The external resolver pulls
 * the baskets and customer out of the client info and hands off to the general resolver. That
 * resolver rejects inactive methods with an exception. The extra arguments (baskets, order form,
 * customer, organization) are accepted to satisfy the PaymentContainer signatures.
 */
package jalnotia.sse.payment;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.ecs.html.Select;
import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.plugin.OrganizationAware;

public class DefaultPaymentContainer implements PaymentContainer, OrganizationAware {

	private static Logger logger = Logger.getLogger(DefaultPaymentContainer.class);

	public DefaultPaymentContainer(String organization) {
	}

	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.PaymentContainer#getAll()
	 */
	public List<Payment> getAll() throws Exception {
		PaymentProvider pp = PaymentProvider.getInstance();
		Payment[] payments = pp.getPaymentMethods();
		// Copying into a LinkedList gives callers a growable list; Arrays.asList alone would be
		// fixed-size and would write through to the array the provider returned.
		return new LinkedList<Payment>(Arrays.asList(payments));
	}

	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.PaymentContainer#getPaymentById(java.lang.String, java.lang.String)
	 */
	public Payment getPaymentById(String id, String returnUrl) throws Exception {
		PaymentProvider pp = PaymentProvider.getInstance();
		// A null return URL becomes the empty string, so the provider never receives null for it.
		if (returnUrl == null) returnUrl = "";
		return pp.getPaymentMethod(id, returnUrl);
	}

	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.PaymentContainer#getInternalPayments(java.util.List, java.lang.String, jalnotia.workspace.order.controller.OrderForm, jalnotia.workspace.customer.domain.Customer, java.lang.String)
	 */
	public List<Payment> getInternalPayments(List<Basket> baskets, String selected, OrderForm orderForm, Customer identifiedCustomer, String organization) throws Exception {
		PaymentProvider pp = PaymentProvider.getInstance();
		Payment[] payments = pp.getInternalPaymentMethods();
		return new LinkedList<Payment>(Arrays.asList(payments));
	}

	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.PaymentContainer#getInternalPaymentSelect(java.util.List, java.lang.String, jalnotia.workspace.order.controller.OrderForm, jalnotia.workspace.customer.domain.Customer, java.lang.String)
	 */
	public Select getInternalPaymentSelect(List<Basket> baskets, String selected, OrderForm orderForm, Customer identifiedCustomer, String organization) throws Exception {
		PaymentProvider pp = PaymentProvider.getInstance();
		// Only the selected id reaches the provider; the basket, form and customer arguments play
		// no part in building the select.
		return pp.getInternalPaymentMethodSelect(selected);
	}

	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.PaymentContainer#getExternalPayments(jalnotia.sse.client.ClientInfo, java.lang.String, jalnotia.workspace.order.controller.OrderForm, java.lang.String)
	 */
	public List<Payment> getExternalPayments(ClientInfo info, String selected, OrderForm orderForm, String organization) throws Exception {
		PaymentProvider pp = PaymentProvider.getInstance();
		Payment[] payments = pp.getExternalPaymentMethods();
		return new LinkedList<Payment>(Arrays.asList(payments));
	}

	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.PaymentContainer#getExternalPaymentSelect(jalnotia.sse.client.ClientInfo, java.lang.String, jalnotia.workspace.order.controller.OrderForm, java.lang.String)
	 */
	public Select getExternalPaymentSelect(ClientInfo info, String selected, OrderForm orderForm, String organization) throws Exception {
		PaymentProvider pp = PaymentProvider.getInstance();
		return pp.getExternalPaymentMethodSelect(selected);
	}

	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.PaymentContainer#resolveSelectedPaymentMethod(java.util.List, java.lang.String, jalnotia.workspace.order.controller.OrderForm, jalnotia.workspace.customer.domain.Customer, java.lang.String, java.lang.String)
	 */
	public Payment resolveSelectedPaymentMethod(List<Basket> baskets, String selected, OrderForm orderForm, Customer identifiedCustomer, String organization, String selectedDeliveryMethod) throws Exception {

		PaymentProvider pp = PaymentProvider.getInstance();
		// The lookup uses only the selected id. A null result means no method matched and is
		// returned to the caller as is. A found but inactive method is logged and then rejected
		// with PaymentMethodNotAvailableException.
		Payment payment = pp.getPaymentMethod(selected);
		if (payment != null) {
			if (!payment.isActive()) {
				logger.warn("Payment method " + payment.getName() + " is not active.");
				throw new PaymentMethodNotAvailableException(payment.getName());
			}
		}
		return payment;
	}
	
	public Payment resolveSelectedExternalPaymentMethod(ClientInfo info, String selected, OrderForm orderForm, String organization, String selectedDeliveryMethod) throws Exception {
		
		// A null client info gives null baskets and customer; the shared resolver does not read
		// them, so the result depends only on the selected id.
		List<Basket> baskets = info != null ? info.getBaskets() : null;
		Customer customer = info != null ? info.getCustomer() : null;
		
		return resolveSelectedPaymentMethod(baskets, selected, orderForm, customer, organization, selectedDeliveryMethod);
	}

	/* (non-Javadoc)
	 * @see jalnotia.sse.payment.PaymentContainer#useGUIInterface()
	 */
	public boolean useGUIInterface() {
		return true;
	}

}
