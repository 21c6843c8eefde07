/*
 * Reports whether a basket entry being restored still matches its product. getValue renders a
 * theme notification for the first check that fails, in this order: product removed, product
 * changed, price changed; otherwise it returns an empty string. The three static checks each find
 * the product through pSession.findWithItemCode using the basket's item code, and they can also be
 * called directly without an instance. setBasket must be called before getValue, or getValue
 * throws IllegalArgumentException.
 */
package jalnotia.sse.client.valuesource;

import jalnotia.orders.Basket;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductVariator;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.sse.util.Notification;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class RestorableBasketValueSource implements ValueSource {

	//mapping between variable names and internal numbering
	private static final String[] BASKET_TAGS = new String[] {      
		"product_status_notification"
	};

	private static final int TAG_PRODUCT_STATUS = 0;

	/**
	 * There are no synonyms, so only the canonical tag name is recognised.
	 */
	private static final String[][] SYNONYMS = new String[][] {
	};

	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(BASKET_TAGS, SYNONYMS);

	/**
	 * Set for each entry through setBasket before its variables are read.
	 */
	protected Basket basket = null;
	protected CurrencyFormat cFormat;
	protected ProductSession pSession;
	protected ClientInfo info;

	public RestorableBasketValueSource(CurrencyFormat cFormat, ProductSession pSession, ClientInfo info) {
		this.cFormat = cFormat;
		this.pSession = pSession;
		this.info = info;
	}

	public void setBasket( Basket basket ) {
		this.basket = basket;
	}

	public String getValue(String variable) throws Exception {

		if(basket == null) {
			throw new IllegalArgumentException("Basket not set");
		}

		switch ( indexer.getTagIndex(variable) ) {
			case TAG_PRODUCT_STATUS:
				// An entry without a product id produces no notification.
				if(basket.getProductId() == null) {
					return "";
				}
				// The order matters. A product that cannot be found also counts as unrestorably
				// changed, so the removed check runs first to pick the more specific message.
				if(!productVisible(basket, pSession, info)) {
					Notification not = new Notification("notification_basket_product_removed", info.getThemeObject());
					return not.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat());
				}
				if(productUnrestorablyChanged(basket, pSession, info)) {
					Notification not = new Notification("notification_basket_product_changed", info.getThemeObject());
					return not.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat());
				}
				if(productPriceChanged(basket, pSession, info)) {
					Notification not = new Notification("notification_basket_product_pricechanged", info.getThemeObject());
					return not.getHtml(info.getFreeHtmlTemplateContentWriter(), info.getCurrencyFormat());
				}
				return "";
		}
		// Names other than the status tag yield null; there is no fallback source.
		return null;
	}

	/**
	 * Returns true only when the basket has a product id, a product is found by item code, and
	 * ClientVisibilities reports that product as visible.
	 */
	public static boolean productVisible(Basket basket, ProductSession pSession, ClientInfo info) throws Exception {
		if(basket.getProductId() == null) {
			return false;
		}

		//check that the product is visible
		Product product = null;
		if(pSession.findWithItemCode(basket.getItemCode()) != null) {
			product = pSession.findWithItemCode(basket.getItemCode()).getProduct();
		}
		if(!ClientVisibilities.isProductVisible(pSession, info, product)) {
			product = null;
		}
		return product != null;
	}

	/**
	 * Returns true when the product id is null, the product is not found, the variator's item code
	 * for the product and basket differs from the stored one, the names differ, or the basket's
	 * option choices are no longer available. Unlike the other two checks, a null id gives true
	 * here.
	 */
	public static boolean productUnrestorablyChanged(Basket basket, ProductSession pSession, ClientInfo info) throws Exception {
		if(basket.getProductId() == null) {
			return true;
		}
		//check that itemcodes are equal
		Product product = null;
		if(pSession.findWithItemCode(basket.getItemCode()) != null) {
			product = pSession.findWithItemCode(basket.getItemCode()).getProduct();
		}

		if(product == null) {
			return true;
		}

		ProductVariator pVariator = new ProductVariator(info);
		if(!pVariator.getItemCode(product, basket).equals(basket.getItemCode())) {
			return true;
		}		
		//check that product names are equal
		if(!product.getName().equals(basket.getProductName())) {
			return true;
		}
		//check that product options are equal
		if(!pVariator.choicesAvailable(product, basket)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when the product is not found, or when the variator's VAT-inclusive price and
	 * the basket price differ after both are rounded by the currency format with the same
	 * argument.
	 */
	public static boolean productPriceChanged(Basket basket, ProductSession pSession, ClientInfo info) {
		if(basket.getProductId() == null) {
			return false;
		}
	
		//check that product prices are equal
		Product product = null;
		if(pSession.findWithItemCode(basket.getItemCode()) != null) {
			product = pSession.findWithItemCode(basket.getItemCode()).getProduct();
		}
		
		if(product == null) {
			return true;
		}

		ProductVariator pVariator = new ProductVariator(info);
		CurrencyFormat cFormat = info.getCurrencyFormat();
		double productPrice = cFormat.round( 1, pVariator.getPriceWithVat(product, basket));
		double basketPrice = cFormat.round(1, basket.getPrice());
		if( basketPrice != productPrice) {
			return true;
		}
		return false;
	}
}
