/*
 * Order event carrying only database and order id, identified by its fixed ID constant.
 */
package jalnotia.event;

public class DanishNordeaPaymentEvent extends OrderEvent {

    public static final String ID = "danish_nordea_payment_event";

    public DanishNordeaPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }
}
