package jalnotia.event;

/**
 * This event will be thrown if the jalnotia corresponding to this database has
 * received a new order.
 */
public class OrderReceivedEvent extends OrderEvent {

	/**
	 * ID is referenced from OrderEvent.ALL, so changing it changes that list too.
	 */
	public static final String ID = "order_received";
	
	public OrderReceivedEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}
}
