/*
 * Collects the quantity pricing rules of the product being unmarshalled. startElement must run
 * first: it binds the rules field to the parent product's list and clears that list, so imported
 * rules replace the existing ones. saveObject then appends each rule to it.
 */
package jalnotia.openinterface.products;

import java.util.List;
import java.util.Map;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.QuantityPricingRule;
import jalnotia.xml.binding.ElementListener;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;
import jalnotia.xml.binding.UnmarshallingException;

public class QuantityPricingRuleFactory implements ElementListener, ObjectFactory {

	private List rules = null;
	
	public void startElement(String elementName, Map attributes, ObjectContainer parent) {
		Product product = (Product)parent.getObject();
		rules = product.getQuantityPricingRules();
		rules.clear();
	}
	
	public void endElement(String elementName, ObjectContainer parent) {
	}

	public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes)
			throws UnmarshallingException {
		return new ObjectContainer(new QuantityPricingRule())
				.setAddToCollectionEnabled(false);
	}

	public void saveObject(Object object) throws Exception {
		// rules stays null until startElement has run, so the call order above is required.
		rules.add(object);
	}

}
