/*
 * Basket modification event with a fixed ID; the Basket constructor takes the order number from
 * the basket's parent and the basket id, then delegates to the explicit constructor.
 */
package jalnotia.event;

import jalnotia.orders.Basket;

public class BasketAddedEvent extends BasketModifiedEvent {

    private static final String ID = "basket_added";

    public BasketAddedEvent(String database, Basket basket) 
    {
    	// Needs a basket with a non-null parent; a parentless basket fails here.
    	this(database, basket.getParent().getOrderNumber(), basket.getId());
    }
    
    public BasketAddedEvent(String database, Long orderNumber, Long basketId) 
    {
        super(database, orderNumber, basketId);
    }

    public String getEventId() {
        return ID;
    }

}
