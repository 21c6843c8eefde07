/*
 * Order event with no extra fields, identified by the ID constant that getEventId returns.
 */
package jalnotia.event;

public class NordeaDueDatePaymentEvent extends OrderEvent {

    public static final String ID = "nordeaduedate_payment_event";

    public NordeaDueDatePaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }

}
