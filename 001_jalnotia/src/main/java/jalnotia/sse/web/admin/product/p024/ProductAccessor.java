/*
 * Handles the few Product properties this view does not reach by introspection: numbered group
 * prices, the direct link and the VAT-inclusive pricing flag kept in the product settings.
 * getValue, setValue and getType recognise the same three name forms. For any other name they log
 * and throw UnsupportedOperationException.
 */
package jalnotia.sse.web.admin.product.p024;

import org.apache.log4j.Logger;

import jalnotia.gui.html.fieldbased.model.PropertySetter;
import jalnotia.products.domain.Product;

public class ProductAccessor implements PropertySetter {
	private final static Logger log = Logger.getLogger(ProductAccessor.class);

	public void setValue(Object model, String property, Object value) {
		Product product = (Product) model;
		// Writes to group prices and the direct link are dropped silently instead of failing.
		if (property.startsWith("groupPrice")) {
			// ignore setting
			return;
		}
		if (property.equals("directLink")) {
			// ignore setting
			return;
		}
		else if (property.equals("pricesContainVat")) {
			product.getSettings().setPricesContainVat((Boolean)value);
			return;
		}
		String msg = "Accessing the property not implemented: " + property;
		log.error(msg);
		throw new UnsupportedOperationException(msg);
	}

	public Object getValue(Object model, String property) {
		Product product = (Product) model;		
		if (property.startsWith("groupPrice")) {
			// The suffix after 'groupPrice' picks a getter by name, so 'groupPrice3' calls
			// getGroupPrice3. A missing method or a failing call is reported as unsupported.
			String method = "getGroupPrice" + property.substring("groupPrice".length());
			try {
				return Product.class.getMethod(method).invoke(product);
			} catch (Exception e) {
				String msg = "Failed to invoke getter method: " + method;
				log.error(msg);
				throw new UnsupportedOperationException(msg);				
			}
		} else if (property.equals("directLink")) {
			return product.getDirectLink();
		} else if (property.equals("pricesContainVat")) {
			return new Boolean(product.getSettings().isPricesContainVat());
		}
		String msg = "Accessing the property not implemented: " + property;
		log.error(msg);
		throw new UnsupportedOperationException(msg);
	}

	public Class getType(String property) {
		if (property.startsWith("groupPrice")) {
			return Double.class;
		} else if (property.equals("directLink")) {
			return String.class;
		} else if (property.equals("pricesContainVat")) {
			return Boolean.class;
		}
		String msg = "Accessing the property not implemented: " + property;
		log.error(msg);
		throw new UnsupportedOperationException(msg);
	}

	public Class getType() {
		return Product.class;
	}

}
