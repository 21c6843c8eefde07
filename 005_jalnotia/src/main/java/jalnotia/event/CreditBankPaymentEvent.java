/*
 * Order event carrying only database and order id, reported under its fixed ID constant.
 */
package jalnotia.event;

public class CreditBankPaymentEvent extends OrderEvent {

    public static final String ID = "creditbank_payment_event";

    public CreditBankPaymentEvent(String database, Long orderId)
    {
        super(database, orderId);
    }

    public String getEventId()
    {
        return ID;
    }

}
