/*
 * Order event reporting the fixed id "webmoney_payment_event" for the order it carries.
 */
package jalnotia.event;

public class WebMoneyPaymentEvent extends OrderEvent {

	public static final String ID = "webmoney_payment_event";

	public WebMoneyPaymentEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}

}
