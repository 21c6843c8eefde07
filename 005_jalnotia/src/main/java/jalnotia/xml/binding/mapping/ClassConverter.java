package jalnotia.xml.binding.mapping;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jalnotia.xml.binding.ConversionException;
import jalnotia.xml.binding.Converter;

/**
 * A converter that converts strings to class objects and vice versa. This
 * also contains mappings for Java's primitive types.
*/

public class ClassConverter implements Converter {
	private ClassLoader classLoader;
	
	public ClassConverter(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
	
	public ClassConverter() {
		this.classLoader = null;
	}
	
	//returns the class name
	public String objectToString(Object object) throws ConversionException {
		// Null converts to an empty string, not to null; any object that is not a Class is
		// rejected.
		if(object == null) {
			return "";
		} else if(!(object instanceof Class)) {
			throw new ConversionException("Cannot convert instance of "+object.getClass().getName());
		}
		return ((Class)object).getName();
	}
	
	public Object stringToObject(String text) throws ConversionException {
		if(text == null) return null;
		try {
			//direct mappings
			if (text.equals("string")) return String.class;
			if (text.equals("integer")) return int.class;
			if (text.equals("long")) return long.class;
			if (text.equals("double")) return double.class;
			if (text.equals("float")) return float.class;
			if (text.equals("boolean")) return boolean.class;
			if (text.equals("character")) return char.class;
			if (text.equals("class")) return Class.class;
			if (text.equals("date")) return Date.class;
			if (text.equals("list")) return List.class;
			if (text.equals("set")) return Set.class;
			if (text.equals("map")) return Map.class;
			if (text.equals("array")) return Object[].class;
			
			//else, return the class for the name
			//use possibly supplied class loader
			if(classLoader != null) return classLoader.loadClass(text);
			return Class.forName(text);
		} catch(ClassNotFoundException ex) {
			throw new ConversionException("Could not convert string to class", ex);
		}
	}
}
