/*
 * Describes a page type holding the tree list and product list element factories, registered in
 * its constructor. The type id 20 and name "searchresults" are constants. The editor views title
 * the page with the label "label.page_searchresults".
 */
package jalnotia.workspace.visual.domain.page;

import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.element.ProductListElement;
import jalnotia.workspace.visual.domain.element.TreeListElement;

public class SearchResultsPage extends Page {

    public static final Long TYPE_ID = 20L;

    public static final String TYPE_NAME = "searchresults";

    public SearchResultsPage() {
        addElementFactory(ElementFactory.getFactory(TreeListElement.class));
        addElementFactory(ElementFactory.getFactory(ProductListElement.class));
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
