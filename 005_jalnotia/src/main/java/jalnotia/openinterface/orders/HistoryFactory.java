/*
 * Serves two roles during order unmarshalling. It returns the order's status history set, or a new
 * HashSet when the order has none, as the collection that entries are added to. It also creates
 * each history entry, stamped with the current time and the fixed creator "OpenInterface".
 * saveObject does nothing for these entries.
 */
package jalnotia.openinterface.orders;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

import jalnotia.orders.Order;
import jalnotia.orders.OrderHistoryItem;
import jalnotia.xml.binding.CollectionFactory;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class HistoryFactory implements CollectionFactory, ObjectFactory {

    public Object getCollectionInstance(ObjectContainer parent, Attributes attr) {
        Order order = (Order)parent.getObject();
        Set history = order.getStatusHistory();
        if (history == null) {
            history = new HashSet();
        }
        return history;
    }

    public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) throws UnmarshallingException {
        OrderHistoryItem item = new OrderHistoryItem();
        item.setTime(new Date());
        item.setCreator("OpenInterface");
        return new ObjectContainer(item);
    }
    
    public void saveObject(Object object) throws Exception {
    }

}
