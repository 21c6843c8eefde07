/*
 * Order event with no extra fields, reported under its fixed ID constant.
 */
package jalnotia.event;

public class HanzaPaymentEvent extends OrderEvent {

    public static final String ID = "hanza_payment_event";
    
    public HanzaPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
