/*
 * Order event carrying only database and order id, reported under its fixed ID constant.
 */
package jalnotia.event;

public class HandelsBankenPaymentEvent extends OrderEvent {

    public static final String ID = "handelsbanken_payment_event";

    public HandelsBankenPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }
}
