/*
 * Describes a page type that offers the tree list and customer registration confirmation element
 * factories, both fetched through ElementFactory.getFactory when the page is constructed. Its type
 * id and name are fixed constants. The editor views build label keys from the name, so this page's
 * title comes from "label.page_registrationconfirm".
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.CustomerRegistrationConfirmElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class RegistrationConfirmPage extends Page {

    public static final Long TYPE_ID = 11L;

    public static final String TYPE_NAME = "registrationconfirm";

    public RegistrationConfirmPage() {
        this.addElementFactory(ElementFactory.getFactory(TreeListElement.class));
        this.addElementFactory(ElementFactory.getFactory(CustomerRegistrationConfirmElement.class));
    }

    public Long getTypeId() {
        return RegistrationConfirmPage.TYPE_ID;
    }

    public String getTypeName() {
        return RegistrationConfirmPage.TYPE_NAME;
    }

    /**
     * Answers false for every instance, whatever its state.
     */
    public boolean isMultipleAllowed() {
        return false;
    }
}
