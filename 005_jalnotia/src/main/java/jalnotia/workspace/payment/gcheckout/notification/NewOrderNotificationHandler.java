/*
 * Turns a new-order notification into a saved order. Cart items become baskets, the first
 * available shipping adjustment sets delivery, a logged-in customer is attached, and answers are
 * built from the buyer's addresses. A payment transaction holding Google's order number and order
 * states is then saved, the merchant order number is sent back through Commands, and
 * order-received and online-paid-order-received events are raised. The order is saved before
 * answers are built and before the transaction is created from it.
 */
package jalnotia.workspace.payment.gcheckout.notification;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.event.EventInvoker;
import jalnotia.event.OnlinePaidOrderReceivedEvent;
import jalnotia.event.OrderReceivedEvent;
import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.payment.GoogleCheckoutPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.payment.gcheckout.Commands;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutPaymentTransaction;
import jalnotia.workspace.payment.gcheckout.message.Item;
import jalnotia.workspace.payment.gcheckout.message.NewOrderNotification;
import jalnotia.workspace.payment.gcheckout.message.OrderAdjustment;
import jalnotia.workspace.payment.gcheckout.message.Shipping;
import jalnotia.workspace.payment.gcheckout.message.ShippingAdjustment;
import jalnotia.workspace.payment.gcheckout.message.ShoppingCart;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class NewOrderNotificationHandler implements NotificationHandler<NewOrderNotification> {
	
	private static Logger logger = Logger.getLogger(NewOrderNotificationHandler.class);
	
	/**
	 * AnswerBuilder has no instance fields, so this single instance carries nothing over from one
	 * notification to the next.
	 */
	private AnswerBuilder answerBuilder = new AnswerBuilder();

	@Override
	public void handleNotification(NewOrderNotification notification, Persister pers) throws Exception {
		
		logger.info("Handling new order notification for organization " + pers.getDatabase());

		ShoppingCart cart = notification.getShoppingCart();
		// With no cart, the order gets an empty basket set and a null currency format.
		Set<Basket> baskets = new HashSet<Basket>();
		if (cart != null) {
			for (Item item : cart.getItems()) {
				Basket b = new Basket();
				b.setItemCode(item.getItemCode());
				b.setProductName(item.getItemName());
				// Only the unit price amount is copied; the order's currency format comes from the
				// cart.
				b.setPrice(item.getUnitPrice().getAmount());
				b.setVat(item.getVatPercent());
				b.setQuantity(item.getQuantity());
				b.setOptions(item.getOptions());
				baskets.add(b);
			}				
		}
		
		OrderSession oSession = pers.getOrderSession();
		Order order = new Order();
		order.setCreationTime(new Date());
		order.setBaskets(baskets);
		order.setCurrencyFormat(cart != null ? cart.getCurrencyFormat() : null);

		order.setPaymentMethod("googlecheckout");
		
		OrderAdjustment adjustment = notification.getOrderAdjustment();
		if (adjustment != null) {
			Shipping shipping = adjustment.getShipping();
			if (shipping != null) {
				// Pickup beats flat rate, which beats merchant calculated; e.g. a notification
				// with flat-rate and merchant-calculated adjustments uses the flat rate's name and
				// cost.
				ShippingAdjustment sa = shipping.getPickupShippingAdjustment();
				if (sa == null) {
					sa = shipping.getFlatRateShippingAdjustment();
					if (sa == null) {
						sa = shipping.getMerchantCalculatedShippingAdjustment();
					}
				}
				// With no adjustment at all, the delivery method and cost stay unset.
				if (sa != null) {
					order.setDeliveryMethod(sa.getShippingName());
					order.setDeliveryCost(sa.getShippingCost().getAmount());
				}
			}
		}
		
		order.calculateTotalCost();
		
		// set customer
		
		if (cart != null && cart.getLoggedCustomer() != null) {
			CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
			// A customer number that is not found is logged, and the order is still saved without
			// a customer id.
			Customer c = customerManager.getCustomerByNumber(cart.getLoggedCustomer());
			if (c == null) {
				logger.error("Could not find customer with number " + cart.getLoggedCustomer());
			} else {
				order.setCustomerId(c.getNumber());
			}
		}
		
		oSession.save(order);
		
		// answers

		PaymentProvider provider = PaymentProvider.getInstance(pers.getModel());
		// Answers are added to the order object after it has been saved.
		answerBuilder.buildAnswers(notification, provider, order);
		
		// create order-level transaction
		
		PaymentTransaction tr = order.createPaymentTransaction(pers.getModel());
		// The charge and chargeback handlers later find this transaction through
		// findPaymentTransaction by the Google order number set here.
		GoogleCheckoutPaymentTransaction gcTr = new GoogleCheckoutPaymentTransaction(tr);
		gcTr.setGoogleOrderNumber(notification.getGoogleOrderNumber());
		gcTr.setFinancialOrderState(notification.getFinancialOrderState());
		gcTr.setFulfillmentOrderState(notification.getFulfillmentOrderState());
		
		PaymentSession paySession = pers.getPaymentSession();
		paySession.saveTransaction(tr);
		
		// immediately send the merchant order number
		
		PaymentProvider pp = PaymentProvider.getInstance(pers.getModel());
		GoogleCheckoutPayment gcp = (GoogleCheckoutPayment) pp.getPaymentMethod("googlecheckout");
		Commands commands = new Commands(gcp.getMessageSender(), pers);
		// Runs only after the transaction is saved, so the command refers to a stored transaction.
		commands.addMerchantOrderNumber(tr);

		// launch events
		
		EventInvoker.getInstance().invokeEvent(new OrderReceivedEvent(pers.getDatabase(), order.getOrderNumber()));
		// Both events are raised for every order handled here; an exception thrown in any earlier
		// step skips them.
		EventInvoker.getInstance().invokeEvent(new OnlinePaidOrderReceivedEvent(pers.getDatabase(), order.getOrderNumber()));
	}
}
