/*
 * Keeps product stock in step with order and basket events. event() sends received and cancelled
 * orders to updateStockWithOrder, which walks every basket of the stored order and removes or
 * returns its quantity, subject to the shop-wide policies from loadSettings. Added, changed or
 * deleted baskets go to basketModified, which works out one basket's change under the product's
 * own settings. updateStock applies the change to matching option choices and to the inventory
 * amount. It fires out-of-stock and alarm-limit events when those levels are crossed. Each changed
 * product is then saved through pSession.update.
 */
package jalnotia.products.domain;

import java.util.Iterator;
import java.util.List;

import jalnotia.event.BasketAddedEvent;
import jalnotia.event.BasketDeletedEvent;
import jalnotia.event.BasketModifiedEvent;
import jalnotia.event.BasketQuantityChangedEvent;
import jalnotia.event.Event;
import jalnotia.event.EventInvoker;
import jalnotia.event.OrderCancelledEvent;
import jalnotia.event.OrderEvent;
import jalnotia.event.OrderReceivedEvent;
import jalnotia.event.OutOfStockEvent;
import jalnotia.event.StockAlarmLimitReachedEvent;
import jalnotia.event.UnsupportedEventException;
import jalnotia.event.WorkspaceEventListener;
import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class StockListener implements WorkspaceEventListener {

    /**
     * Returned by getListenedEventTypes. basketModified tells the basket events apart with
     * instanceof checks on the delivered event.
     */
    private static final Class[] LISTENED_EVENT_TYPES = {
		OrderReceivedEvent.class,
		OrderCancelledEvent.class,
		BasketModifiedEvent.class
    };
    
	public void event( Event event ) throws UnsupportedEventException, Exception {
	    // Every incoming event is handled as an OrderEvent, and one with no order number is
	    // ignored without any stock change.
	    if (((OrderEvent) event).getOrderNumber() == null) {
	    	return;
	    }
	    
	    // This is an exact class match, so a subclass of OrderReceivedEvent falls through to the
	    // instanceof checks below.
	    if (event.getClass().equals(OrderReceivedEvent.class)) {
		    orderReceived((OrderReceivedEvent) event);
	    } else if (event instanceof OrderCancelledEvent) {
		    orderCancelled((OrderCancelledEvent) event);
	    } else if (event instanceof BasketModifiedEvent) {
		    basketModified((BasketModifiedEvent) event);
	    }
	}

	private void orderReceived(OrderReceivedEvent event) throws Exception {
	    updateStockWithOrder(event.getDatabase(), event, -1);
	}

	private void orderCancelled(OrderCancelledEvent event) throws Exception {
	    updateStockWithOrder(event.getDatabase(), event, +1);
	}

	/**
	 * factor is -1 to remove stock and +1 to return it, and it is multiplied by each basket
	 * quantity. Cancelling a basket of 3 adds 3 back.
	 */
	private void updateStockWithOrder(String database, OrderEvent event, int factor)
		throws Exception {
	    
	    ProductSession pSession = ManagerFactoryLocator.getManagerFactory()
		    .getPersister().getProductSession();
	    OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister()
		    .getOrderSession();
	    
	    // Settings are loaded on every call, and POLICY_NEVER for the matching direction skips the
	    // whole order.
	    ProductSettings settings = pSession.loadSettings();
	    if (event instanceof OrderReceivedEvent &&
		    settings.getStockRemovalPolicy() == ProductSettings.POLICY_NEVER) {
		return;
	    }
	    if (event instanceof OrderCancelledEvent &&
		    settings.getStockReturnPolicy() == ProductSettings.POLICY_NEVER) {
		return;
	    }
	    
	    // A missing order, a basket without a product id or a product that can't be loaded is
	    // skipped silently.
	    Order order = oSession.loadOrderByOrderNumber(event.getOrderNumber());
	    if (order != null) {
		Iterator it = order.getBaskets().iterator();
		while (it.hasNext()) {
		    Basket basket = (Basket) it.next();
		    Long productId = basket.getProductId();
		    if (productId != null) {
			Product product = pSession.loadProduct(productId);
			if (product != null) {
			    updateStock(product, basket.getOptions(), factor
				    * basket.getQuantity());
			    pSession.update(product);
			}
		    }
		}
	    }
	}
    
	private void basketModified(BasketModifiedEvent event) throws Exception {
	    
	    ProductSession pSession = ManagerFactoryLocator.getManagerFactory()
		    .getPersister().getProductSession();
	    OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister()
		    .getOrderSession();
	    
	    // A deleted basket comes from the event itself. Other events load it by id, and a null
	    // basket ends processing.
	    Basket basket = null;
	    if (event instanceof BasketDeletedEvent) {
		basket = ((BasketDeletedEvent) event).getDeletedBasket();
	    } else {
		basket = oSession.loadBasket(event.getBasketId());
	    }
	    if (basket == null) {
		return;
	    }
	    
	    Long productId = basket.getProductId();
	    if (productId != null) {
		Product product = pSession.loadProduct(productId);
		if (product != null) {
		    // A negative value removes stock and a positive value returns it. Zero means nothing
		    // to do.
		    int stockChange = 0;
		    if (event instanceof BasketAddedEvent) {
			if (product.getSettings().getStockRemovalPolicy() == ProductSettings.POLICY_ON_RECEIVED_OR_UPDATED_ORDER) {
			    stockChange = -basket.getQuantity();
			}
		    } else if (event instanceof BasketQuantityChangedEvent) {
			// The change is old quantity minus new quantity. Going from 5 to 2 gives +3 returned,
			// and going from 2 to 5 gives -3 removed. A removal counts only under
			// POLICY_ON_RECEIVED_OR_UPDATED_ORDER, and a return only under
			// POLICY_ON_REMOVED_OR_UPDATED_ORDER.
			stockChange = ((BasketQuantityChangedEvent) event).getOldQuantity() -
				basket.getQuantity();
			if (stockChange < 0 && 
			    product.getSettings().getStockRemovalPolicy() != ProductSettings.POLICY_ON_RECEIVED_OR_UPDATED_ORDER) {
			    stockChange = 0;
			} else if (stockChange > 0 && 
			    product.getSettings().getStockReturnPolicy() != ProductSettings.POLICY_ON_REMOVED_OR_UPDATED_ORDER) {
			    stockChange = 0;
			}
		    } else if (event instanceof BasketDeletedEvent) {
			if (product.getSettings().getStockReturnPolicy() == ProductSettings.POLICY_ON_REMOVED_OR_UPDATED_ORDER) {
			    stockChange = basket.getQuantity();
			}
		    }
    
		    // A zero change skips both the stock update and the save.
		    if (stockChange != 0) {
			updateStock(product, basket.getOptions(), stockChange);
			pSession.update(product);
		    }
		}
	    }
	}

	/**
	 * Pairs the product's options with the selected values by position and stops at the end of the
	 * shorter list. For each option, the first choice whose value equals the selection and whose
	 * amount is set gets the change. Choices with a null amount are left alone. The boolean result
	 * says whether anything changed, and updateStock ignores it.
	 */
	private boolean updateOptionAmounts(Product product, List options, int stockChange) {
	    if (options == null || options.size() == 0) {
		return false;
	    }
	    boolean foundSomethingToUpdate = false;
	    Iterator optIt = product.getOptions().iterator();
	    Iterator selIt = options.iterator();
	    while (optIt.hasNext() && selIt.hasNext()) {
		ProductOption option = (ProductOption) optIt.next();
		String selectedValue = (String) selIt.next();
		Iterator choiceIt = option.getChoices().iterator();
		while (choiceIt.hasNext()) {
		    ProductOptionChoice choice = (ProductOptionChoice) choiceIt.next();
		    if (choice.getValue().equals(selectedValue) && choice.getOptionAmount() != null) {
			choice.setOptionAmount(
				new Integer(choice.getOptionAmount().intValue() + stockChange));
			foundSomethingToUpdate = true;
			break;
		    }
		}
	    }
	    return foundSomethingToUpdate;
	}

	/**
	 * Option amounts and the total inventory amount move by the same change. A null inventory
	 * amount means the total is not tracked, so no events are fired.
	 */
	private void updateStock(Product product, List options, int stockChange) {
	    updateOptionAmounts(product, options, stockChange);
	    
	    InventoryStatus inventory = product.getInventory();
	    if (inventory.getAmount() != null) {
	        int initialStock = inventory.getAmount().intValue();
		inventory.setAmount(
			new Integer(inventory.getAmount().intValue() + stockChange));
		// Fires only when stock moves from positive to zero or below. Stock 2 with change -3 gives
		// -1 and fires, but stock already at 0 with change -1 does not.
		if (inventory.getAmount().intValue() <= 0 &&
			inventory.getAmount().intValue() - stockChange > 0) {
		    EventInvoker.getInstance().invokeEvent(
			    new OutOfStockEvent(
				    ManagerFactoryLocator.getManagerFactory().getDatabaseName(),
				    product.getId()));
		}
		// Fires when stock crosses from above the alarm limit to at or below it while staying
		// positive. With limit 5, stock 8 and change -4 give 4 and fire this event. Change -8
		// gives 0, which fires only the out-of-stock event.
		if( initialStock > inventory.getAlarmLimit() &&
		      initialStock + stockChange <= inventory.getAlarmLimit() &&
		      initialStock + stockChange > 0) {
		    EventInvoker.getInstance().invokeEvent(
			    new StockAlarmLimitReachedEvent(
				    ManagerFactoryLocator.getManagerFactory().getDatabaseName(),
				    product.getId()));
		}
	    }
	}
	
	public Class[] getListenedEventTypes() {
	    return LISTENED_EVENT_TYPES;
	}
}
