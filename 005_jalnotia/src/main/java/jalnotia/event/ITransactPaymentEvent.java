/*
 * Order event carrying only database and order id, reported under its fixed ID constant.
 */
package jalnotia.event;

public class ITransactPaymentEvent extends OrderEvent {

    public static final String ID = "itransact_payment_event";

    public ITransactPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
