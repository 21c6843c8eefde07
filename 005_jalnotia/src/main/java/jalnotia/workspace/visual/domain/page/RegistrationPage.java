/*
 * Describes a page type whose constructor registers the tree list and customer registration form
 * element factories. Its type id 7 and name "registration" are constants. The editor views turn
 * the name into the label key "label.page_registration" to title the page.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.CustomerRegistrationFormElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class RegistrationPage extends Page {

    public static final Long TYPE_ID = 7L;

    public static final String TYPE_NAME = "registration";

    public RegistrationPage() {
        this.addElementFactory(ElementFactory.getFactory(TreeListElement.class));
        this.addElementFactory(ElementFactory.getFactory(CustomerRegistrationFormElement.class));
    }

    public Long getTypeId() {
        return RegistrationPage.TYPE_ID;
    }

    public String getTypeName() {
        return RegistrationPage.TYPE_NAME;
    }

    /**
     * Answers false for every instance, whatever its state.
     */
    public boolean isMultipleAllowed() {
        return false;
    }
}
