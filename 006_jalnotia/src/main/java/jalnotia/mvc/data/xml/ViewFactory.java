package jalnotia.mvc.data.xml;

import java.util.Map;

import jalnotia.data.xml.PolymorphicObjectFactory;
import jalnotia.mvc.domain.View;
import jalnotia.mvc.domain.ViewDecorator;
import jalnotia.xml.binding.ObjectContainer;

/**
 * The <code>ViewFactory</code> is used to load <code>View</code>
 * implementations from XML.  It operates the same as it's parent class
 * with an additional feature.  If the parent of the View is a ViewDecorator
 * then the View is set as the decorated View of that ViewDecorator.
 * 
 * 
 */
public class ViewFactory extends PolymorphicObjectFactory {

    /**
     * Operates the same as the <code>PolymorphicObjectFactory</code> except if the parent
     * of the View is a ViewDecorator then the View is added to the decorator chain.
     * 
     * @see jalnotia.data.xml.PolymorphicObjectFactory#getObjectInstance(jalnotia.xml.binding.ObjectContainer, java.util.Map)
     */
    @Override
    public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) {
        // The View is created exactly as in the parent class. This override only adds the link to
        // a decorator.
        ObjectContainer result = super.getObjectInstance(parent, attributes);

        // The parent must not be null, because getObject() is called on it unconditionally. Under
        // a ViewDecorator the created object must be a View, or the cast throws
        // ClassCastException.
        if (parent.getObject() instanceof ViewDecorator) {
            ((ViewDecorator) parent.getObject()).setDecorated((View) result.getObject());
        }

        return result;
    }

}
