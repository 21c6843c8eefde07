/*
 * OrderReceivedEvent subclass with its own ID; listeners registered for OrderReceivedEvent also
 * receive it through the type match.
 */
package jalnotia.event;

public class OfflinePaidOrderReceivedEvent extends OrderReceivedEvent {

    public static final String ID = "order_received_offline_payment";

    public OfflinePaidOrderReceivedEvent(String database, Long orderId) {
        super(database, orderId);
    }

    public String getEventId() {
        return ID;
    }

}
