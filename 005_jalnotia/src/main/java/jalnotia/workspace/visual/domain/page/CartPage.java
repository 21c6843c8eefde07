/*
 * Page type with ID 4 and name "cart". Its constructor registers only the TreeListElement factory,
 * and isMultipleAllowed reports false.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class CartPage extends Page {
	
	public static final Long TYPE_ID = 4L;
	public static final String TYPE_NAME = "cart";
	
	public CartPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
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
