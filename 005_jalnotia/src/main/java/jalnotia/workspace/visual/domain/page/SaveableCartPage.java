/*
 * Describes a page type whose constructor registers the tree list and saveable cart element
 * factories. The type id is 15 and the type name is "saveable_basket". The editor views look the
 * page's title up under "label.page_saveable_basket", so any label resource must use that
 * spelling.
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.SaveableCartElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class SaveableCartPage extends Page {

    public static final Long TYPE_ID = 15L;

    public static final String TYPE_NAME = "saveable_basket";

    public SaveableCartPage() {
        this.addElementFactory(ElementFactory.getFactory(TreeListElement.class));
        this.addElementFactory(ElementFactory.getFactory(SaveableCartElement.class));
    }

    public Long getTypeId() {
        return SaveableCartPage.TYPE_ID;
    }

    public String getTypeName() {
        return SaveableCartPage.TYPE_NAME;
    }

    public boolean isMultipleAllowed() {
        return false;
    }
}
