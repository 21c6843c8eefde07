/*
 * Order event carrying only database and order id, with a fixed ID.
 */
package jalnotia.event;

public class EypPaymentEvent extends OrderEvent {

    public static final String ID = "eyp_payment_event";
    
    public EypPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
