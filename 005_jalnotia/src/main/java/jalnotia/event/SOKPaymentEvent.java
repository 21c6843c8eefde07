/*
 * Order event reporting the fixed id "sok_payment_event" for the order it carries.
 */
package jalnotia.event;

public class SOKPaymentEvent extends OrderEvent {

	public static final String ID = "sok_payment_event";
	
	public SOKPaymentEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}
	
}
