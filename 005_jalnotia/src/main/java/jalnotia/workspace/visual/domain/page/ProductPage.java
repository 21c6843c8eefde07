/*
 * Page type with ID 9 and name "productpage". Its constructor registers element factories for
 * TreeListElement and then ProductSpotFormElement, in that order, and isMultipleAllowed reports
 * false for it.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.ProductSpotFormElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class ProductPage extends Page {
	
	public static final Long TYPE_ID = 9L;
	public static final String TYPE_NAME = "productpage";
	
	public ProductPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(ProductSpotFormElement.class));
	}
	
	public Long getTypeId() {
		return TYPE_ID;
	}
	public String getTypeName() {
		return TYPE_NAME;
	}
	public boolean isMultipleAllowed() {
		return false;
	}
}
