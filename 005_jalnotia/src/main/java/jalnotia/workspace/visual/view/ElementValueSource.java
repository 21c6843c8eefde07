/*
 * Exposes an Element's properties as template variables named "element.editor", "element.id",
 * "element.name", "element.position", "element.typeId" and "element.view". PageEditor builds one
 * of these for each element row of the edited page and passes it the row's template block.
 */
package jalnotia.workspace.visual.view;

import jalnotia.util.Utils;
import jalnotia.workspace.view.util.TemplateFiller;
import jalnotia.workspace.visual.domain.Element;

public class ElementValueSource extends TemplateFiller {

    private static final String PREFIX = "element.";

    private Element element;

    public ElementValueSource(Element element) {
        this.setElement(element);
    }

    private Element getElement() {
        return this.element;
    }

    /**
     * Unknown names give null. Id and typeId must be non-null, since toString is called on them
     * directly.
     */
    public String getValue(String variable) {
        if ( !variable.startsWith(ElementValueSource.PREFIX) )
            return null;

        if ( variable.equals(PREFIX + "editor") ) {
            return this.getElement().getEditor();
        } else if ( variable.equals(PREFIX + "id") ) {
            return this.getElement().getId().toString();
        } else if ( variable.equals(PREFIX + "name") ) {
            // The name is HTML-escaped before it reaches the markup. A null name stays null, and
            // PageEditor then fills element.name from a label instead.
            return this.getElement().getName() == null ? null : Utils.htmlentities(this.getElement().getName());
        } else if ( variable.equals(PREFIX + "position") ) {
            return Integer.toString(this.getElement().getPosition());
        } else if ( variable.equals(PREFIX + "typeId") ) {
            return this.getElement().getTypeId().toString();
        } else if ( variable.equals(PREFIX + "view") ) {
            // A missing view is returned as an empty string rather than null, so the variable is
            // still set.
            if ( this.getElement().getView() != null )
                return this.getElement().getView().toString();
            return "";
        }

        return null;
    }

    private void setElement(Element element) {
        this.element = element;
    }
}
