/*
 * Converts stock amounts between text and Integer. Empty text becomes null and null becomes empty
 * text, so a missing amount survives a round trip.
 */
package jalnotia.openinterface.products;

import jalnotia.xml.binding.ConversionException;
import jalnotia.xml.binding.Converter;

public class StockAmountConverter implements Converter {

	public Object stringToObject(String str)
			throws ConversionException {
		if (str.length() == 0) {
			return null;
		}
		return new Integer(str);
	}

	public String objectToString(Object object)
			throws ConversionException {
		if (object == null) {
			return "";
		}
		return object.toString();
	}

}
