/*
 * Reconciles a product's existing options with the option elements of an import, matching by name.
 * startElement sets the product's current options aside. getObjectInstance returns and removes the
 * matching old option or builds a new ProductOption for the parent product. endElement drops the
 * unmatched old ones unless the update is additive. getCollectionInstance returns the product's
 * own option list, so new options are added to it.
 */
package jalnotia.openinterface.products;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOption;
import jalnotia.xml.binding.CollectionFactory;
import jalnotia.xml.binding.ElementListener;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class OptionFactory implements ObjectFactory, CollectionFactory, ElementListener 
{
	private static Logger logger = Logger.getLogger(OptionFactory.class);
	/**
	 * Options of the current product not yet matched by name; filled in startElement, emptied in
	 * endElement.
	 */
	private List oldOptions;
	private boolean preserveMissing;
    public OptionFactory(boolean additiveUpdate)
    {        
        preserveMissing = additiveUpdate;
        oldOptions = new LinkedList(); 
    }

	public ObjectContainer getObjectInstance(ObjectContainer parent,
			Map attributes) throws UnmarshallingException
	{
		
		String name = (String)attributes.get("name");
		ProductOption option = getOldOption(name);
        // An existing option is already in the product's list, so adding it to the collection is
        // disabled.
        if (option != null)
        {
        	logger.debug("getObjectInstance: Returning option #" + option.getId() + " for update. allowAddingOldOptionsToCollection=false");
        	return new ObjectContainer(option).setAddToCollectionEnabled(false);
        }
        // The parent checks come after the old-option lookup, so a matched option is returned
        // regardless; a new option needs a Product parent, otherwise the element is ignored.
        if (parent == null)
        {
    		logger.warn("Warning, ignoring Product option element which would create option without parent");
    		return null;
        }
        if (!(parent.getObject() instanceof Product))
        {
            logger.warn("Warning, ignoring product option element, which creates option without parent; parent class is invalid type, " + parent.getObject().getClass().getName());
            return null;
        }

        logger.debug("getObjectInstance: Returning newly created option");
        Product p = (Product)parent.getObject();
        logger.debug("Parent product for newly created option: " + p.getItemCode());
        ProductOption newOption = new ProductOption(p);
    	return new ObjectContainer(newOption);
	}
	
	private ProductOption getOldOption(String name)
    {
        for (Iterator it = oldOptions.iterator(); it.hasNext();) 
        {
        	ProductOption option = (ProductOption)it.next();
            if (name != null && name.equals(option.getName())) 
            {
            	// Removing it means a second element with the same name creates a new option
            	// instead of reusing this one.
            	oldOptions.remove(option);
                return option;
            }
        }
        
        return null;
    }


	public void saveObject(Object object) throws Exception
	{
		
	}


	public Object getCollectionInstance(ObjectContainer parent, Attributes attr)
	{		
        Product product = (Product)parent.getObject();
        List options = product.getOptions();
        logger.debug("getCollectionInstance: Returning the old option list (" + options.size() + " options)");
        return options;
	}


	public void startElement(String elementName, Map attributes, ObjectContainer parent) 
	{
		Product product = (Product)parent.getObject();
        List options = product.getOptions();        
        
        if (options != null) 
        {
        	logger.debug("startElement: putting old options aside");
        	oldOptions.addAll(options);
        }
	}


	public void endElement(String elementName, ObjectContainer parent) 
	{
		// With additive updates unmatched options remain; clearing in both modes keeps one
		// product's options from leaking into the next.
		if (!preserveMissing && !oldOptions.isEmpty())
        {
            Product parentProduct = (Product)parent.getObject();
            logger.debug("endElement: removing " + oldOptions.size() + " old options from product " + parentProduct.getItemCode());
            parentProduct.getOptions().removeAll(oldOptions);
        }
        oldOptions.clear();
	}
}
