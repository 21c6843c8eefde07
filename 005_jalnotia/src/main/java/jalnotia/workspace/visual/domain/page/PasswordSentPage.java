/*
 * Page type with ID 22 and name "passwordsent". Its constructor registers element factories for
 * TreeListElement and then PasswordSentElement, in that order, and isMultipleAllowed reports false
 * for this type.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.PasswordSentElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class PasswordSentPage extends Page {
	
	public static final Long TYPE_ID = 22L;
	public static final String TYPE_NAME = "passwordsent";
	
	public PasswordSentPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(PasswordSentElement.class));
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
