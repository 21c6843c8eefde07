/*
 * Returns the parent Product's existing InventoryStatus wrapped in a container as the target of an
 * inventory element. No new inventory object is created, and saveObject does nothing.
 */
package jalnotia.openinterface.products;

import java.util.Map;

import jalnotia.products.domain.InventoryStatus;
import jalnotia.products.domain.Product;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class InventoryStatusFactory implements ObjectFactory 
{
    public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes)
            throws UnmarshallingException
    {
        final Object obj = parent.getObject();
        if (!(obj instanceof Product)) 
        {
        	throw new IllegalArgumentException("Parent of InventoryStatus instance should be Product, not " + obj.getClass().getName());
        }
        final Product product = (Product)obj;
        
        // get product inventory
        final InventoryStatus inventory = product.getInventory();
        // The assert runs only when assertions are enabled; otherwise a null inventory is wrapped
        // unchecked.
        assert (inventory != null) : "Product cannot have null as InventoryStatus";
        
        return new ObjectContainer(product.getInventory());
    }

    public void saveObject(Object object) throws Exception 
    {    }
}
