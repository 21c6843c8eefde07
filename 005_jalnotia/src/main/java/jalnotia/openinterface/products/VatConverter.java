package jalnotia.openinterface.products;

import java.util.HashMap;
import java.util.Map;

import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.xml.binding.ConversionException;
import jalnotia.xml.binding.Converter;

/**
 * Converts between a VAT rate and the category whose default rate equals it.
 */
public class VatConverter implements Converter {
	
	private Map<Double, VatCategory> categories;

	/**
	 * Default constructor constructs a converter that cannot do string-to-object
	 * conversions.
	 * @see #VatConverter(ProductManager)
	 */
	public VatConverter() {
	}

	/**
	 * Constructs a new VatConverter that can be used for converting
	 * from string to object and vice versa.
	 * 
	 * @param pManager used to initialize the VAT category table.
	 */
	public VatConverter(ProductManager pManager) {
		categories = new HashMap<Double, VatCategory>();
		for (VatCategory vc : pManager.getVatCategories()) {
			// Categories sharing a default rate collide; the last one iterated wins.
			categories.put(new Double(vc.getDefaultVat().getRate()), vc);
		}
	}

	public Object stringToObject(String str) throws ConversionException {
		if (categories == null) {
			throw new IllegalStateException("Cannot convert from string to object."
					+" No categories!");
		}
		if (str == null) {
			throw new ConversionException("VAT cannot be null");
		}
		try {
			// Parsing first lets "24" and "24.0" both find a category keyed 24.0. The key must
			// still equal the stored rate exactly.
			Double rate = new Double(str);
			VatCategory category = categories.get(rate);
			if (category == null) {
				throw new ConversionException("No VAT category with default "
						+"rate "+rate.doubleValue());
			}
			return category;
		} catch (NumberFormatException nfe) {
			throw new ConversionException("Invalid VAT rate '"+str+"'");
		}
	}

	public String objectToString(Object object) throws ConversionException {
		if (object == null) {
			return null;
		} else if (object instanceof VatCategory) {
			double rate = ((VatCategory)object).getDefaultVat().getRate();
			// String.valueOf gives, for example, "24.0" for 24.0, which parses back to the same
			// key.
			return String.valueOf(rate);
		} else {
			throw new ConversionException("Cannot convert instance of "
					+object.getClass().getName());
		}
	}

}
