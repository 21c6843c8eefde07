/*
 * Decides for each order element whether the import creates a new Order, reuses a stored one or
 * skips the element, based on the numeric import mode, and later persists the populated order.
 * getObjectInstance records in currentIsNew whether the chosen order is new, and saveObject reads
 * that flag, so each save must follow the instance call for the same order. Outcomes go to the
 * shared ImportResult as inserted ids, updated ids or warnings. Newly saved orders can optionally
 * fire received events.
 */
package jalnotia.openinterface.orders;

import java.util.Date;
import java.util.Map;

import jalnotia.event.EventInvoker;
import jalnotia.event.OfflinePaidOrderReceivedEvent;
import jalnotia.event.OnlinePaidOrderReceivedEvent;
import jalnotia.event.OrderReceivedEvent;
import jalnotia.openinterface.ImportResult;
import jalnotia.orders.Order;
import jalnotia.orders.OrderCurrencyFormat;
import jalnotia.orders.OrderSession;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.workspace.Persister;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class OrderFactory implements ObjectFactory {
	
	private OrderSession oSession = null;
	private ImportResult result;
	private boolean invokeReceivedEvent;
	
	/**
	 * The import modes are 0 for insert or update, 1 for insert only, 2 for update only and 3 for
	 * always inserting a fresh order. Any other value yields no order, so every element is
	 * skipped.
	 */
	private int importMode;
	/**
	 * This flag carries state from getObjectInstance to saveObject, so one factory cannot
	 * interleave two orders.
	 */
	private boolean currentIsNew = true;
	
	OrderFactory(OrderSession oSession, ImportResult result) {
		this.oSession = oSession;
		this.result = result;
		this.invokeReceivedEvent = false;
		this.importMode = 0;
	}

    public int getImportMode() {
        return importMode;
    }

    public void setImportMode(int importMode) {
        this.importMode = importMode;
    }

	public void setInvokeReceivedEvent(boolean invokeReceivedEvent) {
        this.invokeReceivedEvent = invokeReceivedEvent;
    }

    /**
     * Returns null with a warning when the number already exists. For example, importing #1005 a
     * second time adds the warning, and that order is not imported.
     */
    private Order getOrder_Insert(Long orderNumber) {
	    Order newOrder;
	    if (orderNumber != null) {
    	    Order o = oSession.loadOrderByOrderNumber(orderNumber);
    	    if (o != null) {
    	        result.addWarning("Order #" + orderNumber.longValue() + " already exists!");
    	        return null; // do not import this order!
    	    } else {
    	        newOrder = new Order();
    	        newOrder.setOrderNumber(orderNumber);
    	    }
	    } else {
	        newOrder = new Order();
	    }
	    currentIsNew = true;
	    return newOrder;
	}

	/**
	 * A null number, or one not found, yields a new order carrying that number, possibly null. A
	 * found order is reused and marked not new, so that saveObject updates it.
	 */
	private Order getOrder_InsertOrUpdate(Long orderNumber) {
	    Order order = null;
	    if (orderNumber != null) {
    	    order = oSession.loadOrderByOrderNumber(orderNumber);
	    }
    	
    	if (order == null) {
    	    order = new Order();
    	    order.setOrderNumber(orderNumber);
    	    currentIsNew = true;
    	} else {
    	    currentIsNew = false;
    	}
    	return order;
	}
	
	/**
	 * A null number returns null without any warning, so orders without an id are skipped silently
	 * in update mode.
	 */
	private Order getOrder_Update(Long orderNumber) {
        Order order = null;
        if (orderNumber != null) {
            order = oSession.loadOrderByOrderNumber(orderNumber);
            if (order == null) {
                result.addWarning("Order #" + orderNumber + " not found for update.");
            }
        }
        if (order != null) {
            currentIsNew = false;
        } // else return null => the whole order will be skipped
        return order;
	}
	
	/**
	 * Ignores the id attribute, so the order starts without a number from this method.
	 */
	private Order getOrder_InsertAsNew() {
		currentIsNew = true;
		return new Order();
	}
	
    public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) throws UnmarshallingException {
        Order order = null;
        // The id attribute is cast straight to Long, so it must already be converted; a null id is
        // passed on to the mode methods.
        Long orderNumber = (Long)attributes.get("id");
        
        switch (importMode) {
	        case 0:
	            order = getOrder_InsertOrUpdate(orderNumber);
	            break;
	        case 1:
	            order = getOrder_Insert(orderNumber);
	            break;
	        case 2:
	            order = getOrder_Update(orderNumber);
	            break;
	        case 3:
				order = getOrder_InsertAsNew();
				break;
	        default:
	            break;
        }
        
        if (order != null) {
            return new ObjectContainer(order);
        } else {
            return null;
        }
    }

    public void saveObject(Object object) throws Exception {
        Order order = (Order)object;
        // Defaults are filled in before the total is calculated, so an order whose XML lacks these
        // values still gets a creation time and a currency format.
        if (order.getCreationTime() == null) {
        	order.setCreationTime(new Date());
        }
    	if(order.getCurrencyFormat() == null) {
    		order.setCurrencyFormat(new OrderCurrencyFormat());
    	}
    	order.calculateTotalCost();
        if (currentIsNew) {
            // A null number skips reservation and is saved directly. Otherwise reserveOrderNumber
            // must return true; a false result only adds a warning, and the order is not saved.
            if (order.getOrderNumber() == null || oSession.reserveOrderNumber(order.getOrderNumber()) == true) {
                oSession.save(order);
                result.addInsertedId(order.getOrderNumber());
                
            	// OrderReceivedEvent fires first, followed by exactly one of the online or offline
            	// paid events, chosen by the payment method's isOnlinePayment flag.
            	if(invokeReceivedEvent) {
            		Persister persister = ManagerFactoryLocator.getManagerFactory().getPersister();
            		PaymentContainer paymentManager = PluginServiceLocator.getInstance().getPaymentContainer(persister.getDatabase());
                    Payment payment = paymentManager.getPaymentById(order.getPaymentMethod(), null);
                    EventInvoker.getInstance().invokeEvent(new OrderReceivedEvent(oSession.getDBModel().getDatabaseName(), order.getOrderNumber()));
                    if(payment.isOnlinePayment()) {
                        EventInvoker.getInstance().invokeEvent(new OnlinePaidOrderReceivedEvent(oSession.getDBModel().getDatabaseName(), order.getOrderNumber()));
                    } else {
                        EventInvoker.getInstance().invokeEvent(new OfflinePaidOrderReceivedEvent(oSession.getDBModel().getDatabaseName(), order.getOrderNumber()));
                    }
                }
            } else {
                result.addWarning("Order #" + order.getOrderNumber() + " already exists!");
            }
        } else {
            // the object has been fetched from the DB and can not be saved again!
            oSession.update(order);
            // Updated orders are reported by internal id, whereas inserted orders are reported by
            // order number.
            result.addUpdatedId(order.getId());
        }
    }

}
