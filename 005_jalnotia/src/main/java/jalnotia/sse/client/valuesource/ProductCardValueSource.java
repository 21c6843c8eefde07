/*
 * Resolves template variables for a single product card, turning the "options" and
 * "product_options" variables into option drop-downs for the current product variation and passing
 * every other name to ProductValueSource. The drop-downs are preselected from two sources, in this
 * order: first the choice fixed by a variated product, then any stored request parameters named
 * "<productId>option<i>". Each stored option parameter is removed once it is read, so it prefills
 * only one render.
 */
package jalnotia.sse.client.valuesource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ecs.ElementContainer;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.ProductOptionChoice;
import jalnotia.products.domain.ProductValueSource;
import jalnotia.products.domain.ProductVariation;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ProductListPrinter;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class ProductCardValueSource extends ProductValueSource {

	private ClientInfo info;

	public ProductCardValueSource(CurrencyFormat cFormat, ClientInfo info, String addButtonUrl, String addWishlistButtonUrl, int quantityFieldSize) throws Exception {
		super(cFormat, info, addButtonUrl, addWishlistButtonUrl, quantityFieldSize);
		this.info = info;
	}

	/**
	 * Returns null when no variation has been set on the parent, so a card without a product gets
	 * no option markup.
	 */
	public String getValue(String variable) throws Exception {
		if(!(variable.equals("options") || variable.equals("product_options"))) {
			return super.getValue(variable);
		}
		
		if(productVariation == null) {
			return null;
		}

		Product product = productVariation.getProduct();
		// The "<productId>option" prefix is the same one getProductOptions uses to read stored
		// selections back, so keep the two in step.
		ElementContainer dropDowns = ProductListPrinter.getDropDowns(product.getOptions(), product.getId().toString() + "option", true, getProductOptions(info, productVariation), cFormat );
		return dropDowns.toString();
	}

	/**
	 * Builds a map from option name to selected value. A stored parameter for the same option as
	 * the variated choice is put later, so it overwrites that choice.
	 */
	private Map getProductOptions(ClientInfo info, ProductVariation productVariation) throws Exception {
		Map selectedOptions = new HashMap();

		//add already set variated option choice
		if(productVariation.isVariated()) {
			ProductOptionChoice choice = productVariation.getOptionChoice();
			ProductOption option = choice.getParent();
			selectedOptions.put(option.getName(), choice.getValue());			
		}
		Product product = productVariation.getProduct();
		//set selected options given as stored request parameters
		List product_options = product.getOptions();
		for (int i = 0; i < product_options.size(); i++) {
			// For example, product id 42 and option index 1 give the parameter "42option1".
			String parameterName = product.getId().toString() + "option" + i;
			String value = info.getStoredParameter(parameterName);
			if(value != null) {
				ProductOption option = (ProductOption)product_options.get(i);
				selectedOptions.put(option.getName(), value);
				// Removing the parameter consumes it, so a later render in the same request no
				// longer sees this selection.
				info.removeStoredParameter(parameterName);
			}
		}

		return selectedOptions;
	}
}
