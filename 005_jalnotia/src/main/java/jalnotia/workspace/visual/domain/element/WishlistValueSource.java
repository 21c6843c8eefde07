/*
 * Supplies values for wishlist template tags: unit count, cost with and without VAT, VAT amount,
 * total weight, currency labels and three submit-button inputs. getValue turns a tag name into an
 * index through a shared static indexer and switches on it. The three money tags go through
 * getWishlist, which loads each item's product, prices it with a lazily created ProductVariator
 * and formats the sum with the client's currency format. Items whose product no longer loads are
 * removed from the wishlist during that pricing pass, so a cost tag can change the wishlist it
 * reads.
 */
package jalnotia.workspace.visual.domain.element;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.orders.NonPositiveBasketQuantityException;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductVariator;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.templatewae.TemplateWAESettings;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.workspace.customer.domain.Wishlist;
import jalnotia.workspace.customer.domain.WishlistItem;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class WishlistValueSource implements ValueSource {
	
	private static Logger logger = Logger.getLogger(WishlistValueSource.class);
	
	/**
	 * The TAG_ constants below are the positions of these names, so inserting or reordering a name
	 * means renumbering them.
	 */
	private static final String[] WISHLIST_TAGS = {
		"wishlist_items_total", //0
		"wishlist_items_cost", //1
		"wishlist_removeall", //2
		"wishlist_addall_basket", //3
		"wishlist_order", //4
		"wishlist_currency_primary_label", //5
		"wishlist_currency_secondary_label", //6
		"wishlist_items_cost_no_vat", //7
		"wishlist_items_vat_cost", //8
		"wishlist_items_weight", //9
	};
	
	private static final int TAG_WISHLIST_ITEMS_TOTAL = 0;
	private static final int TAG_WISHLIST_ITEMS_COST = 1;
	private static final int TAG_WISHLIST_REMOVEALL = 2;
	private static final int TAG_WISHLIST_ADDALL_BASKET = 3;
	private static final int TAG_WISHLIST_ORDER = 4;
	private static final int TAG_WISHLIST_CURRENCY_PRIMARY_LABEL = 5;
	private static final int TAG_WISHLIST_CURRENCY_SECONDARY_LABEL = 6;
	private static final int TAG_WISHLIST_ITEMS_COST_NO_VAT = 7;
	private static final int TAG_WISHLIST_ITEMS_VAT_COST = 8;
	private static final int TAG_WISHLIST_TOTAL_WEIGHT = 9;
	
	private static final String[][] SYNONYMS = {
	};

	/**
	 * Built once and shared by all instances, because the tag table is static.
	 */
	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(WISHLIST_TAGS, SYNONYMS);
	
	private Wishlist wishlist;
	private ClientInfo info;
	private TemplateWAESettings settings;
	/**
	 * Created on first use by getProductVariator, then reused by every later cost and weight
	 * lookup on this instance.
	 */
	private ProductVariator lazyLoadedVariator;
	/**
	 * Used only for the currency labels; amounts are formatted with info.getCurrencyFormat()
	 * instead.
	 */
	private CurrencyFormat cFormat;
	
	public WishlistValueSource(Wishlist wishlist, ClientInfo info, TemplateWAESettings settings, CurrencyFormat currencyFormat) {
		this.wishlist = wishlist;
		this.info = info;
		this.settings = settings;
		this.lazyLoadedVariator = null;
		this.cFormat = currencyFormat;
	}
	
	private ProductVariator getProductVariator() {
		if (lazyLoadedVariator == null)
			lazyLoadedVariator = new ProductVariator(info);
		return lazyLoadedVariator;
	}

	/**
	 * Sums one money figure over the visible products, chosen by Tag: cost with VAT, cost without
	 * VAT, or the VAT part alone, each unit price times quantity. Example, one item of quantity 3
	 * priced 12.5 with VAT and 10 without: cost 37.5, no-VAT cost 30, VAT 7.5. Any other Tag
	 * returns null once a visible product builds its Basket. A null or empty wishlist gives a
	 * formatted zero.
	 */
	public String getWishlist(int Tag) {
		if (wishlist != null && wishlist.hasWishlistItems()) {
			double totalPrice = 0;
			List<WishlistItem> invalidItems = new LinkedList<WishlistItem>();
			ProductVariator variator = getProductVariator();
			// Hands the variator the wishlist's visible products before any price lookup in the
			// loop below.
			variator.initProducts(wishlist.getWishListVisibleProducts(info.getPersister().getProductSession()));
			Iterator<WishlistItem> iter = wishlist.iterator();
			while (iter.hasNext()) {
				double price = 0;
				WishlistItem item = iter.next();
				Product product = info.getPersister().getProductSession().loadProductByItemCode(item.getProductItemCode());
				// A product that no longer loads by item code is collected for removal instead of
				// being priced.
				if (product == null) {
					invalidItems.add(item);
				} else if (product.isVisible()) {
					try {
						// Builds a Basket from the item's selected choices and quantity, and the
						// variator prices against it.
						Basket basket = new Basket(product, variator, item.getSelectedChoices().toArray(new String[0]), item.getQuantity(), info.getSessionID(), info.getTheme());
						switch (Tag) {
							case TAG_WISHLIST_ITEMS_COST:
								price = variator.getPriceWithVat(product, basket);
								price = price * item.getQuantity();
								totalPrice += price;
								break;
							case TAG_WISHLIST_ITEMS_COST_NO_VAT:
								price = variator.getPriceWithoutVat(product, basket);
								price = price * item.getQuantity();
								totalPrice += price;
								break;
							case TAG_WISHLIST_ITEMS_VAT_COST:
								price = variator.getPriceWithVat(product, basket)-variator.getPriceWithoutVat(product, basket);
								price = price * item.getQuantity();
								totalPrice += price;
								break;
							default:
								return null;
						}
					} catch (NonPositiveBasketQuantityException e) {
						logger.error("Setting basket variables threw exception", e);
					}
				}
				// else skip invisible product
			}
			
			// Removal waits until after the loop, so the wishlist is not changed while its
			// iterator is in use.
			if (!invalidItems.isEmpty()) {
				// Remove invalid items from wishlist
				Iterator<WishlistItem> iter2 = invalidItems.iterator();
				while (iter2.hasNext()) {
					WishlistItem item = iter2.next();
					wishlist.removeItem(item);
				}
			}
			return info.getCurrencyFormat().format(CurrencyFormat.SIDE_CLIENT, totalPrice);
		} else
			return info.getCurrencyFormat().format(CurrencyFormat.SIDE_CLIENT, 0.0);
	}
	
	/**
	 * Resolves the name to an index and fills returnValue from the matching case. An index that
	 * matches no case leaves it null.
	 */
	public String getValue(String variable) throws Exception {
		String returnValue = null;

		switch (indexer.getTagIndex(variable)) {
			// Counts units, not lines: two visible items with quantities 2 and 3 give "5". Items
			// with a missing product are skipped here but not removed.
			case TAG_WISHLIST_ITEMS_TOTAL:
				if (wishlist != null && wishlist.hasWishlistItems()) {
					int totalItems = 0;
					Iterator<WishlistItem> iter = wishlist.iterator();
					while (iter.hasNext()) {
						WishlistItem item = iter.next();
						Product product = info.getPersister().getProductSession().loadProductByItemCode(item.getProductItemCode());
						if (product != null && product.isVisible())
							totalItems += item.getQuantity();
					}
					returnValue = String.valueOf(totalItems);
				} else {
					returnValue = "0";
				}
			break;

			case TAG_WISHLIST_ITEMS_COST:
				returnValue = getWishlist(TAG_WISHLIST_ITEMS_COST);
			break;
			case TAG_WISHLIST_ITEMS_COST_NO_VAT:
				returnValue = getWishlist(TAG_WISHLIST_ITEMS_COST_NO_VAT);
			break;
			case TAG_WISHLIST_ITEMS_VAT_COST:
				returnValue = getWishlist(TAG_WISHLIST_ITEMS_VAT_COST);
			break;
			
			// Each button tag emits a submit input whose value is the label from settings. With no
			// settings it yields an empty string.
			case TAG_WISHLIST_REMOVEALL:
				if (settings != null) {
					returnValue = new StringBuilder()
					.append("<input value=\"")
					.append(settings.getDeleteAllButton())
					.append("\" class=\"")
					.append("WishlistClear")
					.append("\" name=\"clear\" type=\"submit\" >")
					.toString();
				} else {
					returnValue = "";
				}
			break;
			
			case TAG_WISHLIST_ADDALL_BASKET:
				if (settings != null) {
					returnValue = new StringBuilder()
					.append("<input value=\"")
					.append(settings.getAddAllButton())
					.append("\" class=\"")
					.append("WishlistAddBasket")
					.append("\" name=\"addall\" type=\"submit\" >")
					.toString();
				} else {
					returnValue = "";
				}
			break;
			
			case TAG_WISHLIST_ORDER:
				if (settings != null) {
					returnValue = new StringBuilder()
					.append("<input value=\"")
					.append(settings.getOrderButton())
					.append("\" class=\"")
					.append("WishlistOrder")
					.append("\" name=\"order\" type=\"submit\" >")
					.toString();
				} else {
					returnValue = "";
				}
			break;

			case TAG_WISHLIST_CURRENCY_PRIMARY_LABEL:
				returnValue = cFormat.getLabel(CurrencyFormat.CURRENCY_PRIMARY);
			break;
			
			case TAG_WISHLIST_CURRENCY_SECONDARY_LABEL:
				returnValue = cFormat.getLabel(CurrencyFormat.CURRENCY_SECONDARY);
			break;
			
			// Adds weight times quantity for each visible, loadable product, e.g. 0.5×4 + 1.5×2
			// gives "5.0". The sum goes through String.valueOf, with no currency or unit
			// formatting.
			case TAG_WISHLIST_TOTAL_WEIGHT:
				if (wishlist != null && wishlist.hasWishlistItems()) {
					double totalItems = 0;
					Iterator<WishlistItem> iter = wishlist.iterator();
					while (iter.hasNext()) {
						double weight = 0;
						WishlistItem item = iter.next();
						Product product = info.getPersister().getProductSession().loadProductByItemCode(item.getProductItemCode());
						if (product != null && product.isVisible()) {
							ProductVariator variator = getProductVariator();
							weight = variator.getWeight(product);
							weight = weight * item.getQuantity();
							totalItems += weight;
						}
					}
					returnValue = String.valueOf(totalItems);
				}
				else {
					returnValue = "0";
				}
			break;
		}
		
		return returnValue;
	}
}
