/*
 * Basket modification event carrying the basket's previous options as a raw List; the Basket
 * constructor reads the order number from the basket's parent before delegating.
 */
package jalnotia.event;

import java.util.List;

import jalnotia.orders.Basket;

public class BasketOptionsChangedEvent extends BasketModifiedEvent {

    private static final String id = "basket_options_changed";
    private List oldOptions;
    
    public BasketOptionsChangedEvent(String database, Basket basket, List oldOptions) 
    {
    	this(database, basket.getParent().getOrderNumber(), basket.getId(), oldOptions);
    }

    public BasketOptionsChangedEvent(String database, Long orderNumber, Long basketId, List oldOptions) 
    {
        super(database, orderNumber, basketId);
        // Keeps the list reference exactly as the caller passed it.
        this.oldOptions = oldOptions;
    }

    public String getEventId() {
        return id;
    }

    /**
     * Returns the previous options list given at construction.
     */
    public List getOldName() {
        return oldOptions;
    }

}
