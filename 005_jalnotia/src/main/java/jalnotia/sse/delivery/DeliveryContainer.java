/*
 * Defines how the shop stores, lists and presents delivery methods and resolves the customer's
 * choice. Listing, select-building and resolving methods receive the order context (organization,
 * payment, order form, baskets, customer) so an implementation can filter or price by it.
 */
package jalnotia.sse.delivery;

import java.util.List;

import org.apache.ecs.html.Select;

import jalnotia.sse.payment.Payment;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.order.controller.OrderForm;

/**
 * @see jalnotia.sse.delivery.DefaultDeliveryContainer
 */
public interface DeliveryContainer {
	/**
	 * Order-processing stages an implementation may receive as the status argument of
	 * resolveSelectedDeliveryMethod.
	 */
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_INPUTFORM = 1;
	public static final int STATUS_CONFIRM = 2;
	public static final int STATUS_ELOGI = 3;
	public static final int STATUS_CREATEORDER = 4;
	public static final int STATUS_CLIENTSESSION = 5;
	public static final int STATUS_CREATEPAYMENT = 6;
	
	public void save(DeliveryMethod d) throws Exception;

	public void delete(DeliveryMethod d) throws Exception;

	public DeliveryMethod create(String name);
	
	/**
	 * All stored methods, whatever their internal or external flags.
	 */
	public List<DeliveryMethod> getAll() throws Exception;

	public DeliveryMethod getByName(String name) throws Exception;

	public List<DeliveryMethod> getInternalDeliveries(String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) throws Exception;

	public List<DeliveryMethod> getExternalDeliveries(String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) throws Exception;

	/**
	 * Select methods build HTML option lists of internal or external methods, preselecting the one
	 * named by selected.
	 */
	public Select getInternalDeliveriesSelect(String selected, String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) throws Exception;

	public Select getExternalDeliveriesSelect(String selected, String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer) throws Exception;

	/**
	 * Maps the submitted name back to a method; status tells which order stage is asking.
	 */
	public DeliveryMethod resolveSelectedDeliveryMethod(String selected, String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer, int status) throws Exception;
}
