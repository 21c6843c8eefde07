/*
 * Creates a new Characters field on each call; attributes are ignored.
 */
package jalnotia.xml.binding.mapping;

import java.util.Map;

public class CharactersObjectFactory extends FieldObjectFactory {

	public Field getFieldInstance(Map attrs) {
		return new Characters();
	}
}
