/*
 * Supplies the collection that unmarshalled basket elements are added to. This is the parent
 * order's existing basket set, or, when the order has none, a new insertion-ordered LinkedHashSet
 * that this method does not attach to the order.
 */
package jalnotia.openinterface.orders;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.Attributes;

import jalnotia.orders.Basket;
import jalnotia.orders.Order;
import jalnotia.xml.binding.CollectionFactory;
import jalnotia.xml.binding.ObjectContainer;

public class BasketCollectionFactory implements CollectionFactory {

    public Object getCollectionInstance(ObjectContainer parent, Attributes attr) {
        Order order = (Order)parent.getObject();
        Set<Basket> baskets = order.getBaskets();
        if (baskets == null) {
            baskets = new LinkedHashSet<Basket>();
        }
        return baskets;
    }
}
