/*
 * Order event carrying only database and order id, reported under its fixed ID constant.
 */
package jalnotia.event;

public class EstonianSampoPaymentEvent extends OrderEvent {

    public static final String ID = "estsampo_payment_event";

    public EstonianSampoPaymentEvent(String database, Long orderId) 
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
