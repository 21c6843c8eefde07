/*
 * Order event carrying only database and order id, reported under its fixed ID constant.
 */
package jalnotia.event;

public class LuottokuntaPaymentEvent extends OrderEvent {

    public static final String ID = "luottokunta_payment_event";
    
    public LuottokuntaPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
