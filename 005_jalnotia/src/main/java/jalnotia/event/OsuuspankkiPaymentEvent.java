/*
 * Order event reporting the fixed id "osuuspankki_payment_event" for the order number it carries.
 */
package jalnotia.event;

public class OsuuspankkiPaymentEvent extends OrderEvent {

	public static final String ID = "osuuspankki_payment_event";
	
	public OsuuspankkiPaymentEvent(String database, Long orderNumber) {
		super(database, orderNumber);
	}

	@Override
	public String getEventId() {
		return ID;
	}
}
