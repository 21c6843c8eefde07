/*
 * Page type with ID 13 and name "orderhistory_orders". Its constructor registers element factories
 * for TreeListElement and then OrderHistoryListElement, in that order, and isMultipleAllowed
 * reports false.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.OrderHistoryListElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class OrderListPage extends Page {
	
	public static final Long TYPE_ID = 13L;
	public static final String TYPE_NAME = "orderhistory_orders";
	
	public OrderListPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(OrderHistoryListElement.class));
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
