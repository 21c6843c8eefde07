/*
 * Page type with ID 0 and name "left". Its constructor registers only the TreeListElement factory,
 * and isMultipleAllowed reports false.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class LeftPage extends Page {
	
	public static final Long TYPE_ID = 0L;
	public static final String TYPE_NAME = "left";
	
	public LeftPage() {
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
