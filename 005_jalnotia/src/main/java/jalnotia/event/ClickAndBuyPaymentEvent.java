/*
 * Order event with no extra fields, identified by the ID constant that getEventId returns.
 */
package jalnotia.event;

public class ClickAndBuyPaymentEvent extends OrderEvent {

    public static final String ID = "click_and_buy_payment_event";

    public ClickAndBuyPaymentEvent(String database, Long orderId) {
        super(database, orderId);
    }
    
    public String getEventId() {
        return ID;
    }

}
