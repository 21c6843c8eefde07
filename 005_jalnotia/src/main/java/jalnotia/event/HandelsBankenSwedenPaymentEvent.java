/*
 * Order event with no extra fields, identified by the ID constant that getEventId returns.
 */
package jalnotia.event;

public class HandelsBankenSwedenPaymentEvent extends OrderEvent {

    public static final String ID = "handelsbankensweden_payment_event";

    public HandelsBankenSwedenPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }
}
