/*
 * Order event reporting the fixed id "sppop_payment_event" for the order it carries.
 */
package jalnotia.event;

public class SpPopPaymentEvent extends OrderEvent {

	public static final String ID = "sppop_payment_event";
	
	public SpPopPaymentEvent(String database, Long orderId) {
		super(database, orderId);
	}
	
	@Override
	public String getEventId() {
		return ID;
	}

}
