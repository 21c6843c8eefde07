/*
 * Page type with ID 17 and name "quick_order_confirm". Its constructor registers element factories
 * for TreeListElement and then QuickOrderConfirmElement, in that order, and isMultipleAllowed
 * reports false for this type.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.QuickOrderConfirmElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class QuickOrderConfirmPage extends Page {
	
	public static final Long TYPE_ID = 17L;
	public static final String TYPE_NAME = "quick_order_confirm";
	
	public QuickOrderConfirmPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(QuickOrderConfirmElement.class));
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
