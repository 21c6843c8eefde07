/*
 * Page type with ID 2 and name "bottom". Its constructor registers only the TreeListElement
 * factory, and isMultipleAllowed reports false.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class BottomPage extends Page {
	
	public static final Long TYPE_ID = 2L;
	public static final String TYPE_NAME = "bottom";
	
	public BottomPage() {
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
