/*
 * Exposes a PageFactory's page type id as the template variable "pageFactory.typeId". Any other
 * name, or one without the "pageFactory." prefix, gives null. ThemeEditorView uses it to fill the
 * placeholder block for a page type that has no page yet.
 */
package jalnotia.workspace.visual.view;

import jalnotia.workspace.view.util.TemplateFiller;
import jalnotia.workspace.visual.domain.PageFactory;

public class PageFactoryValueSource extends TemplateFiller {

    private PageFactory factory;

    private static final String PREFIX = "pageFactory.";

    public PageFactoryValueSource(PageFactory factory) {
        this.setFactory(factory);
    }

    private PageFactory getFactory() {
        return this.factory;
    }

    public String getValue(String variable) {
        if ( !variable.startsWith(PageFactoryValueSource.PREFIX) )
            return null;

        if ( variable.equals(PREFIX + "typeId") ) {
            return this.getFactory().getPageTypeId().toString();
        }

        return null;
    }

    private void setFactory(PageFactory factory) {
        this.factory = factory;
    }
}
