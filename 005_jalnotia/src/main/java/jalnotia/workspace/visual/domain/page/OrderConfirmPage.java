/*
 * Page type with ID 8 and name "orderconfirm". Its constructor registers element factories for
 * TreeListElement and then OrderFormConfirmElement, in that order, and isMultipleAllowed reports
 * false for it.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.OrderFormConfirmElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class OrderConfirmPage extends Page {
	
	public static final Long TYPE_ID = 8L;
	public static final String TYPE_NAME = "orderconfirm";
	
	public OrderConfirmPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(OrderFormConfirmElement.class));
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
