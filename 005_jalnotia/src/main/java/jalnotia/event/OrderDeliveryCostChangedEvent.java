package jalnotia.event;

/**
 * Order delivery cost has been changed.
 */
public class OrderDeliveryCostChangedEvent extends OrderEvent {

    /**
     * Delivered by EventInvoker to listeners whose listened types include this class or a
     * supertype such as OrderEvent.
     */
    public static final String ID = "order_deliverycost_changed";

    /**
     * Constructor.
     * @param db From which database order is placed.
     * @param orderNumber Number of the order which's delivery cost has been changed.
     */
    public OrderDeliveryCostChangedEvent(String db, Long orderNumber) {
        super(db, orderNumber);
    }

    @Override
    public String getEventId() {
        return ID;
    }
}
