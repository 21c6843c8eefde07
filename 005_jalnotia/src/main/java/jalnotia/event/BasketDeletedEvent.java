/*
 * Basket modification event that also holds a clone of the removed basket, which listeners can
 * read through getDeletedBasket.
 */
package jalnotia.event;

import jalnotia.orders.Basket;

public class BasketDeletedEvent extends BasketModifiedEvent {
    
    private static final String ID = "basket_deleted";

    private Basket deletedBasket;
    
    public BasketDeletedEvent(String database, Basket b) 
    {
        // A parentless basket is accepted; the order number is then passed on as null.
        super(database, b.getParent() != null ? b.getParent().getOrderNumber() : null, b.getId());
        try {
        	// Stores a clone rather than b itself; if Basket refuses cloning, the field stays null
        	// and getDeletedBasket returns null.
        	deletedBasket = (Basket)b.clone();
        }
        catch (CloneNotSupportedException cnse) {
        	// deleted basket stays null
        }        
    }
    
    public String getEventId() {
        return ID;
    }
    
    public Basket getDeletedBasket() {
        return deletedBasket;
    }

}
