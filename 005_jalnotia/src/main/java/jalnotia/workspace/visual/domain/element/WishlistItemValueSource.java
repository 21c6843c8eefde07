/*
 * Supplies the values for wishlistitem_* template variables of a single wishlist item. The
 * constructor builds a Basket from the product, a ProductVariator, the item's selected choices and
 * quantity, the session and the theme. getValue maps each tag name through a shared
 * ValueSourceIndexer to a case that reads the basket, the variator or the settings. Prices are
 * formatted with the currency format and weights with the default NumberFormat. The quantity field
 * and the remove, update and add buttons are emitted as HTML inputs whose names carry the item id.
 */
package jalnotia.workspace.visual.domain.element;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import jalnotia.orders.Basket;
import jalnotia.orders.NonPositiveBasketQuantityException;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductVariator;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.templatewae.TemplateWAESettings;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.workspace.customer.domain.WishlistItem;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class WishlistItemValueSource implements ValueSource {
  /**
   * Tag names in index order; each TAG_ constant below must equal its name's position here,
   * because getValue switches on the position the indexer returns. A new tag needs an entry
   * appended here plus a matching constant and case.
   */
  private static final String[] WISHLISTITEM_TAGS = { "wishlistitem_quantity", "wishlistitem_quantity_field", "wishlistitem_product_name",
      "wishlistitem_product_itemcode", "wishlistitem_product_price", "wishlistitem_product_pricetotal",
      "wishlistitem_options", "wishlistitem_remove", "wishlistitem_update", "wishlistitem_add_basket",
      "wishlistitem_price_no_vat", "wishlistitem_total", "wishlistitem_total_no_vat", "wishlistitem_vat",
      "wishlistitem_open_field1", "wishlistitem_open_field2", "wishlistitem_open_field3", "wishlistitem_open_field4",
      "wishlistitem_open_field5", "wishlistitem_vat_cost", "wishlistitem_total_vat_cost", "wishlistitem_weight",
      "wishlistitem_total_weight" };

  private static final int TAG_WISHLISTITEM_QUANTITY = 0;

  private static final int TAG_WISHLISTITEM_QUANTITY_FIELD = 1;

  private static final int TAG_WISHLISTITEM_PRODUCT_NAME = 2;

  private static final int TAG_WISHLISTITEM_PRODUCT_ITEMCODE = 3;

  private static final int TAG_WISHLISTITEM_PRODUCT_PRICE = 4;

  private static final int TAG_WISHLISTITEM_PRODUCT_PRICETOTAL = 5;

  private static final int TAG_WISHLISTITEM_OPTIONS = 6;

  private static final int TAG_WISHLISTITEM_REMOVE = 7;

  private static final int TAG_WISHLISTITEM_UPDATE = 8;

  private static final int TAG_WISHLISTITEM_ADD_BASKET = 9;

  private static final int TAG_WISHLISTITEM_PRICE_NO_VAT = 10;

  private static final int TAG_WISHLISTITEM_TOTAL = 11;

  private static final int TAG_WISHLISTITEM_TOTAL_NO_VAT = 12;

  private static final int TAG_WISHLISTITEM_VAT = 13;

  private static final int TAG_WISHLISTITEM_OPEN_FIELD1 = 14;

  private static final int TAG_WISHLISTITEM_OPEN_FIELD2 = 15;

  private static final int TAG_WISHLISTITEM_OPEN_FIELD3 = 16;

  private static final int TAG_WISHLISTITEM_OPEN_FIELD4 = 17;

  private static final int TAG_WISHLISTITEM_OPEN_FIELD5 = 18;

  private static final int TAG_WISHLISTITEM_VAT_COST = 19;

  private static final int TAG_WISHLISTITEM_TOTAL_VAT_COST = 20;

  private static final int TAG_WISHLISTITEM_WEIGHT = 21;

  private static final int TAG_WISHLISTITEM_TOTAL_WEIGHT = 22;

  /**
   * No synonyms are registered, so only the exact names above are matched.
   */
  private static final String[][] SYNONYMS = new String[0][0];

  /**
   * Built once and shared by all instances, since the tag list never changes.
   */
  private static final ValueSourceIndexer indexer = new ValueSourceIndexer(WISHLISTITEM_TAGS, SYNONYMS);

  private WishlistItem wishlistItem;

  private ClientInfo info;

  private ProductVariator variator;

  private TemplateWAESettings settings;

  private Product product;

  /**
   * Built in the constructor from the item and product; most tags read their quantity, names,
   * options, prices and weights from it.
   */
  private Basket basket;

  private CurrencyFormat cFormat;

  /**
   * The constructor reads the item's selected choices and quantity at once, so a null wishlistItem
   * fails here with a NullPointerException.
   */
  public WishlistItemValueSource(WishlistItem wishlistItem, Product product, ClientInfo info, TemplateWAESettings settings,
                                 CurrencyFormat cFormat) {
    setWishlistItem(wishlistItem);
    this.info = info;
    this.variator = new ProductVariator(info);
    this.settings = settings;
    this.product = product;
    this.cFormat = cFormat;
    try {
      // The Basket receives the choices as an array, the item quantity, the session id and the
      // theme converted with Integer.valueOf.
      this.basket = new Basket(this.product, this.variator, this.wishlistItem.getSelectedChoices().toArray(new String[0]),
          this.wishlistItem.getQuantity(), info.getSessionID(), Integer.valueOf(info.getTheme()));
    } catch (NonPositiveBasketQuantityException nbqe) {
      // The quantity exception from Basket is rethrown unchecked, so construction fails rather
      // than yielding a source without a basket.
      throw new RuntimeException("Negative quantity in WishlistItem", nbqe);
    }
  }

  private void setWishlistItem(WishlistItem item) {
    this.wishlistItem = item;
  }

  /**
   * Resolves one variable name to its text, computing it again from the basket and settings on
   * every call.
   */
  @SuppressWarnings("incomplete-switch")
public String getValue(String variable) throws Exception {
    double price, priceTotal;

    if (this.wishlistItem == null) {
      throw new IllegalArgumentException("WishlistItem not set");
    }
    // Any index without a case falls through to the null return at the end.
    switch (indexer.getTagIndex(variable)) {
    case TAG_WISHLISTITEM_QUANTITY:
      return String.valueOf(this.basket.getQuantity());
    case TAG_WISHLISTITEM_QUANTITY_FIELD:
      // Text input sized by the settings, prefilled with the basket quantity and named
      // quantity.<item id>. For size 3, quantity 2 and id 15 it yields <input size="3" value="2"
      // name="quantity.15" type="text" >.
      return new StringBuilder().append("<input size=\"").append(this.settings.getQuantityFieldSize()).append("\"").append(" value=\"").append(this.basket.getQuantity()).append("\"").append(" name=\"").append("quantity").append(".").append(this.wishlistItem.getId()).append("\"").append(" type=\"").append("text")
          .append("\" >").toString();
    case TAG_WISHLISTITEM_PRODUCT_NAME:
      return this.basket.getProductName();
    case TAG_WISHLISTITEM_PRODUCT_ITEMCODE:
      return this.basket.getItemCode();
    case TAG_WISHLISTITEM_PRODUCT_PRICE:
      // The unit price including VAT comes from the variator for this product and basket and is
      // formatted with info's currency format rather than cFormat.
      price = this.variator.getPriceWithVat(this.product, this.basket);
      return this.info.getCurrencyFormat().format(CurrencyFormat.SIDE_CLIENT, price);
    case TAG_WISHLISTITEM_PRODUCT_PRICETOTAL:
      // Unit price with VAT times the basket quantity, so a price of 12.50 with quantity 3 gives
      // 37.50 before formatting.
      priceTotal = this.variator.getPriceWithVat(this.product, this.basket);
      priceTotal *= this.basket.getQuantity();
      return this.info.getCurrencyFormat().format(CurrencyFormat.SIDE_CLIENT, priceTotal);
    case TAG_WISHLISTITEM_OPTIONS:
      // Joins the basket options with ", ", so ["Red", "Large"] gives "Red, Large"; a null or
      // empty list gives an empty string.
      String allOptions = "";
      List<String> options = this.basket.getOptions();
      if (options != null) {
        for (Iterator iterator = options.iterator(); iterator.hasNext();) {
          if (!allOptions.equals("")) {
            allOptions = new StringBuilder(allOptions).append(", ").toString();
          }
          allOptions = new StringBuilder(allOptions).append((String) iterator.next()).toString();
        }

      }
      return allOptions;
    case TAG_WISHLISTITEM_REMOVE:
      // Submit button labelled from the settings, with class WishlistItemDelete and name
      // delete.<item id>, so the posted field name carries the item id.
      return new StringBuilder().append("<input value=\"").append(this.settings.getDeleteItemButton()).append("\" ").append("class=\"").append("WishlistItemDelete").append("\" ").append("name=\"").append("delete").append(".")
          .append(this.wishlistItem.getId()).append("\" ").append("type=\"").append("submit").append("\" />").toString();
    case TAG_WISHLISTITEM_UPDATE:
      // Same shape as the remove button, but with the update label, class WishlistItemUpdate and
      // name update.<item id>.
      return new StringBuilder().append("<input value=\"").append(this.settings.getUpdateItemButton()).append("\" ").append("class=\"").append("WishlistItemUpdate").append("\" ").append("name=\"").append("update").append(".")
          .append(this.wishlistItem.getId()).append("\" ").append("type=\"").append("submit").append("\" />").toString();
    case TAG_WISHLISTITEM_ADD_BASKET:
      // Same shape again, with the add label, class WishlistItemAddBasket and name add.<item id>.
      return new StringBuilder().append("<input value=\"").append(this.settings.getAddItemButton()).append("\" ").append("class=\"").append("WishlistItemAddBasket").append("\" ").append("name=\"").append("add").append(".")
          .append(this.wishlistItem.getId()).append("\" ").append("type=\"").append("submit").append("\" />").toString();
    case TAG_WISHLISTITEM_PRICE_NO_VAT:
      // The price and total tags read figures the basket has already computed and format them with
      // cFormat.
      return this.cFormat.format(CurrencyFormat.SIDE_CLIENT, this.basket.getPriceWithoutVat());
    case TAG_WISHLISTITEM_TOTAL:
      return this.cFormat.format(CurrencyFormat.SIDE_CLIENT, this.basket.getTotal());
    case TAG_WISHLISTITEM_TOTAL_NO_VAT:
      return this.cFormat.format(CurrencyFormat.SIDE_CLIENT, this.basket.getTotalWithoutVat());
    case TAG_WISHLISTITEM_VAT:
      // The VAT value is converted with String.valueOf, without currency formatting.
      return String.valueOf(this.basket.getVat());
    case TAG_WISHLISTITEM_OPEN_FIELD1:
      // The open fields are passed through from the basket unchanged.
      return this.basket.getOpenField1();
    case TAG_WISHLISTITEM_OPEN_FIELD2:
      return this.basket.getOpenField2();
    case TAG_WISHLISTITEM_OPEN_FIELD3:
      return this.basket.getOpenField3();
    case TAG_WISHLISTITEM_OPEN_FIELD4:
      return this.basket.getOpenField4();
    case TAG_WISHLISTITEM_OPEN_FIELD5:
      return this.basket.getOpenField5();
    case TAG_WISHLISTITEM_VAT_COST:
      return this.cFormat.format(CurrencyFormat.SIDE_CLIENT, this.basket.getPriceVatSum());
    case TAG_WISHLISTITEM_TOTAL_VAT_COST:
      return this.cFormat.format(CurrencyFormat.SIDE_CLIENT, this.basket.getTotalVatSum());
    case TAG_WISHLISTITEM_WEIGHT:
      // Weights use NumberFormat.getInstance(), so grouping and decimal separators follow the JVM
      // default locale, not the currency format.
      return NumberFormat.getInstance().format(this.basket.getWeight());
    case TAG_WISHLISTITEM_TOTAL_WEIGHT:
      return NumberFormat.getInstance().format(this.basket.getTotalweight());
    }
    // Returned for any tag index that no case handles, including names the indexer does not know.
    return null;
  }

}
