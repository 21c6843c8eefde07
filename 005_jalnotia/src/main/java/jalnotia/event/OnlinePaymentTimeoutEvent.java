/*
 * Order event carrying only database and order id, reported under its fixed ID constant.
 */
package jalnotia.event;

public class OnlinePaymentTimeoutEvent extends OrderEvent {

    public static final String ID = "online_payment_timeout_event";

    public OnlinePaymentTimeoutEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }

}
