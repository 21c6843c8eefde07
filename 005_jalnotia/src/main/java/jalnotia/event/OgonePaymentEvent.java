package jalnotia.event;

public class OgonePaymentEvent extends OrderEvent {

    /**
     * Same string as entry 28 of Event.getAllEvents(); keep both in step when renaming.
     */
    public static final String ID = "ogone_payment_event";
    
	/**
	 * Constructor.
	 * @param database Database where the order is placed.
	 * @param orderId ID of the order.
	 */
    public OgonePaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

	public static void main(String[] args) {
	}

    public String getEventId() {
        return ID;
    }
}
