/*
 * Page type with ID 5 and name "order". Its constructor registers element factories for
 * TreeListElement and then OrderFormElement, in that order, and isMultipleAllowed reports false
 * for it.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.OrderFormElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class OrderPage extends Page {
	
	public static final Long TYPE_ID = 5L;
	public static final String TYPE_NAME = "order";
	
	public OrderPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(OrderFormElement.class));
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
