/*
 * Page type with ID 16 and name "quick_order". Its constructor registers element factories for
 * TreeListElement and then QuickOrderElement, in that order, and isMultipleAllowed reports false.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.QuickOrderElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class QuickOrderPage extends Page {
	
	public static final Long TYPE_ID = 16L;
	public static final String TYPE_NAME = "quick_order";
	
	public QuickOrderPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(QuickOrderElement.class));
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
