/*
 * Order event with no fields of its own beyond database and order id, reported under the fixed ID
 * returned by getEventId.
 */
package jalnotia.event;

public class AlandsBankenPaymentEvent extends OrderEvent {

    public static final String ID = "alandsbanken_payment_event";

    public AlandsBankenPaymentEvent(String database, Long orderId) 
    {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }

}
