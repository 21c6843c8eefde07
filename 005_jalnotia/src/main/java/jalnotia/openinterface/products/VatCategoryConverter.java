package jalnotia.openinterface.products;

import jalnotia.workspace.product.domain.ProductManager;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.xml.binding.ConversionException;
import jalnotia.xml.binding.Converter;

/**
 * Converts between VAT category names and VatCategory objects.
 */
public class VatCategoryConverter implements Converter {
	
	private ProductManager pManager = null;
		
	/**
	 * Default constructor creates a converter that cannot do string-to-object
	 * conversions.
	 * @see #VatCategoryConverter(ProductManager)
	 */
	public VatCategoryConverter() {
	}
	
	/**
	 * Constructs a new VatCategoryConverter that can be used for converting
	 * between string and object formats.
	 * 
	 * @param pManager used to search names
	 */
	public VatCategoryConverter(ProductManager pManager) {
		this.pManager = pManager;
	}

	public Object stringToObject(String str) throws ConversionException {
		// Only the no-argument constructor leaves pManager null. Such a converter can still write
		// names.
		if (pManager == null) {
			throw new IllegalStateException("Cannot convert from string to object."
					+" No ProductManager!");
		}
		if (str == null) {
			throw new ConversionException("VAT category cannot be null");
		}
		VatCategory category = pManager.getVatCategory(str);
		// An unknown name fails the conversion, unlike an unknown product type, which only warns.
		if (category == null) {
			throw new ConversionException("Unknown VAT category '"+str+"'");
		}
		return category;
	}

	public String objectToString(Object object) throws ConversionException {
		if (object == null) {
			return null;
		} else if (object instanceof VatCategory) {
			// Writes the name, which is the same key stringToObject looks up.
			return ((VatCategory)object).getName();
		} else {
			throw new ConversionException("Cannot convert instance of "
					+object.getClass().getName());
		}
	}

}
