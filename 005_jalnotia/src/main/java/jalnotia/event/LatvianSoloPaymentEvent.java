/*
 * Order event with no extra fields, identified by the ID constant that getEventId returns.
 */
package jalnotia.event;

public class LatvianSoloPaymentEvent extends OrderEvent {

    public static final String ID = "latvian_solo_payment_event";

    public LatvianSoloPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
