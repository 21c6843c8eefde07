/*
 * Singleton dispatcher that hands each Event to registered listeners. A listener goes into a
 * common list, or, when it implements OrganizationEventListener, into a per-organization list
 * keyed by getOrganization. invokeEvent runs the common list first and then the list whose key
 * equals the event's database. A listener is called when one of its listened types is the event's
 * class or a supertype of it; an exception from one listener is logged and the remaining listeners
 * still run.
 */
package jalnotia.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.message.MessageSender;
import jalnotia.orders.OrderStatusChanger;
import jalnotia.products.domain.StockListener;

public class EventInvoker {

	Logger logger = Logger.getLogger(EventInvoker.class);
    private List commonListeners = new LinkedList();
    /**
     * Maps an organization key to a LinkedList of its listeners; the list is created on the first
     * add for that key.
     */
    private Map organizationListeners = new HashMap();
    private static EventInvoker instance = null;

    private EventInvoker() {
    }

    /**
     * Synchronized so that concurrent first calls create one instance and register the three
     * default listeners once.
     */
    public synchronized static EventInvoker getInstance() {
        if (instance == null) {
            instance = new EventInvoker();
            instance.addListener(new OrderStatusChanger());
            instance.addListener(new MessageSender());
            instance.addListener(new StockListener());
        }
        return instance;
    }

    public void addListener(WorkspaceEventListener listener) {
        if (listener instanceof OrganizationEventListener) {
            OrganizationEventListener oListener = (OrganizationEventListener) listener;
            List listenerList = (List) organizationListeners.get(oListener.getOrganization());
            if (listenerList == null) {
                listenerList = new LinkedList();
                organizationListeners.put(oListener.getOrganization(), listenerList);
            }
            listenerList.add(oListener);
        }
        else {
            commonListeners.add(listener);
        }
    }

    public void invokeEvent(Event event) {
    	// invoke common listeners
    	invokeEvent(event, commonListeners);
    	// invoke organization specific listeners
        List listenerList = (List)organizationListeners.get(event.getDatabase());
        // If no listeners are registered for this database, only the common listeners run.
        if (listenerList != null) {
            invokeEvent(event, listenerList);
        }
    }

    private void invokeEvent(Event event, List listeners) {
		// iterate through the listeners
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
		    WorkspaceEventListener listener = (WorkspaceEventListener)it.next();
	        Class eventTypes[] = listener.getListenedEventTypes();
	        for (int i = 0; i < eventTypes.length; i++) {
	            // isAssignableFrom lets a listener registered for a base type such as OrderEvent
	            // also receive every subclass of it.
	            if (eventTypes[i].isAssignableFrom(event.getClass())) {
	                try {
	                    listener.event(event);
	                    // Stops scanning this listener's types, so it is called at most once per
	                    // pass even when several of its types match.
	                    break;
	                }
	                catch (Exception e) {
						logger.error("Invoking event " + event.getEventId() + " for listener " + listener.getClass().getName(), e);
						// The failure is logged and the loop moves on to the next listener.
						break;
	                }
	            }
	        }
		}    	
    }
}
