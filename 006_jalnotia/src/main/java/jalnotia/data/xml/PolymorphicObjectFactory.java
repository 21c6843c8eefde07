package jalnotia.data.xml;

import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.data.DataAccessException;
import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;

/**
 * Used to read in polymorphic Java Objects from an XML file.  Polymorphic objects are 
 * identified by <code>type</code> attributes that exist in the xml source.
 * The <code>type</code> attribute must be set to the fully-qualified Java <code>Class</code>
 * of the Object you are creating.  This <code>ObjectFactory</code> will construct an instance
 * of that Java <code>Class</code> using its no-argument constructor and place it in the
 * <code>ObjectContainer</code>.
 * 
 * 
 */
public class PolymorphicObjectFactory implements ObjectFactory {

    private static final Logger logger = Logger.getLogger(PolymorphicObjectFactory.class);

    /**
     * This <code>ObjectFactory</code> creates an instance from a <code>type</code>
     * attribute in the xml source.  The value of the <code>type</code> 
     * attribute is treated as a fully qualified Java Class name.
     * 
     * @see jalnotia.xml.binding.ObjectFactory#getObjectInstance(jalnotia.xml.binding.ObjectContainer, java.util.Map)
     */
    public ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) {
        // If the type attribute is absent, typeName is null. Class.forName then throws
        // NullPointerException, which the catch below does not wrap.
        String typeName = (String) attributes.get("type");
        Class<?> type = null;
        try {
            // The class is resolved through the class loader of this class, so the named class
            // must be visible to it.
            type = Class.forName(typeName);
        } catch (ClassNotFoundException e) {
            String msg = "There is no Class with the name: " + typeName;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
        Object object = null;
        try {
            // This needs an accessible no-argument constructor. Any failure, including an
            // exception thrown by the constructor itself, is reported as DataAccessException.
            object = type.newInstance();
        } catch (Exception e) {
            String msg = "Failed to instantiate an Object of type: " + type;
            logger.error(msg, e);
            throw new DataAccessException(msg, e);
        }
        // The parent container is not used here. ViewFactory overrides this method to link a View
        // to its parent.
        return new ObjectContainer(object);
    }

    /**
     * Does nothing; writing Objects out to XML is not supported by this
     * <code>PolymorphicObjectFactory</code>.
     * 
     * @see jalnotia.xml.binding.ObjectFactory#saveObject(java.lang.Object)
     */
    public void saveObject(Object object) {
        // Nothing
    }

}
