/*
 * Maps a Page onto the template variables "page.id", "page.name" and "page.typeId". Any other name
 * gives null. PageEditor and ThemeEditorView create one for each page block they write, and also
 * one for the edited page itself.
 */
package jalnotia.workspace.visual.view;

import jalnotia.util.Utils;
import jalnotia.workspace.view.util.TemplateFiller;
import jalnotia.workspace.visual.domain.Page;

public class PageValueSource extends TemplateFiller {

    private Page page;

    private static final String PREFIX = "page.";

    public PageValueSource(Page page) {
        this.setPage(page);
    }

    private Page getPage() {
        return this.page;
    }

    public String getValue(String variable) {
        if ( !variable.startsWith(PageValueSource.PREFIX) )
            return null;

        if ( variable.equals(PREFIX + "id") ) {
            return this.getPage().getId().toString();
        } else if ( variable.equals(PREFIX + "name") ) {
            // The name is HTML-escaped, and a null name gives null. Id and typeId are converted
            // with toString and so must be non-null.
            return this.getPage().getName() == null ? null : Utils.htmlentities(this.getPage().getName());
        } else if ( variable.equals(PREFIX + "typeId") ) {
            return this.getPage().getTypeId().toString();
        }

        return null;
    }

    private void setPage(Page page) {
        this.page = page;
    }
}
