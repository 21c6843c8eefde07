/*
 * Abstract order event that adds the id of the affected basket; subclasses supply the order
 * number, basket id and getEventId.
 */
package jalnotia.event;

public abstract class BasketModifiedEvent extends OrderEvent {

    private Long basketId;
    
    public BasketModifiedEvent(String database, Long orderId, Long basketId) 
    {
        super(database, orderId);
        this.basketId = basketId;
    }

    public Long getBasketId() {
        return basketId;
    }

}
