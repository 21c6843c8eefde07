/*
 * OrderReceivedEvent subclass with its own ID; listeners registered for OrderReceivedEvent also
 * match it by type.
 */
package jalnotia.event;

public class OnlinePaidOrderReceivedEvent extends OrderReceivedEvent {

    public static final String ID = "order_received_online_payment";
    
    public OnlinePaidOrderReceivedEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }

}
