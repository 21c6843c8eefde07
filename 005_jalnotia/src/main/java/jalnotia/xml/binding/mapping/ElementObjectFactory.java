/*
 * Returns a CollectionElement when the attributes contain a "collection" key, otherwise an
 * Element.
 */
package jalnotia.xml.binding.mapping;

import java.util.Map;

public class ElementObjectFactory extends FieldObjectFactory {

	public Field getFieldInstance(Map attrs) {
		if(attrs.containsKey("collection")) {
			return new CollectionElement();
		}
		return new Element();
	}
}
