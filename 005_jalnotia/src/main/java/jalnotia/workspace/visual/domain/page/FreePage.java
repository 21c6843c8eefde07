/*
 * Page type with ID 18 and name "free". It registers only the TreeListElement factory and, unlike
 * the page classes alongside it, reports true from isMultipleAllowed.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class FreePage extends Page {
	
	public static final Long TYPE_ID = 18L;
	public static final String TYPE_NAME = "free";
	
	public FreePage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
	}
	
	public Long getTypeId() {
		return TYPE_ID;
	}
	public String getTypeName() {
		return TYPE_NAME;
	}
	public boolean isMultipleAllowed() {
		return true;
	}
}
