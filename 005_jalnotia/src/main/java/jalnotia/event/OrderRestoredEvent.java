/*
 * Order event reporting the fixed id "order_restored" for the order it carries.
 */
package jalnotia.event;

public class OrderRestoredEvent extends OrderEvent {

	public static final String ID = "order_restored";
	
	public OrderRestoredEvent(String database, Long orderNumber) {
		super(database, orderNumber);
	}

	@Override
	public String getEventId() {
		return ID;
	}
}
