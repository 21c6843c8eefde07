/*
 * Order event reporting the fixed id "order_paymentcost_changed" for the order number it carries.
 */
package jalnotia.event;

public class OrderPaymentCostChangedEvent extends OrderEvent {

	public static final String ID = "order_paymentcost_changed";
	
	public OrderPaymentCostChangedEvent(String database, Long orderId) {
		super(database, orderId);
	}

	@Override
	public String getEventId() {
		return ID;
	}

}
