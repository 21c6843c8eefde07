/*
 * Order event that adds no data of its own and is reported under a fixed ID.
 */
package jalnotia.event;

public class ChronoPayPaymentEvent extends OrderEvent {

    public static final String ID = "chronopay_payment_event";

    public ChronoPayPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }
    
    public String getEventId() {
        return ID;
    }

}
