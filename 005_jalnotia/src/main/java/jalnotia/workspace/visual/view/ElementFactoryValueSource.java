/*
 * Supplies template values for one element factory under the "elementFactory." prefix. The only
 * name it answers is "elementFactory.elementTypeId", which is the factory's element type id as
 * text. PageEditor creates one of these per factory button and calls the inherited fillTemplate on
 * that button's block.
 */
package jalnotia.workspace.visual.view;

import jalnotia.workspace.view.util.TemplateFiller;
import jalnotia.workspace.visual.domain.ElementFactory;

public class ElementFactoryValueSource extends TemplateFiller {

    private ElementFactory factory;

    private static final String PREFIX = "elementFactory.";

    public ElementFactoryValueSource(ElementFactory factory) {
        this.setFactory(factory);
    }

    private ElementFactory getFactory() {
        return this.factory;
    }

    /**
     * Returns null for any name outside the prefix and for any other name inside it. A factory
     * with a null element type id would throw here, because toString is called on that id.
     */
    public String getValue(String variable) {
        if ( !variable.startsWith(ElementFactoryValueSource.PREFIX) )
            return null;

        if ( variable.equals(PREFIX + "elementTypeId") ) {
            return this.getFactory().getElementTypeId().toString();
        }

        return null;
    }

    private void setFactory(ElementFactory factory) {
        this.factory = factory;
    }
}
