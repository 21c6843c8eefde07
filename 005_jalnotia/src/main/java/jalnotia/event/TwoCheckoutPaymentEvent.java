/*
 * Order event reporting the fixed id "2checkout_payment_event" for the order number it carries.
 */
package jalnotia.event;

public class TwoCheckoutPaymentEvent extends OrderEvent {

    public static final String ID = "2checkout_payment_event";

	public TwoCheckoutPaymentEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}
}
