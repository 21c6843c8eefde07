/*
 * Creates a new Attribute on each call; the attribute map is unused.
 */
package jalnotia.xml.binding.mapping;

import java.util.Map;

public class AttributeObjectFactory extends FieldObjectFactory {

	public Field getFieldInstance(Map attrs) {
		return new Attribute();
	}
}
