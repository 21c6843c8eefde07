/*
 * Order event with no extra fields, reported under its fixed ID constant.
 */
package jalnotia.event;

public class NordeaPaymentEvent extends OrderEvent {

    public static final String ID = "nordea_payment_event";
    
    public NordeaPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
