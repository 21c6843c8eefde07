/*
 * Order event with no extra fields, reported under the ID constant returned by getEventId.
 */
package jalnotia.event;

public class DIBSPaymentEvent extends OrderEvent {

    public static final String ID = "dibs_payment_event";
    
    public DIBSPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
