/*
 * Order event with no extra fields, identified by the ID constant that getEventId returns.
 */
package jalnotia.event;

public class OKODueDatePaymentEvent extends OrderEvent {

    public static final String ID = "okoduedate_payment_event";
    
    public OKODueDatePaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
