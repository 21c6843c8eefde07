/*
 * Basket modification event recording the quantity before the change; the Basket constructor takes
 * the order number from the basket's parent and delegates.
 */
package jalnotia.event;

import jalnotia.orders.Basket;

public class BasketQuantityChangedEvent extends BasketModifiedEvent {

    private static final String id = "basket_quantity_changed";
    /**
     * Primitive int, so getOldQuantity cannot return null.
     */
    private int oldQuantity;
    
    public BasketQuantityChangedEvent(String database, Basket basket, int oldQuantity) 
    {
    	// The basket must have a non-null parent here.
    	this(database, basket.getParent().getOrderNumber(), basket.getId(), oldQuantity);
    }

    public BasketQuantityChangedEvent(String database, Long orderNumber, Long basketId, int oldQuantity) 
    {
        super(database, orderNumber, basketId);
        this.oldQuantity = oldQuantity;
    }

    public String getEventId() {
        return id;
    }

    public int getOldQuantity() {
        return oldQuantity;
    }
    
}
