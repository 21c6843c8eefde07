/*
 * Order event carrying only database and order id, reported under its fixed ID constant.
 */
package jalnotia.event;

public class NorwegianSoloPaymentEvent extends OrderEvent {

    public static final String ID = "norwegian_solo_payment_event";

    public NorwegianSoloPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }
}
