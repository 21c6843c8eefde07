/*
 * Page type with ID 3 and name "product". Its constructor registers element factories for
 * TreeListElement and then ProductListElement, in that order, and isMultipleAllowed reports false.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.ProductListElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class ProductListPage extends Page {
	
	public static final Long TYPE_ID = 3L;
	public static final String TYPE_NAME = "product";
	
	public ProductListPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(ProductListElement.class));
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
