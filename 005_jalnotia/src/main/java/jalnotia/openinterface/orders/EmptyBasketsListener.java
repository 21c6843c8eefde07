/*
 * When the element it is registered for starts, removes the stored baskets of the parent order
 * through the order session, so that imported baskets replace the existing ones. In additive mode
 * it does nothing, and the stored baskets are kept.
 */
package jalnotia.openinterface.orders;

import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.xml.binding.ElementListener;
import jalnotia.xml.binding.ObjectContainer;

public class EmptyBasketsListener implements ElementListener {
    private static final Logger logger = Logger.getLogger(EmptyBasketsListener.class);
    private OrderSession session;
    boolean additiveBasketUpdate;
    
    public EmptyBasketsListener(OrderSession session, boolean additiveBasketUpdate) {
        this.session = session;
        this.additiveBasketUpdate = additiveBasketUpdate;
    }

    public void startElement(String elementName, Map attributes, ObjectContainer parent) {
        if (!additiveBasketUpdate) {
            Order order = (Order)parent.getObject();
            // A null basket set means there is nothing to empty, so the session is not called in
            // that case.
            if (order.getBaskets() != null) {
                logger.debug("Removing baskets from Order #" + order.getId());
                session.emptyBasket(order);
            }
        }
    }

    /**
     * Nothing needs doing when the element closes.
     */
    public void endElement(String elementName, ObjectContainer parent) {
    }

}
