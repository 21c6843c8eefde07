package jalnotia.mvc.data.xml;

import java.util.Map;

import jalnotia.mvc.domain.Module;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;

/**
 * <code>ObjectFactory</code> that constructs instances of
 * <code>Module</code> reading in from an XML document.
 * 
 * 
 * 
 */
public class ModuleFactory implements ObjectFactory {

    /**
     * Creates instances of <code>Module</code> named by the <code>name</code> attribute.
     *
     * @see jalnotia.xml.binding.ObjectFactory#getObjectInstance(jalnotia.xml.binding.ObjectContainer, java.util.Map)
     */
    public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) {
        // Only the name attribute is read, and the parent is not used. A missing name attribute
        // produces a Module with a null name.
        return new ObjectContainer(new Module((String) attributes.get("name")));
    }

    /**
     * Not supported; does nothing.
     *
     * @see jalnotia.xml.binding.ObjectFactory#saveObject(java.lang.Object)
     */
    public void saveObject(Object object) {
        // Nothing
    }

}
