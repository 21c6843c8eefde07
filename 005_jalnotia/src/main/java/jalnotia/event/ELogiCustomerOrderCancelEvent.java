package jalnotia.event;

/**
 * Order cancellation request from customer to elogi.
 */
public class ELogiCustomerOrderCancelEvent extends OrderEvent {

	/**
	 * Same string as entry 12 of Event.getAllEvents(); keep both in step.
	 */
	public static final String ID = "elogi_customer_order_cancelled";

	public ELogiCustomerOrderCancelEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}
}
