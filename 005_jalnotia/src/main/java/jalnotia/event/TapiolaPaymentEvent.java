/*
 * Order event reporting the fixed id "tapiola_payment_event" for the order it carries.
 */
package jalnotia.event;

public class TapiolaPaymentEvent extends OrderEvent {

	public static final String ID = "tapiola_payment_event";

	public TapiolaPaymentEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}

}
