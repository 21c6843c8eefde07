/*
 * Page type with ID 19 and name "passwordrecovery". Its constructor registers element factories
 * for TreeListElement and then PasswordRecoveryElement, in that order, and isMultipleAllowed
 * reports false for this type.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.PasswordRecoveryElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class PasswordRecoveryPage extends Page {
	
	public static final Long TYPE_ID = 19L;
	public static final String TYPE_NAME = "passwordrecovery";
	
	public PasswordRecoveryPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(PasswordRecoveryElement.class));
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
