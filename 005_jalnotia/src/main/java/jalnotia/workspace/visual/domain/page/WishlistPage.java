/*
 * Describes a page type whose single element factory is the tree list one. Its id is 21 and its
 * name is "wishlist". The editor views title the page from the label "label.page_wishlist".
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class WishlistPage extends Page {

    public static final Long TYPE_ID = 21L;

    public static final String TYPE_NAME = "wishlist";

    public WishlistPage() {
        this.addElementFactory(ElementFactory.getFactory(TreeListElement.class));
    }

    public Long getTypeId() {
        return WishlistPage.TYPE_ID;
    }

    public String getTypeName() {
        return WishlistPage.TYPE_NAME;
    }

    public boolean isMultipleAllowed() {
        return false;
    }
}
