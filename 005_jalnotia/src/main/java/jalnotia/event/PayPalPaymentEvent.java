/*
 * Order event reporting the fixed id "paypal_payment_event" for the order it carries.
 */
package jalnotia.event;

public class PayPalPaymentEvent extends OrderEvent {

	public static final String ID = "paypal_payment_event";
	
	public PayPalPaymentEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}
}
