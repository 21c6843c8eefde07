package jalnotia.event;

/**
 * Represents the event when the order has been processed by the elogi.
 */
public class ELogiOrderProcessedEvent extends OrderEvent {

	/**
	 * Named ID of the event.
	 */
	public static final String ID = "elogi_order_processed";

	/**
	 * Constructor. Creates new instance of the event.
	 * 
	 * @param database Database where order is placed.
	 * @param orderNumber Number of the order that has been processed by the elogi.
	 */
	public ELogiOrderProcessedEvent(String database, Long orderNumber) {
		// The order number is stored as the order id of OrderEvent.
		super(database, orderNumber);
	}

	/**
	 * Returns ID, the same string as entry 7 of Event.getAllEvents().
	 */
	@Override
	public String getEventId() {
		return ID;
	}
}
