/*
 * Extends the product list value source for a quick-order confirmation page, where each row's form
 * fields are numbered by the row's position (productIndex) rather than by product id. setProduct
 * advances that index, so it must be called once per row, in display order, before that row's
 * variables are read. The item code shown for a row is the stored "itemCode" request value at the
 * same position, HTML-escaped. Option and quantity fields are prefilled from the stored parameters
 * "<index>option<i>" and "amount<index>". Names not in this class's own tag list go to
 * ProductListValueSource.
 */
package jalnotia.sse.client.valuesource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Input;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductOption;
import jalnotia.products.domain.productresult.ProductResult;
import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ProductListPrinter;
import jalnotia.sse.client.templatewae.QuickOrderConfirmTemplate;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class QuickOrderProductListValueSource extends ProductListValueSource implements ClientCSSTags {

	private static final String OPTION_PARAMETER = "option";

	/**
	 * This switch is checked before the parent's, so "product_itemcode" and its synonyms are
	 * answered here and never reach the parent's item code handling.
	 */
	private static final String[] PRODUCT_TAGS = new String[] {    
		"quick_order_accept_action",
		"product_options",
		"product_quantity_field",
		"product_add_action",
		"product_itemcode"
	};
	private static final int VAR_ACCEPT_ACTION = 0;
	private static final int VAR_OPTIONS = 1;
	private static final int VAR_QUANTITY = 2;
	private static final int VAR_ADD_TO_CART = 3;
	private static final int VAR_ITEMCODE = 4;
	
	//synonyms
	private static final String[][] SYNONYMS = new String[][] {
		{"options", PRODUCT_TAGS[VAR_OPTIONS]},
		{"quantity", PRODUCT_TAGS[VAR_QUANTITY]},
		{"add", PRODUCT_TAGS[VAR_ADD_TO_CART]},
		{"itemCode", PRODUCT_TAGS[VAR_ITEMCODE]},
		{"number", PRODUCT_TAGS[VAR_ITEMCODE]}
	};

	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(PRODUCT_TAGS, SYNONYMS);

	private QuickOrderConfirmTemplate template;
	/**
	 * These are the stored "itemCode" request values. Row n displays the n-th entry.
	 */
	private String[] originalItemCodes;
	/**
	 * Starts at -1 so that the first setProduct call makes it 0.
	 */
	private int productIndex = -1;


	public QuickOrderProductListValueSource(QuickOrderConfirmTemplate template, ProductResult pResult, CurrencyFormat cFormat, ClientInfo info, String addButtonUrl, int quantityFieldSize) throws Exception {
		super(template, pResult, cFormat, info, addButtonUrl, quantityFieldSize);
		this.template = template;
		originalItemCodes = info.getStoredParameterValues("itemCode");
	}

	public void setProduct(Product product) {
		super.setProduct(product);
		productIndex++;
	}

	public String getValue(String variable) throws Exception {
		Product product = null;
		if(productVariation != null) {
			product = productVariation.getProduct();
		}

		switch(indexer.getTagIndex(variable)) {
			case VAR_ACCEPT_ACTION: 
				return getOrderButtonHtml();
			case VAR_OPTIONS:
				{
					if(product == null) { 
						return null; 
					}
					
					// For example, row 2 uses the prefix "2option", matching the names
					// getProductOptions reads back.
					ElementContainer dropDowns = ProductListPrinter.getDropDowns(product.getOptions(), String.valueOf(productIndex)+OPTION_PARAMETER, true, getProductOptions(info, product), cFormat);
					return dropDowns.toString();
				}
			case VAR_QUANTITY:
				{
					if(product == null) { 
						return null; 
					}
					// Row 0 reads "amount0". A missing or non-numeric value makes parseInt throw,
					// and the product's default amount is used instead, so the initial 1 is always
					// overwritten.
					String quantityStr = info.getStoredParameter("amount" + productIndex); 
					int quantity = 1; 
					try { 
						quantity = Integer.parseInt(quantityStr); 
					} catch (Exception ignore) { 
						quantity = product.getDefaultAmount(); 
					}
					
					// The field name matches the parameter read above, so a resubmitted quantity
					// shows up again on the next render.
					Input quantityField = new Input("TEXT", "amount" + productIndex, quantity).setSize(quantityFieldSize);
					return quantityField.toString();
				}
			case VAR_ADD_TO_CART:
				// No value is given for the add action on this page.
				return null;
			case VAR_ITEMCODE:
				if(template.isIdLink()) {
					// The item code comes from the request, so it is escaped before being placed
					// in HTML, with or without the link.
					return createProductLink(escapeHtml(originalItemCodes[productIndex]));
				}
				return escapeHtml(originalItemCodes[productIndex]);
			default:
				return super.getValue(variable);
		}
	}
	
	/**
	 * Works like the product card's option lookup, but parameter names are keyed by row index and
	 * there is no variated choice. Each value that is read is removed.
	 */
	public Map getProductOptions(ClientInfo info, Product product) {
		List options = product.getOptions();
		
		Map selectedOptions = new HashMap();
		for(int i = 0; i < options.size(); i++) {
			String parameterName = productIndex + OPTION_PARAMETER + i;
			String value = info.getStoredParameter(parameterName);
			if(value != null) {
				ProductOption option = (ProductOption)options.get(i);
				selectedOptions.put(option.getName(), value);
				info.removeStoredParameter(parameterName);
			}
		}		
		return selectedOptions;
	}
	
	/**
	 * Replaces the five HTML-significant characters, e.g. "A&B" becomes "A&amp;B". Null stays
	 * null.
	 */
	private static String escapeHtml(String text) {
		if(text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Renders a SUBMIT input named "accept", labelled with the template's order button text and
	 * given a CSS class for styling.
	 */
	public String getOrderButtonHtml() {
		Input input = new Input()
			.setType("SUBMIT")
			.setName("accept")
			.setValue(template.getOrderButtonText());
		input.setClass("QuickOrderConfirmAcceptButton");
		return input.toString();
	}
}
