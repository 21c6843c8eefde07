/*
 * Order event carrying only database and order id, reported under its fixed ID constant.
 */
package jalnotia.event;

public class EstonianNordeaPaymentEvent extends OrderEvent {

    public static final String ID = "estnordea_payment_event";

    public EstonianNordeaPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }
}
