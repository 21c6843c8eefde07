/*
 * Page type with ID 12 and name "registrationapproval". Its constructor registers element
 * factories for TreeListElement and then CustomerRegistrationApprovalElement, in that order, and
 * isMultipleAllowed reports false for this type.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.CustomerRegistrationApprovalElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class RegistrationApprovalPage extends Page {
	
	public static final Long TYPE_ID = 12L;
	public static final String TYPE_NAME = "registrationapproval";
	
	public RegistrationApprovalPage() {
		addElementFactory(ElementFactory.getFactory(TreeListElement.class));
		addElementFactory(ElementFactory.getFactory(CustomerRegistrationApprovalElement.class));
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
