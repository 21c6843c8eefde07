/*
 * Basket modification event that carries the basket's previous name, read back through getOldName;
 * the Basket constructor derives the order number from the basket's parent and delegates.
 */
package jalnotia.event;

import jalnotia.orders.Basket;

public class BasketNameChangedEvent extends BasketModifiedEvent {

    private static final String id = "basket_name_changed";
    private String oldName;
    
    public BasketNameChangedEvent(String database, Basket basket, String oldName) 
    {
    	// The basket must have a non-null parent here.
    	this(database, basket.getParent().getOrderNumber(), basket.getId(), oldName);
    }

    public BasketNameChangedEvent(String database, Long orderNumber, Long basketId, String oldName) 
    {
        super(database, orderNumber, basketId);
        // The name before the change; the current name has to be read from the basket itself.
        this.oldName = oldName;
    }

    public String getEventId() {
        return id;
    }

    public String getOldName() {
        return oldName;
    }

}
