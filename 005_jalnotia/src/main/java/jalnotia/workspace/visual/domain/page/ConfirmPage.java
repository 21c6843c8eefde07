/*
 * Page type with ID 6 and name "confirm". Its constructor registers element factories for
 * TreeListElement and then OrderConfirmElement, in that order, and isMultipleAllowed reports
 * false.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.OrderConfirmElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class ConfirmPage extends Page {
	
	public static final Long TYPE_ID = 6L;
	public static final String TYPE_NAME = "confirm";
	
	public ConfirmPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(OrderConfirmElement.class));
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
