package jalnotia.xml.binding;

import java.util.Map;

/**
 * Creates the objects of a mapping when unmarshalling, instead of the mapped class's no-argument
 * constructor, and saves them when their element ends.
 */
public interface ObjectFactory {

	/**
	 * @param parent the container of the enclosing object, null for a root element.
	 * @param attributes the element's attributes by XML name, converted where the mapping defines
	 *        them.
	 * @return the container of the new object, or null to skip the element and its content.
	 */
	ObjectContainer getObjectInstance(ObjectContainer parent, Map attributes) throws UnmarshallingException;

	/**
	 * Called when the element of an object this factory created ends, if the container allows
	 * saving.
	 */
	void saveObject(Object object) throws Exception;

}
