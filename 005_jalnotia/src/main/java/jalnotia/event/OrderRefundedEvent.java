/*
 * Order event reporting the fixed id "order_refunded" for the order it carries.
 */
package jalnotia.event;

public class OrderRefundedEvent extends OrderEvent {

	public static final String ID = "order_refunded";
	
	public OrderRefundedEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}
}
