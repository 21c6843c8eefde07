package jalnotia.xml.binding;

/**
 * Converts between the XML text of a value and its Java object.
 */
public interface Converter {

	Object stringToObject(String text) throws ConversionException;

	String objectToString(Object object) throws ConversionException;

}
