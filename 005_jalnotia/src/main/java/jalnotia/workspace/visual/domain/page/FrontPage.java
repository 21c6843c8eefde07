/*
 * Page type with ID 10 and name "front". Its constructor registers only the TreeListElement
 * factory, and isMultipleAllowed reports false.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class FrontPage extends Page {
	
	public static final Long TYPE_ID = 10L;
	public static final String TYPE_NAME = "front";
	
	public FrontPage() {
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
