/*
 * Reconciles a product option's existing choices with the choice elements of an import.
 * startElement sets the option's current choices aside in oldChoices. getObjectInstance then hands
 * back the old choice whose value matches, taking it off that list, or else a new choice.
 * endElement removes the still-unmatched old choices from the option unless the update is
 * additive. getCollectionInstance returns the option's own list, so new choices land there, and
 * item codes are checked for uniqueness along the way.
 */
package jalnotia.openinterface.products;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

import jalnotia.openinterface.ImportResult;
import jalnotia.products.domain.NonUniqueItemCodeException;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductSession;
import jalnotia.xml.binding.CollectionFactory;
import jalnotia.xml.binding.ElementListener;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class ChoiceFactory implements ObjectFactory, CollectionFactory, ElementListener 
{
    private static Logger logger = Logger.getLogger(ChoiceFactory.class);
    /**
     * Holds the current option's choices not yet matched by value; filled in startElement, emptied
     * in endElement.
     */
    private List oldChoices;
    /**
     * True for additive updates: unmatched old choices are kept, and any item code clash rejects
     * the incoming choice.
     */
    boolean preserveMissing;
    private ProductSession pSession;
    private ImportResult result;

    public ChoiceFactory(boolean additiveUpdate, ProductSession pSession, ImportResult result)    
    {        
        preserveMissing = additiveUpdate;        
        this.pSession = pSession;
        this.result = result;
        oldChoices = new LinkedList();
    }

    public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) throws UnmarshallingException 
    {
        String value = (String)attributes.get("value");
        // The matched choice has already been taken out of oldChoices, so the codes gathered below
        // belong only to other unmatched choices.
        ProductOptionChoice choice = getOldChoice(value);
        //Collect all itemcodes of the old choices
        List<String> itemCodes = new LinkedList<String>();        
        // itemCodes collects the codes of the still-unmatched old choices.
        for (Iterator<ProductOptionChoice> it = oldChoices.iterator(); it.hasNext();)
        {
            ProductOptionChoice optchoice = it.next();
            if (optchoice != null)
                itemCodes.add(optchoice.getItemCodeChange());
         }
        
        String itemCode = (String)attributes.get("itemCode");
        if(itemCode!=null)
        {
            itemCode=itemCode.trim();
            //If the incoming itemcode was not 'old' check for uniqueness
            if (choice == null || !itemCode.equals(choice.getItemCodeChange()))
            {
                try 
                {
                    pSession.checkItemCodeUniqueness(itemCode);
                } 
                catch (NonUniqueItemCodeException nuice) 
                {
                    //If xml update mode was additive _or_ the itemcode could not be found from the collection of oldchoices
                    if (preserveMissing || (!preserveMissing && !itemCodes.contains(itemCode)))
                    {
                        //Put old choice back to the List
                        result.addWarning("Ignoring option choice with itemCode '" + itemCode + "': Itemcode already in use!");
                        if (choice != null) {
                            // Putting the matched choice back makes endElement treat it as
                            // unmatched, so in replace mode a rejected row also removes that old
                            // choice from the option.
                            oldChoices.add(choice);
                        }
                        return null;
                    }
                }
            }
        }
        
        if (choice != null) 
        {
            logger.debug("getObjectInstance: Returning old choice for value '" + value + "'");
        	// Add-to-collection is disabled because the old choice is already in the option's
        	// list.
        	return new ObjectContainer(choice).setAddToCollectionEnabled(false);
        }
        
        logger.debug("getObjectInstance: Returning newly created choice for  value '" + value + "'");
        return new ObjectContainer(new ProductOptionChoice());
    }


    private ProductOptionChoice getOldChoice(String value) 
    {
        for (Iterator it = oldChoices.iterator(); it.hasNext();) 
        {
            ProductOptionChoice choice = (ProductOptionChoice)it.next();
            if (value != null && value.equals(choice.getValue())) 
            {
            	// The loop ends right after the removal, and a second element with the same value
            	// then finds nothing and gets a new choice.
            	oldChoices.remove(choice);
                return choice;
            }
        }
        return null;
    }

    public void saveObject(Object object) throws Exception {
    }


    public Object getCollectionInstance(ObjectContainer parent, Attributes attr) 
    {
    	ProductOption option = (ProductOption)parent.getObject();
    	List choices = option.getChoices();
        logger.debug("getCollectionInstance: returning old choice list with " + choices.size() + " choices");
        return choices;
    }


    public void startElement(String elementName, Map attributes, ObjectContainer parent) 
    {
    	ProductOption option = (ProductOption)parent.getObject();
    	List choices = option.getChoices();
        logger.debug("startElement: Putting old choices aside");
        if (choices != null) 
            oldChoices.addAll(choices);
    }
    
    public void endElement(String elementName, ObjectContainer parent)  
    {
        // In additive mode unmatched choices stay; the list is cleared in both modes so the next
        // option starts empty.
        if (!preserveMissing && !oldChoices.isEmpty()) 
        {
        	ProductOption parentOption = (ProductOption)parent.getObject();
        		logger.debug("endElement: removing " + oldChoices.size() + " old options from option " + parentOption.getName());
            parentOption.getChoices().removeAll(oldChoices);
        }
        oldChoices.clear();
    }
}
