/*
 * Lazily builds one shared table from a few standard value classes to a Mapping with a single
 * "value" attribute read through a getter such as intValue. The private constructor registers each
 * class through addDefaultMapping, getInstance returns the one instance, and any setup failure
 * becomes a RuntimeException.
 */
package jalnotia.xml.binding.mapping;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DefaultMappings {

	private Map mappings;
	private static DefaultMappings instance = null;

	private DefaultMappings() {
		mappings = new HashMap();
		try {
			addDefaultMapping(String.class, "toString", String.class);
			addDefaultMapping(Integer.class, "intValue", int.class);
			addDefaultMapping(Long.class, "longValue", long.class);
			addDefaultMapping(Double.class, "doubleValue", double.class);
			addDefaultMapping(Float.class, "floatValue", float.class);
			addDefaultMapping(Boolean.class, "booleanValue", boolean.class);
			addDefaultMapping(Date.class, "toString", String.class);
		} catch (Exception e) {
			throw new RuntimeException("EXCEPTION IN CONFIGURING DEFAULT XML MAPPINGS!!!", e);
		}
	}

	private void addDefaultMapping(Class clazz, String getter, Class valueType) throws Exception {
		// The XML name is the class's full name, e.g. java.lang.Integer, and no factory class is
		// set.
		Mapping mapping = new Mapping(clazz, clazz.getName(), null);
		Attribute param = new Attribute(clazz);
		param.setXmlName("value");
		param.setGetterName(getter);
		param.setType(valueType);
		// Not unmarshalable, so init checks only for the getter and never warns about a missing
		// setter.
		param.setUnmarshalable(false);
		mapping.addAttribute(param);
		param.init();
		mappings.put(clazz, mapping);
	}

	public static synchronized DefaultMappings getInstance() {
		if (instance == null) {
			instance = new DefaultMappings();
		}
		return instance;
	}

	public Map getMappings() {
		return mappings;
	}
}
