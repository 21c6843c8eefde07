/*
 * Basket modification event recording the price before the change as a primitive double.
 */
package jalnotia.event;

import jalnotia.orders.Basket;

public class BasketPriceChangedEvent extends BasketModifiedEvent {

    private static final String id = "basket_price_changed";
    /**
     * Primitive, so getOldPrice cannot return null.
     */
    private double oldPrice;
    
    public BasketPriceChangedEvent(String database, Basket basket, double oldPrice) {
    	// Requires a non-null parent on the basket.
    	this(database, basket.getParent().getId(), basket.getId(), oldPrice);
    }
    
    public BasketPriceChangedEvent(String database, Long orderNumber, Long basketId, double oldPrice) {
        super(database, orderNumber, basketId);
        // The value held is the price before the change.
        this.oldPrice = oldPrice;
    }

    public String getEventId() {
        return id;
    }

    public double getOldPrice() {
        return oldPrice;
    }

}
