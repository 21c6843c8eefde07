package jalnotia.xml.binding;

import java.util.Map;

/**
 * Told when an element it is set on starts and ends while unmarshalling.
 */
public interface ElementListener {

	/**
	 * Called before the element's object is created.
	 *
	 * @param parent the container of the enclosing object.
	 */
	void startElement(String elementName, Map attributes, ObjectContainer parent);

	/**
	 * Called after the element's content, before its object is set on the enclosing one.
	 *
	 * @param parent the container of the enclosing object.
	 */
	void endElement(String elementName, ObjectContainer parent);

}
