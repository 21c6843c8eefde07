/*
 * Converts between the text form of a price rule and PriceRule objects for the XML binding layer,
 * parsing text on input and reading the rule text back on output.
 */
package jalnotia.openinterface.products;

import java.text.ParseException;

import jalnotia.products.domain.PriceRule;
import jalnotia.xml.binding.ConversionException;
import jalnotia.xml.binding.Converter;

public class PriceRuleConverter implements Converter {

	/**
	 * Converts plain text to a PriceRule.
	 */
	public Object stringToObject(String str)
			throws ConversionException {
		try {
			return new PriceRule(str);
		} catch (ParseException pe) {
			throw new ConversionException("Invalid PriceRule: " + str, pe);
		}
	}

	/**
	 * Converts a PriceRule to plain text.
	 */
	public String objectToString(Object object)
			throws ConversionException {
		String str = ((PriceRule) object).getRule();
		// An empty or missing rule text is written as null, not as an empty string.
		return (str != null && str.length() > 0) ? str : null;
	}

}
