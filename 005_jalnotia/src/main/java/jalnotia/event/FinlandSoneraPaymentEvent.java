/*
 * Order event with no extra fields, reported under the ID constant returned by getEventId.
 */
package jalnotia.event;

public class FinlandSoneraPaymentEvent extends OrderEvent {

    public static final String ID = "finland_sonera_payment_event";

    public FinlandSoneraPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }
}
