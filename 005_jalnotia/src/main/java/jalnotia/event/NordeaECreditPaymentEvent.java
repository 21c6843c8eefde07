/*
 * Order event carrying only database and order id, with a fixed ID.
 */
package jalnotia.event;

public class NordeaECreditPaymentEvent extends OrderEvent {

    public static final String ID = "ecredit_payment_event";

    public NordeaECreditPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }

}
