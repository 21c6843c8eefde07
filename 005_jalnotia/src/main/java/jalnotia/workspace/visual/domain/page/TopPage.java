/*
 * Describes a page type that registers only the tree list element factory. Its id is 1 and its
 * name is "top". The editor titles the page with the label "label.page_top".
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class TopPage extends Page {

    public static final Long TYPE_ID = 1L;

    public static final String TYPE_NAME = "top";

    public TopPage() {
        this.addElementFactory(ElementFactory.getFactory(TreeListElement.class));
    }

    public Long getTypeId() {
        return TopPage.TYPE_ID;
    }

    public String getTypeName() {
        return TopPage.TYPE_NAME;
    }

    public boolean isMultipleAllowed() {
        return false;
    }
}
