/*
 * Order event reporting the fixed id "order_paid" for the order it carries.
 */
package jalnotia.event;

public class OrderPaidEvent extends OrderEvent {

	public static final String ID = "order_paid";
	
	public OrderPaidEvent(String database, Long orderId) {
		super(database, orderId);
	}
	
	@Override
	public String getEventId() {
		return ID;
	}

}
