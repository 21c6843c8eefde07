/*
 * Order event carrying only database and order id, reported under its fixed ID constant.
 */
package jalnotia.event;

public class LatvianHanzaPaymentEvent extends OrderEvent {

    public static final String ID = "latvian_hanza_payment_event";

    public LatvianHanzaPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
