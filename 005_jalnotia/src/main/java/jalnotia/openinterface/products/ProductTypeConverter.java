/*
 * Converts between product type codes and ProductType objects for XML binding. The two-argument
 * constructor loads every product type once into a map keyed by code, and stringToObject looks
 * codes up there. objectToString only reads the code, so it works with either constructor.
 */
package jalnotia.openinterface.products;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.openinterface.ImportResult;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductType;
import jalnotia.xml.binding.ConversionException;
import jalnotia.xml.binding.Converter;

public class ProductTypeConverter implements Converter {

	private static Logger logger = Logger.getLogger(ProductTypeConverter.class);
	
	/**
	 * Stays null when the default constructor is used, and stringToObject checks it for that
	 * reason.
	 */
	private Map<String, ProductType> availableTypes;	
	private ImportResult result;
	
	/**
	 * Default constructor cannot be used to convert from string to object.
	 */
	public ProductTypeConverter() {		
	}
	
	/**
	 * Constructor that enables convertion from string to object (which
	 * needs access to the product session).
	 */
	public ProductTypeConverter(ProductSession pSession, ImportResult result) {
		this.result = result;
		availableTypes = new HashMap<String, ProductType>();
		for (ProductType pt : pSession.loadProductTypes()) {
			availableTypes.put(pt.getCode(), pt);
		}		
	}

	public String objectToString(Object object) throws ConversionException {
		if (object == null) {
			return null;
		}
		try {
			ProductType type = (ProductType) object;
			return type.getCode();
		} catch (ClassCastException cce) {
			throw new ConversionException("Not an instance of ProductType", cce);
		}
	}

	public Object stringToObject(String code) throws ConversionException {
		logger.debug("stringToObject("+code+")");
		if (availableTypes == null) {
			throw new IllegalStateException("This converter is created with "
					+ "the default constructor and cannot be used for import!");
		}
		// A missing or empty code yields null without a warning.
		if (code == null || code.length() == 0) {
			return null;
		}
		ProductType type = availableTypes.get(code);
		// An unknown code is not an error: it records a warning in the import result and returns
		// null instead of throwing.
		if (type == null) {
			String message = "Unknown product type code: '" + code + "'";
			result.addWarning(message);
			logger.warn(message);
		}
		return type;
	}

}
