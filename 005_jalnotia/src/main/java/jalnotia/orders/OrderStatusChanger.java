/*
 * Listens for OrderEvent and applies to the event's order every OrderStatus bound to the event id.
 * Statuses and the order come from the order session of the current persister, and the order is
 * saved once after all statuses are applied.
 */
package jalnotia.orders;

import java.util.Iterator;
import java.util.List;

import jalnotia.event.Event;
import jalnotia.event.OrderEvent;
import jalnotia.event.WorkspaceEventListener;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * This event listener handles OrderEvents: every order status bound to the
 * event's id is applied to the order the event refers to.
 *
 */
public class OrderStatusChanger implements WorkspaceEventListener {

    /**
     * OrderEvent is the only listened type, which is what makes the cast in event() hold.
     */
    private final static Class[] EVENT_TYPES = {OrderEvent.class};

    public Class[] getListenedEventTypes() {
        return EVENT_TYPES;
    }

    public void event(Event event) throws Exception {
        OrderEvent oEvent = (OrderEvent)event;
        OrderSession oSession = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
        List statuses = oSession.findOrderStatusesByEvent(oEvent.getEventId());
        // When no status matches, the order is neither loaded nor updated.
        if (statuses.size()>0) {
            Order order = oSession.loadOrderByOrderNumber(oEvent.getOrderNumber());
            Iterator it = statuses.iterator();
            while (it.hasNext()) {
                OrderStatus status = (OrderStatus)it.next();
                // Statuses are applied in the order the session returned them, each recorded with
                // "Workspace" and an empty string.
                order.changeStatus(status, "Workspace", "");
            }
            // A single update saves every status change made above.
            oSession.update(order);
        }
    }

}
