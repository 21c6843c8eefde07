package jalnotia.event;

/**
 * This is actually Nordea: the event id is the Swedish Nordea one.
 */
public class SwedenSoloPaymentEvent extends OrderEvent {

    /**
     * Changing this string also changes its entry in OrderEvent.ALL, whatever the class name says.
     */
    public static final String ID = "sweden_nordea_payment_event";
	
    public SwedenSoloPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

	@Override
	public String getEventId() {
		return ID;
	}
}
