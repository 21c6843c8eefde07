/*
 * Keeps one static map from a Java type to its Converter, filled once by the static initializer
 * and then only read. Lookup is by exact class. A primitive type and its boxed type share one
 * converter instance. Numbers and booleans are parsed by calling the wrapper's valueOf(String) by
 * reflection.
 */
package jalnotia.xml.binding;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jalnotia.xml.binding.mapping.ClassConverter;

/**
 * The converters used for fields that name no converter: strings, characters, numbers and
 * booleans (primitive or boxed, text trimmed before parsing) and classes. Other types have none.
 */
public class DefaultConverters {

	/**
	 * Keys are matched by Class equality, so a subclass or interface of a mapped type finds
	 * nothing.
	 */
	private static final Map<Class, Converter> converters = new HashMap<Class, Converter>();

	static {
		converters.put(String.class, new Converter() {
			public Object stringToObject(String text) {
				return text;
			}
			public String objectToString(Object object) {
				return object.toString();
			}
		});
		Converter character = new Converter() {
			public Object stringToObject(String text) throws ConversionException {
				// Text is not trimmed here, so "a" gives 'a' while " a" or an empty string is
				// rejected.
				if (text.length() != 1) {
					throw new ConversionException("Not a single character: '" + text + "'");
				}
				return Character.valueOf(text.charAt(0));
			}
			public String objectToString(Object object) {
				return object.toString();
			}
		};
		converters.put(char.class, character);
		converters.put(Character.class, character);
		addValueOfConverter(int.class, Integer.class);
		addValueOfConverter(long.class, Long.class);
		addValueOfConverter(short.class, Short.class);
		addValueOfConverter(byte.class, Byte.class);
		addValueOfConverter(double.class, Double.class);
		addValueOfConverter(float.class, Float.class);
		addValueOfConverter(boolean.class, Boolean.class);
		converters.put(Class.class, new ClassConverter());
	}

	/**
	 * Registers one converter under both classes, so int.class and Integer.class both turn " 42 "
	 * into Integer 42.
	 */
	private static void addValueOfConverter(Class primitive, Class wrapper) {
		Converter converter = new ValueOfConverter(wrapper);
		converters.put(primitive, converter);
		converters.put(wrapper, converter);
	}

	/**
	 * @return the converter for the type, or null if there is none.
	 */
	public static Converter getConverterForClass(Class type) {
		return converters.get(type);
	}

	/**
	 * Parses with the wrapper class's static valueOf(String), as Integer.valueOf.
	 */
	private static class ValueOfConverter implements Converter {

		private Method valueOf;

		ValueOfConverter(Class wrapper) {
			try {
				// Looked up once per wrapper. A wrapper without valueOf(String) would abort class
				// initialization.
				valueOf = wrapper.getMethod("valueOf", new Class[] { String.class });
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(wrapper.getName(), e);
			}
		}

		public Object stringToObject(String text) throws ConversionException {
			try {
				// The method is static, so the target is null. A parse failure such as "x" for
				// Integer arrives wrapped in InvocationTargetException and is rethrown below with
				// its real cause. Boolean.valueOf never fails and gives false for any text other
				// than "true" in any case.
				return valueOf.invoke(null, new Object[] { text.trim() });
			} catch (InvocationTargetException e) {
				throw new ConversionException("Cannot convert '" + text + "' to "
						+ valueOf.getDeclaringClass().getName(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new ConversionException(valueOf.toString(), e);
			}
		}

		public String objectToString(Object object) {
			return object.toString();
		}
	}

}
