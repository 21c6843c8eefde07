/*
 * Defines what a delivery option supplies to the order flow: its name and code, plus a cost and
 * VAT rate computed from the order context.
 */
package jalnotia.sse.delivery;

import java.util.List;

import jalnotia.sse.payment.Payment;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.order.controller.OrderForm;

/**
 * @see jalnotia.sse.delivery.DefaultDeliveryMethod
 */
public interface DeliveryMethod {
	public String getName();

	public String getCode();

	public double calculateCost(String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer);

	public double calculateVat(String organization, Payment selectedPaymentMethod, OrderForm orderForm, List baskets, Customer identifiedCustomer);
	
}
