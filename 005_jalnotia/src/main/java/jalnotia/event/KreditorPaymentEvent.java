/*
 * Order event with no extra fields, identified by the ID constant that getEventId returns.
 */
package jalnotia.event;

public class KreditorPaymentEvent extends OrderEvent {

    public static final String ID = "kreditor_payment_event";
    
    public KreditorPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
