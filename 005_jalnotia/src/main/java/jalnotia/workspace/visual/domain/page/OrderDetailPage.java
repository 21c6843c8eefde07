/*
 * Page type with ID 14 and name "orderhistory_order". Its constructor registers element factories
 * for TreeListElement and then OrderHistoryOrderElement, in that order, and isMultipleAllowed
 * reports false.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.OrderHistoryOrderElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class OrderDetailPage extends Page {
	
	public static final Long TYPE_ID = 14L;
	public static final String TYPE_NAME = "orderhistory_order";
	
	public OrderDetailPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(OrderHistoryOrderElement.class));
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
