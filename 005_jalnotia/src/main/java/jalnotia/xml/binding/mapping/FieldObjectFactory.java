/*
 * Base for factories that build mapping fields: getObjectInstance gets a bare Field from the
 * subclass, sets the class it belongs to, and wraps it in an ObjectContainer; saveObject does
 * nothing.
 */
package jalnotia.xml.binding.mapping;

import java.util.Map;

import jalnotia.xml.binding.ObjectContainer;
import jalnotia.xml.binding.ObjectFactory;

public abstract class FieldObjectFactory implements ObjectFactory {
	/**
	 * @see ObjectFactory#getObjectInstance(ObjectContainer,Map)
	 */
	public ObjectContainer getObjectInstance(ObjectContainer parent,Map attrs) {
		Field field = getFieldInstance(attrs);
		Element parentElement = (Element)(parent.getObject());
		Class parentClass = null;
		// A Mapping's own type is the enclosing class; a nested element passes on its parent
		// class.
		if(parentElement instanceof Mapping) {
			parentClass = ((Mapping)parentElement).getType();
		} else {
			parentClass = parentElement.getParentClass();
		}
		field.setParentClass(parentClass);
		
		return new ObjectContainer(field,true,false,true);
	}

	/**
	 * Creates the field instance for the given attributes.
	 */
	public abstract Field getFieldInstance(Map attrs);
	/**
	 * @see ObjectFactory#saveObject(Object)
	 */
	public void saveObject(Object obj) throws Exception {}
}
