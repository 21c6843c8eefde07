/*
 * Order event with no extra fields, reported under its fixed ID constant.
 */
package jalnotia.event;

public class OrderCancelledEvent extends OrderEvent {

    public static final String ID = "order_cancelled";
    
    public OrderCancelledEvent(String database, Long orderId) {
        super(database, orderId);
    }
    
    public String getEventId() {
        return ID;
    }

}
