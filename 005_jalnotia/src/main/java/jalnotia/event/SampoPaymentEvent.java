/*
 * Order event reporting the fixed id "sampo_payment_event" for the order it carries.
 */
package jalnotia.event;

public class SampoPaymentEvent extends OrderEvent {

	public static final String ID = "sampo_payment_event";
	
	public SampoPaymentEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}
}
