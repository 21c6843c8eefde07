/*
 * Order event with no extra fields, reported under its fixed ID constant.
 */
package jalnotia.event;

public class ELogiOrderSentEvent extends OrderEvent {
    public static final String ID = "elogi_order_sent";

    public ELogiOrderSentEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }
}
