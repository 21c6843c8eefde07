/*
 * Resolves an order status element to an existing OrderStatus rather than creating one. It looks
 * the status up by id first, then by name when the id is absent or not found. The returned
 * container has update and save disabled, so the import only links the order to the status. Lookup
 * failures become warnings and a null return.
 */
package jalnotia.openinterface.orders;

import java.util.Map;

import jalnotia.openinterface.ImportResult;
import jalnotia.orders.OrderSession;
import jalnotia.orders.OrderStatus;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class OrderStatusFactory implements ObjectFactory {
	
	private OrderSession oSession;
	private ImportResult result;
	
	public OrderStatusFactory(OrderSession oSession, ImportResult result) {
		this.oSession = oSession;
		this.result = result;
	}
	
	public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) throws UnmarshallingException {
		OrderStatus status = null;
		Long id = (Long)attributes.get("id");
		String name = (String)attributes.get("name");
		
		if (id != null) {
			status = oSession.loadOrderStatus(id);
			if (status == null) {
				result.addWarning("Could not find order status with id " + id);
			} else {
				// A name mismatch only adds a warning; the status found by id is still used.
				if (name != null && !name.equals(status.getName())) {
					result.addWarning("The name of the order status #" + id + " differs from the name given in the XML");
				}
			}
		}
		
		// Name lookup is the fallback. For example, when id 7 is not found and the name is
		// "Shipped", the factory warns about id 7 and then tries the name.
		if (status == null && name != null && name.length() > 0) {
			status = oSession.findOrderStatusByName(name);
			if (status == null) {
				result.addWarning("Could not find order status with name '" + name + "'");
			}
		}
		
		if (status != null) {
			return new ObjectContainer(status).setUpdateEnabled(false).setSaveEnabled(false);
		} else {
			return null;
		}
	}
	
    public void saveObject(Object object) throws Exception {
    }
	
	
}
