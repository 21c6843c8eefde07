/*
 * Turns template tags into display text for one product at a time. The text can be a plain field
 * value, a price passed through the currency format, or an HTML fragment such as an image, a file
 * link, a quantity field, an option drop-down or an add button. A caller builds an instance, sets
 * a product or variation with setProduct, may set a group with setCurrentGroup, and then calls
 * getValue once per tag. A shared static indexer maps each tag name or synonym to an integer, and
 * getValue switches on that integer. Tags with no case go to the group value source when one
 * exists.
 */
package jalnotia.products.domain;

import java.text.NumberFormat;

import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.log4j.Logger;

import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.ProductListPrinter;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.util.Utils;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.system.domain.CurrencyFormat;

/**
 * Each instance holds state. getValue answers for whichever variation was set last and returns
 * null for every tag until one is set. Button URLs and the quantity field width are per-instance
 * settings that the quantity, add and wishlist tags read each time they render.
 */
public class ProductValueSource implements ElementData, ValueSource, ClientCSSTags {

    /**
     * Its only use is the warning for an unknown property name in a label tag.
     */
    private static Logger logger = Logger.getLogger(ProductValueSource.class);
    /* Product tags */
    private static final String[] PRODUCT_TAGS = {
            "product_itemcode", "product_name", "product_price", "product_vat",
            "product_price_with_vat", "product_price_no_vat",
            "product_unit_price", "product_unit_type", "product_min_amount", "product_max_amount",
            "product_supplier_id", "product_supplier_name", "product_supplier_itemcode",
            "product_manufacturer_id", "product_manufacturer_name", "product_manufacturer_itemcode", "product_instock",
            "product_title1", "product_title2", "product_title3", "product_title4",
            "product_slogan1", "product_slogan2", "product_slogan3", "product_slogan4",
            "product_text_info1", "product_text_info2", "product_text_info3", "product_text_info4",
            "product_picture1", "product_picture2", "product_picture3", "product_picture4", "product_picture5",
            "product_file1", "product_file2", "product_file3", "product_file4", "product_file5",
            "product_price1", "product_price2", "product_price3", "product_price4", "product_price5",
            "product_price6", "product_price7", "product_price8", "product_price9", "product_price10",
            "product_open_field1", "product_open_field2", "product_open_field3", "product_open_field4", "product_open_field5",
            "product_open_field6", "product_open_field7", "product_open_field8", "product_open_field9", "product_open_field10",
            "product_open_field11", "product_open_field12", "product_open_field13", "product_open_field14", "product_open_field15",
            "product_open_field16", "product_open_field17", "product_open_field18", "product_open_field19", "product_open_field20",
            "product_quantity_field", "product_options", "product_add_action",
            "product_inventory_name", "product_inventory_section", "product_inventory_shelf", "product_inventory_alarm_limit", "product_inventory_alarm_text",
            "product_packet_size", "product_packet_type", "product_amount_factor",
            "product_picture1_url", "product_picture2_url", "product_picture3_url", "product_picture4_url", "product_picture5_url",
            "product_file1_url", "product_file2_url", "product_file3_url", "product_file4_url", "product_file5_url",
            "product_base_price", "product_purchase_price", "product_profit_rate",
            "product_weight", "product_height", "product_width", "product_depth",
            "product_add_wishlist",
            "product_type_name", "product_type_code"
    };

    /**
     * Each VAR_ constant is its tag's position in PRODUCT_TAGS. The chain of +1 steps means this
     * list must follow the array's order exactly. For example, VAR_PRICE is 2, which is
     * "product_price". The last constant, VAR_PRODUCT_TYPE_CODE, is 99, the last index of the
     * 100-entry array. Inserting a tag in the array without a constant at the same place shifts
     * every later tag onto the wrong case in getValue.
     */
    private static final int VAR_ITEMCODE = 0;
    private static final int VAR_NAME = VAR_ITEMCODE + 1;
    private static final int VAR_PRICE = VAR_NAME + 1;
    private static final int VAR_VAT = VAR_PRICE + 1;
    private static final int VAR_PRICE_WITH_VAT = VAR_VAT + 1;
    private static final int VAR_PRICE_WITHOUT_VAT = VAR_PRICE_WITH_VAT + 1;
    private static final int VAR_UNIT_PRICE = VAR_PRICE_WITHOUT_VAT + 1;
    private static final int VAR_UNIT_TYPE = VAR_UNIT_PRICE + 1;
    private static final int VAR_MIN_AMOUNT = VAR_UNIT_TYPE + 1;
    private static final int VAR_MAX_AMOUNT = VAR_MIN_AMOUNT + 1;
    private static final int VAR_SUPPLIER_ID = VAR_MAX_AMOUNT + 1;
    private static final int VAR_SUPPLIER_NAME = VAR_SUPPLIER_ID + 1;
    private static final int VAR_SUPPLIER_ITEMCODE = VAR_SUPPLIER_NAME + 1;
    private static final int VAR_MANUFACTURER_ID = VAR_SUPPLIER_ITEMCODE + 1;
    private static final int VAR_MANUFACTURER_NAME = VAR_MANUFACTURER_ID + 1;
    private static final int VAR_MANUFACTURER_ITEMCODE = VAR_MANUFACTURER_NAME + 1;
    private static final int VAR_IN_STOCK = VAR_MANUFACTURER_ITEMCODE + 1;
    private static final int VAR_TITLE1 = VAR_IN_STOCK + 1;
    private static final int VAR_TITLE2 = VAR_TITLE1 + 1;
    private static final int VAR_TITLE3 = VAR_TITLE2 + 1;
    private static final int VAR_TITLE4 = VAR_TITLE3 + 1;
    private static final int VAR_SLOGAN1 = VAR_TITLE4 + 1;
    private static final int VAR_SLOGAN2 = VAR_SLOGAN1 + 1;
    private static final int VAR_SLOGAN3 = VAR_SLOGAN2 + 1;
    private static final int VAR_SLOGAN4 = VAR_SLOGAN3 + 1;
    private static final int VAR_TEXTINFO1 = VAR_SLOGAN4 + 1;
    private static final int VAR_TEXTINFO2 = VAR_TEXTINFO1 + 1;
    private static final int VAR_TEXTINFO3 = VAR_TEXTINFO2 + 1;
    private static final int VAR_TEXTINFO4 = VAR_TEXTINFO3 + 1;
    private static final int VAR_PICTURE1 = VAR_TEXTINFO4 + 1;
    private static final int VAR_PICTURE2 = VAR_PICTURE1 + 1;
    private static final int VAR_PICTURE3 = VAR_PICTURE2 + 1;
    private static final int VAR_PICTURE4 = VAR_PICTURE3 + 1;
    private static final int VAR_PICTURE5 = VAR_PICTURE4 + 1;
    private static final int VAR_FILE1 = VAR_PICTURE5 + 1;
    private static final int VAR_FILE2 = VAR_FILE1 + 1;
    private static final int VAR_FILE3 = VAR_FILE2 + 1;
    private static final int VAR_FILE4 = VAR_FILE3 + 1;
    private static final int VAR_FILE5 = VAR_FILE4 + 1;
    /**
     * Group prices start at 39 and run through 48. The open fields that follow run from 49 through
     * 68.
     */
    private static final int VAR_PRICE1 = VAR_FILE5 + 1;
    private static final int VAR_PRICE2 = VAR_PRICE1 + 1;
    private static final int VAR_PRICE3 = VAR_PRICE2 + 1;
    private static final int VAR_PRICE4 = VAR_PRICE3 + 1;
    private static final int VAR_PRICE5 = VAR_PRICE4 + 1;
    private static final int VAR_PRICE6 = VAR_PRICE5 + 1;
    private static final int VAR_PRICE7 = VAR_PRICE6 + 1;
    private static final int VAR_PRICE8 = VAR_PRICE7 + 1;
    private static final int VAR_PRICE9 = VAR_PRICE8 + 1;
    private static final int VAR_PRICE10 = VAR_PRICE9 + 1;
    private static final int VAR_OPEN_FIELD1 = VAR_PRICE10 + 1;
    private static final int VAR_OPEN_FIELD2 = VAR_OPEN_FIELD1 + 1;
    private static final int VAR_OPEN_FIELD3 = VAR_OPEN_FIELD2 + 1;
    private static final int VAR_OPEN_FIELD4 = VAR_OPEN_FIELD3 + 1;
    private static final int VAR_OPEN_FIELD5 = VAR_OPEN_FIELD4 + 1;
    private static final int VAR_OPEN_FIELD6 = VAR_OPEN_FIELD5 + 1;
    private static final int VAR_OPEN_FIELD7 = VAR_OPEN_FIELD6 + 1;
    private static final int VAR_OPEN_FIELD8 = VAR_OPEN_FIELD7 + 1;
    private static final int VAR_OPEN_FIELD9 = VAR_OPEN_FIELD8 + 1;
    private static final int VAR_OPEN_FIELD10 = VAR_OPEN_FIELD9 + 1;
    private static final int VAR_OPEN_FIELD11 = VAR_OPEN_FIELD10 + 1;
    private static final int VAR_OPEN_FIELD12 = VAR_OPEN_FIELD11 + 1;
    private static final int VAR_OPEN_FIELD13 = VAR_OPEN_FIELD12 + 1;
    private static final int VAR_OPEN_FIELD14 = VAR_OPEN_FIELD13 + 1;
    private static final int VAR_OPEN_FIELD15 = VAR_OPEN_FIELD14 + 1;
    private static final int VAR_OPEN_FIELD16 = VAR_OPEN_FIELD15 + 1;
    private static final int VAR_OPEN_FIELD17 = VAR_OPEN_FIELD16 + 1;
    private static final int VAR_OPEN_FIELD18 = VAR_OPEN_FIELD17 + 1;
    private static final int VAR_OPEN_FIELD19 = VAR_OPEN_FIELD18 + 1;
    private static final int VAR_OPEN_FIELD20 = VAR_OPEN_FIELD19 + 1;
    /**
     * The three tags from here (69 to 71) render HTML input elements rather than plain field
     * values.
     */
    private static final int VAR_QUANTITY = VAR_OPEN_FIELD20 + 1;
    private static final int VAR_OPTIONS = VAR_QUANTITY + 1;
    private static final int VAR_ADD = VAR_OPTIONS + 1;
    private static final int VAR_INVENTORY_NAME = VAR_ADD + 1;
    private static final int VAR_INVENTORY_SECTION = VAR_INVENTORY_NAME + 1;
    private static final int VAR_INVENTORY_SHELF = VAR_INVENTORY_SECTION + 1;
    private static final int VAR_INVENTORY_ALARM_LIMIT = VAR_INVENTORY_SHELF + 1;
    private static final int VAR_INVENTORY_ALARM_TEXT = VAR_INVENTORY_ALARM_LIMIT + 1;
    private static final int VAR_PACKET_SIZE = VAR_INVENTORY_ALARM_TEXT + 1;
    private static final int VAR_PACKET_TYPE = VAR_PACKET_SIZE + 1;
    private static final int VAR_AMOUNT_FACTOR = VAR_PACKET_TYPE + 1;
    /**
     * The URL tags (80 to 89) return the bare URL strings. The picture and file tags at 29 to 38
     * wrap the same URLs in markup.
     */
    private static final int VAR_PICTURE1_URL = VAR_AMOUNT_FACTOR + 1;
    private static final int VAR_PICTURE2_URL = VAR_PICTURE1_URL + 1;
    private static final int VAR_PICTURE3_URL = VAR_PICTURE2_URL + 1;
    private static final int VAR_PICTURE4_URL = VAR_PICTURE3_URL + 1;
    private static final int VAR_PICTURE5_URL = VAR_PICTURE4_URL + 1;
    private static final int VAR_FILE1_URL = VAR_PICTURE5_URL + 1;
    private static final int VAR_FILE2_URL = VAR_FILE1_URL + 1;
    private static final int VAR_FILE3_URL = VAR_FILE2_URL + 1;
    private static final int VAR_FILE4_URL = VAR_FILE3_URL + 1;
    private static final int VAR_FILE5_URL = VAR_FILE4_URL + 1;
    private static final int VAR_PRODUCT_BASE_PRICE = VAR_FILE5_URL + 1;
    private static final int VAR_PRODUCT_PURCHASE_PRICE = VAR_PRODUCT_BASE_PRICE + 1;
    private static final int VAR_PRODUCT_PROFIT_RATE = VAR_PRODUCT_PURCHASE_PRICE + 1;
    private static final int VAR_WEIGHT = VAR_PRODUCT_PROFIT_RATE + 1;
    private static final int VAR_HEIGHT = VAR_WEIGHT + 1;
    private static final int VAR_WIDTH = VAR_HEIGHT + 1;
    private static final int VAR_DEPTH = VAR_WIDTH + 1;
    private static final int VAR_ADD_WISHLIST = VAR_DEPTH + 1;
    private static final int VAR_PRODUCT_TYPE_NAME = VAR_ADD_WISHLIST + 1;
    private static final int VAR_PRODUCT_TYPE_CODE = VAR_PRODUCT_TYPE_NAME + 1;
    /**
     * Each row pairs an alternative tag name with the canonical tag it stands for. Both "number"
     * and "itemCode" resolve to "product_itemcode". Several synonyms share a target: "info" and
     * "textInfo1", "stock" and "inStock", "unit" and "unitType", "image1" and "picture1",
     * "reference" and "file1". The inventory, packet, amount factor, base, purchase and profit,
     * wishlist and product type tags have no synonym here and are reached only by their product_
     * names.
     */
    private static final String[][] SYNONYMS = {
            {"number", PRODUCT_TAGS[VAR_ITEMCODE]},
            {"info", PRODUCT_TAGS[VAR_TEXTINFO1]},
            {"description", PRODUCT_TAGS[VAR_TEXTINFO2]},
            {"reference", PRODUCT_TAGS[VAR_FILE1]},
            {"image1", PRODUCT_TAGS[VAR_PICTURE1]},
            {"unit", PRODUCT_TAGS[VAR_UNIT_TYPE]},
            {"stock", PRODUCT_TAGS[VAR_IN_STOCK]},
            {"itemCode", PRODUCT_TAGS[VAR_ITEMCODE]},
            {"name", PRODUCT_TAGS[VAR_NAME]},
            {"price", PRODUCT_TAGS[VAR_PRICE]},
            {"vat", PRODUCT_TAGS[VAR_VAT]},
            {"priceWithVat", PRODUCT_TAGS[VAR_PRICE_WITH_VAT]},
            {"priceWithoutVat", PRODUCT_TAGS[VAR_PRICE_WITHOUT_VAT]},
            {"unitPrice", PRODUCT_TAGS[VAR_UNIT_PRICE]},
            {"unitType", PRODUCT_TAGS[VAR_UNIT_TYPE]},
            {"minAmount", PRODUCT_TAGS[VAR_MIN_AMOUNT]},
            {"maxAmount", PRODUCT_TAGS[VAR_MAX_AMOUNT]},
            {"supplierId", PRODUCT_TAGS[VAR_SUPPLIER_ID]},
            {"supplierName", PRODUCT_TAGS[VAR_SUPPLIER_NAME]},
            {"supplierItemCode", PRODUCT_TAGS[VAR_SUPPLIER_ITEMCODE]},
            {"manufacturerId", PRODUCT_TAGS[VAR_MANUFACTURER_ID]},
            {"manufacturerName", PRODUCT_TAGS[VAR_MANUFACTURER_NAME]},
            {"manufacturerItemCode", PRODUCT_TAGS[VAR_MANUFACTURER_ITEMCODE]},
            {"inStock", PRODUCT_TAGS[VAR_IN_STOCK]},
            {"title1", PRODUCT_TAGS[VAR_TITLE1]},
            {"title2", PRODUCT_TAGS[VAR_TITLE2]},
            {"title3", PRODUCT_TAGS[VAR_TITLE3]},
            {"title4", PRODUCT_TAGS[VAR_TITLE4]},
            {"slogan1", PRODUCT_TAGS[VAR_SLOGAN1]},
            {"slogan2", PRODUCT_TAGS[VAR_SLOGAN2]},
            {"slogan3", PRODUCT_TAGS[VAR_SLOGAN3]},
            {"slogan4", PRODUCT_TAGS[VAR_SLOGAN4]},
            {"textInfo1", PRODUCT_TAGS[VAR_TEXTINFO1]},
            {"textInfo2", PRODUCT_TAGS[VAR_TEXTINFO2]},
            {"textInfo3", PRODUCT_TAGS[VAR_TEXTINFO3]},
            {"textInfo4", PRODUCT_TAGS[VAR_TEXTINFO4]},
            {"picture1", PRODUCT_TAGS[VAR_PICTURE1]},
            {"picture2", PRODUCT_TAGS[VAR_PICTURE2]},
            {"picture3", PRODUCT_TAGS[VAR_PICTURE3]},
            {"picture4", PRODUCT_TAGS[VAR_PICTURE4]},
            {"picture5", PRODUCT_TAGS[VAR_PICTURE5]},
            {"file1", PRODUCT_TAGS[VAR_FILE1]},
            {"file2", PRODUCT_TAGS[VAR_FILE2]},
            {"file3", PRODUCT_TAGS[VAR_FILE3]},
            {"file4", PRODUCT_TAGS[VAR_FILE4]},
            {"file5", PRODUCT_TAGS[VAR_FILE5]},
            {"price1", PRODUCT_TAGS[VAR_PRICE1]},
            {"price2", PRODUCT_TAGS[VAR_PRICE2]},
            {"price3", PRODUCT_TAGS[VAR_PRICE3]},
            {"price4", PRODUCT_TAGS[VAR_PRICE4]},
            {"price5", PRODUCT_TAGS[VAR_PRICE5]},
            {"price6", PRODUCT_TAGS[VAR_PRICE6]},
            {"price7", PRODUCT_TAGS[VAR_PRICE7]},
            {"price8", PRODUCT_TAGS[VAR_PRICE8]},
            {"price9", PRODUCT_TAGS[VAR_PRICE9]},
            {"price10", PRODUCT_TAGS[VAR_PRICE10]},
            {"openField1", PRODUCT_TAGS[VAR_OPEN_FIELD1]},
            {"openField2", PRODUCT_TAGS[VAR_OPEN_FIELD2]},
            {"openField3", PRODUCT_TAGS[VAR_OPEN_FIELD3]},
            {"openField4", PRODUCT_TAGS[VAR_OPEN_FIELD4]},
            {"openField5", PRODUCT_TAGS[VAR_OPEN_FIELD5]},
            {"openField6", PRODUCT_TAGS[VAR_OPEN_FIELD6]},
            {"openField7", PRODUCT_TAGS[VAR_OPEN_FIELD7]},
            {"openField8", PRODUCT_TAGS[VAR_OPEN_FIELD8]},
            {"openField9", PRODUCT_TAGS[VAR_OPEN_FIELD9]},
            {"openField10", PRODUCT_TAGS[VAR_OPEN_FIELD10]},
            {"openField11", PRODUCT_TAGS[VAR_OPEN_FIELD11]},
            {"openField12", PRODUCT_TAGS[VAR_OPEN_FIELD12]},
            {"openField13", PRODUCT_TAGS[VAR_OPEN_FIELD13]},
            {"openField14", PRODUCT_TAGS[VAR_OPEN_FIELD14]},
            {"openField15", PRODUCT_TAGS[VAR_OPEN_FIELD15]},
            {"openField16", PRODUCT_TAGS[VAR_OPEN_FIELD16]},
            {"openField17", PRODUCT_TAGS[VAR_OPEN_FIELD17]},
            {"openField18", PRODUCT_TAGS[VAR_OPEN_FIELD18]},
            {"openField19", PRODUCT_TAGS[VAR_OPEN_FIELD19]},
            {"openField20", PRODUCT_TAGS[VAR_OPEN_FIELD20]},
            {"quantity", PRODUCT_TAGS[VAR_QUANTITY]},
            {"options", PRODUCT_TAGS[VAR_OPTIONS]},
            {"add", PRODUCT_TAGS[VAR_ADD]},
            {"picture1_url", PRODUCT_TAGS[VAR_PICTURE1_URL]},
            {"picture2_url", PRODUCT_TAGS[VAR_PICTURE2_URL]},
            {"picture3_url", PRODUCT_TAGS[VAR_PICTURE3_URL]},
            {"picture4_url", PRODUCT_TAGS[VAR_PICTURE4_URL]},
            {"picture5_url", PRODUCT_TAGS[VAR_PICTURE5_URL]},
            {"file1_url", PRODUCT_TAGS[VAR_FILE1_URL]},
            {"file2_url", PRODUCT_TAGS[VAR_FILE2_URL]},
            {"file3_url", PRODUCT_TAGS[VAR_FILE3_URL]},
            {"file4_url", PRODUCT_TAGS[VAR_FILE4_URL]},
            {"file5_url", PRODUCT_TAGS[VAR_FILE5_URL]},
            {"weight", PRODUCT_TAGS[VAR_WEIGHT]},
            {"height", PRODUCT_TAGS[VAR_HEIGHT]},
            {"width", PRODUCT_TAGS[VAR_WIDTH]},
            {"depth", PRODUCT_TAGS[VAR_DEPTH]}
    };

    /**
     * This is shared by every instance. It must stay below both arrays, because static
     * initializers run in textual order and it is built from their contents.
     */
    private static final ValueSourceIndexer indexer = new ValueSourceIndexer(PRODUCT_TAGS, SYNONYMS);

    /**
     * A tag that starts with this prefix asks for the label of a product property rather than its
     * value. getValue tests for the prefix before any indexer lookup. The rest of the tag is the
     * property name: "product_label_X" asks for property "X".
     */
    private static final String PRODUCT_FIELD_LABEL_PREFIX = "product_label_";

    /* Button images and other settings */
    protected String addButtonUrl;
    /**
     * Null or empty means the wishlist tag yields null instead of a button. Only the five-argument
     * constructor sets it, since there is no setter.
     */
    protected String addWishlistButtonUrl;
    /**
     * This is the width handed to setSize on the quantity input. It stays 0 unless the
     * five-argument constructor or setQuantityFieldSize sets it.
     */
    protected int quantityFieldSize;
    /**
     * Every monetary tag is formatted through this with the client-side flag. getValue uses it
     * without a null check.
     */
    protected CurrencyFormat cFormat;
    /**
     * This is the variation whose product every tag reads. Only the item code is taken from the
     * variation itself; every other value comes from its product.
     */
    protected ProductVariation productVariation;
    /**
     * Computed values come from here rather than straight from the product: prices with and
     * without VAT, base and purchase prices, profit rate and the four dimensions.
     */
    protected ProductVariator pVariator;
    /**
     * Tags that getValue does not handle are passed here. It is null when the instance is built
     * from a customer, and unhandled tags then yield null.
     */
    private GroupValueSource gvs;
    /**
     * This is kept in step with the group given to the group source. getValue itself never reads
     * it.
     */
    protected ProductGroup currentGroup;


    /**
     * Constructor.
     *
     * @param cFormat       currency format for number conversions
     * @param info          Information for client actions
     * @param currentGroup  Group in current product page
     */
    public ProductValueSource(CurrencyFormat cFormat, ClientInfo info, ProductGroup currentGroup) throws Exception
    {
        // The group is stored and also passed to the group source through setNextGroup. Group tags
        // that fall through getValue are then answered for this page's group.
        this.currentGroup = currentGroup;
        this.cFormat = cFormat;
        pVariator = new ProductVariator(info);
        gvs = new GroupValueSource(info);
        if (gvs != null) {
            gvs.setNextGroup(currentGroup);
        }
    }

    /**
     * Constructor.
     *
     * @param cFormat  currency format for number conversions
     * @param info     Information for client actions
     */
    public ProductValueSource(CurrencyFormat cFormat, ClientInfo info) throws Exception
    {
        // Both helpers are built from the client info, with no group attached. Only the
        // five-argument constructor adds button URLs and a field width on top of this.
        this.currentGroup = null;
        this.cFormat = cFormat;
        pVariator = new ProductVariator(info);
        gvs = new GroupValueSource(info);
    }

    /**
     * Constructor.
     * 
     * @param cFormat currency format for number conversions
     * @param customer client customer
     */
    public ProductValueSource(CurrencyFormat cFormat, Customer customer, Persister pers) {
        // This variant needs no client info. The variator is built from the customer, the currency
        // format and the persister, with null as its second argument.
        this.currentGroup = null;
        this.cFormat = cFormat;
        pVariator = new ProductVariator(customer, null, cFormat, pers);
        // With no group source, any tag the switch in getValue does not handle returns null from
        // this instance.
        gvs = null;
    }

    /**
     * Constructor.
     *
     * @param cFormat              currency format for number conversions
     * @param info                 Information for client actions
     * @param addButtonUrl         Image file url for add button
     * @param addWishlistButtonUrl Image file url for add wishlist button
     * @param quantityFieldSize    Size of the quantity input field
     */
    public ProductValueSource(CurrencyFormat cFormat, ClientInfo info, String addButtonUrl, String addWishlistButtonUrl,
                              int quantityFieldSize) throws Exception
    {
        // This delegates to the two-argument constructor for the variator and group source. It
        // then stores the settings that only the quantity, add and wishlist tags read.
        this(cFormat, info);
        this.currentGroup = null;
        this.addButtonUrl = addButtonUrl;
        this.addWishlistButtonUrl = addWishlistButtonUrl;
        this.quantityFieldSize = quantityFieldSize;
    }

    /**
     * Set product.
     *
     * @param product Product to set
     */
    public void setProduct(Product product) {
        // A null product is ignored, so the previously set variation stays and getValue keeps
        // answering for the earlier product. A non-null product is wrapped in a new variation, and
        // the item code then comes from that wrapper.
        if (product != null) {
            this.productVariation = new ProductVariation(product);
        }
    }

    /**
     * Set product variation
     *
     * @param product variation to set
     */
    public void setProduct(ProductVariation product)
    {
        // Unlike the Product overload, this one stores null as given, and getValue then returns
        // null for every tag.
        productVariation = product;
    }

    /**
     * Set the current group.
     *
     * @param currentGroup Group in current product page
     */
    public void setCurrentGroup(ProductGroup currentGroup)
    {
        // The field and the group source are updated together, so group tags reaching the fallback
        // use the new group from the next getValue call on.
        this.currentGroup = currentGroup;
        if (gvs != null) {
            gvs.setNextGroup(currentGroup);
        }
    }

    /**
     * Returns the value for a given key.
     *
     * @param  var String key
     * @return String value for key
     */
    @Override
    public String getValue(String var) throws Exception
    {
        // This default-locale number format is used only by the four dimension tags. Their
        // separators follow the JVM locale, not the currency format.
        NumberFormat nf = NumberFormat.getInstance();

        // With no variation set, label tags and field tags alike yield null.
        if (productVariation == null) {
            return null;
        }

        Product product = productVariation.getProduct();

        // Label tags are answered here and never reach the switch or the group fallback. The
        // prefix is 14 characters, so "product_label_X" becomes property name "X" before the
        // lookup.
        if (var.startsWith(PRODUCT_FIELD_LABEL_PREFIX) ) {
            String propertyName = var.substring(PRODUCT_FIELD_LABEL_PREFIX.length());
            ProductProperty property = ProductProperty.forPropertyName(propertyName);
            // An unrecognised property logs a warning and renders as empty text, not null.
            if (property == null) {
                logger.warn("Unknown product property: " + propertyName);
                return "";
            }
            // The label is defined on the product's type. A product without a type leaves label
            // null, which reaches the fallback below.
            ProductType pType = product.getProductType();
            String label = null;
            if (pType != null) {
                label = pType.getFieldLabel(property);
            }
            if (label != null) {
                return label;
            }
            // If no label is set for the product property, the property name is returned
            return propertyName;
        }

        // This is read once before the switch, and only the two product type tags use it. Both
        // render a missing type as an empty string.
        ProductType pType = product.getProductType();
        // The indexer resolves canonical names and synonyms alike to a VAR_ index. An index with
        // no case leaves the switch and reaches the fallback at the end. Every case returns, so
        // the only shared result is the price pair below.
        switch (indexer.getTagIndex(var))
        {
            case VAR_ITEMCODE:
                return productVariation.getItemCode();
            case VAR_NAME:
                return product.getName();

            // "price" and "price_with_vat" give the same text: the variator's VAT-inclusive price,
            // formatted for the client side. Unit price and the group prices, by contrast, are
            // read from the product directly.
            case VAR_PRICE:
            case VAR_PRICE_WITH_VAT:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, pVariator.getPriceWithVat(product));
            case VAR_VAT:
                // The VAT value is shown as String.valueOf renders it, with a percent sign
                // appended and no currency formatting.
                return String.valueOf(product.getVat()) + "%";
            case VAR_PRICE_WITHOUT_VAT:
                // The variator computes the price without VAT, the counterpart of the two tags
                // above.
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, pVariator.getPriceWithoutVat(product));
            case VAR_UNIT_PRICE:
                // Unit price is read from the product itself, not computed by the variator.
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getUnitPrice());
            case VAR_UNIT_TYPE:
                return product.getUnitType();
            case VAR_MIN_AMOUNT:
                // Minimum and maximum amounts are converted with String.valueOf, so no locale
                // formatting applies to them.
                return String.valueOf(product.getMinAmount());
            case VAR_MAX_AMOUNT:
                return String.valueOf(product.getMaxAmount());
            case VAR_SUPPLIER_ID:
                return product.getSupplierId();
            case VAR_SUPPLIER_NAME:
                return product.getSupplierName();
            case VAR_SUPPLIER_ITEMCODE:
                return product.getSupplierItemCode();
            case VAR_MANUFACTURER_ID:
                return product.getManufacturerId();
            case VAR_MANUFACTURER_NAME:
                return product.getManufacturerName();
            case VAR_MANUFACTURER_ITEMCODE:
                return product.getManufacturerItemCode();
            case VAR_IN_STOCK:
                // A null amount means no stock count is kept. It renders as empty text rather than
                // the word null.
                Integer amount = product.getInventory().getAmount();
                return amount == null ? "" : amount.toString();
            case VAR_TITLE1:
                return product.getTitle1();
            case VAR_TITLE2:
                return product.getTitle2();
            case VAR_TITLE3:
                return product.getTitle3();
            case VAR_TITLE4:
                return product.getTitle4();
            case VAR_SLOGAN1:
                return product.getSlogan1();
            case VAR_SLOGAN2:
                return product.getSlogan2();
            case VAR_SLOGAN3:
                return product.getSlogan3();
            case VAR_SLOGAN4:
                return product.getSlogan4();
            case VAR_TEXTINFO1:
                return product.getTextInfo1();
            case VAR_TEXTINFO2:
                return product.getTextInfo2();
            case VAR_TEXTINFO3:
                return product.getTextInfo3();
            case VAR_TEXTINFO4:
                return product.getTextInfo4();

            // Each picture tag renders an IMG element through getPicture. A null or empty URL
            // makes the tag yield null.
            case VAR_PICTURE1:
                return getPicture(product.getPicture1URL(), product.getCorrectPicture1Alt());
            case VAR_PICTURE2:
                return getPicture(product.getPicture2URL(), product.getCorrectPicture2Alt());
            case VAR_PICTURE3:
                return getPicture(product.getPicture3URL(), product.getCorrectPicture3Alt());
            case VAR_PICTURE4:
                return getPicture(product.getPicture4URL(), product.getCorrectPicture4Alt());
            case VAR_PICTURE5:
                return getPicture(product.getPicture5URL(), product.getCorrectPicture5Alt());
            // Each file tag renders a link through getFile, using the matching link text. A
            // missing URL yields null.
            case VAR_FILE1:
                return getFile(product.getFile1URL(), product.getFile1LinkText());
            case VAR_FILE2:
                return getFile(product.getFile2URL(), product.getFile2LinkText());
            case VAR_FILE3:
                return getFile(product.getFile3URL(), product.getFile3LinkText());
            case VAR_FILE4:
                return getFile(product.getFile4URL(), product.getFile4LinkText());
            case VAR_FILE5:
                return getFile(product.getFile5URL(), product.getFile5LinkText());

            // Value for each group price
            case VAR_PRICE1:
                // Group prices come straight from the product's stored values and pass through the
                // same client-side currency formatting as the other prices.
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice1());
            case VAR_PRICE2:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice2());
            case VAR_PRICE3:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice3());
            case VAR_PRICE4:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice4());
            case VAR_PRICE5:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice5());
            case VAR_PRICE6:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice6());
            case VAR_PRICE7:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice7());
            case VAR_PRICE8:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice8());
            case VAR_PRICE9:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice9());
            case VAR_PRICE10:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, product.getGroupPrice10());

            // Value for each open field
            case VAR_OPEN_FIELD1:
                // Open fields are returned unformatted, exactly as the product stores them.
                return product.getOpenField1();
            case VAR_OPEN_FIELD2:
                return product.getOpenField2();
            case VAR_OPEN_FIELD3:
                return product.getOpenField3();
            case VAR_OPEN_FIELD4:
                return product.getOpenField4();
            case VAR_OPEN_FIELD5:
                return product.getOpenField5();
            case VAR_OPEN_FIELD6:
                return product.getOpenField6();
            case VAR_OPEN_FIELD7:
                return product.getOpenField7();
            case VAR_OPEN_FIELD8:
                return product.getOpenField8();
            case VAR_OPEN_FIELD9:
                return product.getOpenField9();
            case VAR_OPEN_FIELD10:
                return product.getOpenField10();
            case VAR_OPEN_FIELD11:
                return product.getOpenField11();
            case VAR_OPEN_FIELD12:
                return product.getOpenField12();
            case VAR_OPEN_FIELD13:
                return product.getOpenField13();
            case VAR_OPEN_FIELD14:
                return product.getOpenField14();
            case VAR_OPEN_FIELD15:
                return product.getOpenField15();
            case VAR_OPEN_FIELD16:
                return product.getOpenField16();
            case VAR_OPEN_FIELD17:
                return product.getOpenField17();
            case VAR_OPEN_FIELD18:
                return product.getOpenField18();
            case VAR_OPEN_FIELD19:
                return product.getOpenField19();
            case VAR_OPEN_FIELD20:
                return product.getOpenField20();

            // Quantity field
            case VAR_QUANTITY:
                // The field name is "amount" plus the product id, so product 42 gets "amount42"
                // and every product in a list has its own field name. The field is prefilled with
                // the product's default amount and sized from quantityFieldSize.
                Input quantity = new Input
                        ("TEXT", "amount" + product.getId(), product.getDefaultAmount())
                                .setSize(this.quantityFieldSize);
                // This CSS class is what templates style the field with.
                quantity.setClass("ProductAmountField");
                return quantity.toString();

            // Options
            case VAR_OPTIONS:
                // The drop-downs are built by the shared list printer with this instance's
                // currency format and rendered straight to markup.
                ElementContainer dropDowns =
                        ProductListPrinter.getDropDowns(product, true, cFormat);
                return dropDowns.toString();

            // Add-button.
            case VAR_ADD:
                // Without an add button URL, nothing is rendered and the tag yields null. An empty
                // string counts the same as null.
                if (this.addButtonUrl != null &&
                    !this.addButtonUrl.equals(""))
                {

                    // The button is named "add" plus the product id, for example "add42". The
                    // anchor that follows is named by the HTML-escaped item code of the product,
                    // not of the variation.
                    Input addButton = new Input("IMAGE", "add" + product.getId(), "");
                    addButton.setClass("ProductAddButton");
                    addButton.addAttribute("SRC", this.addButtonUrl);
                    return addButton.toString() + " " +
                            "<a name=\"" +
                            Utils.htmlentities(product.getItemCode()) +
                            "\"></a>";
                }
                return null;

            // Inventory
            case VAR_INVENTORY_NAME:
                // The inventory location tags return the product's stored text unchanged.
                return product.getInventory().getInventoryName();
            case VAR_INVENTORY_SECTION:
                return product.getInventory().getSection();
            case VAR_INVENTORY_SHELF:
                return product.getInventory().getShelf();
            case VAR_INVENTORY_ALARM_LIMIT:
                // The limit is converted with String.valueOf. The alarm text tag below compares it
                // with the stock amount.
                return String.valueOf(product.getInventory().getAlarmLimit());
            case VAR_INVENTORY_ALARM_TEXT:
                InventoryStatus is = product.getInventory();
                // The alarm text appears only when a stock amount exists and is strictly below the
                // limit. Amount 3 with limit 5 shows it; amount 5 with limit 5 shows empty text; a
                // null amount always shows empty text.
                if ((is.getAmount() != null) && // inventory applied !
                    (is.getAmount() < is.getAlarmLimit()))
                {
                    return product.getInventory().getAlarmText();
                } else {
                    return "";
                }

            // Packet size and type
            case VAR_PACKET_SIZE:
                // Packet size and amount factor are converted with String.valueOf. Packet type is
                // returned as stored.
                return String.valueOf(product.getPacketSize());
            case VAR_PACKET_TYPE:
                return product.getPacketType();
            case VAR_AMOUNT_FACTOR:
                return String.valueOf(product.getAmountFactor());

            case VAR_PICTURE1_URL:
                // These return the raw URL with no markup, so templates can build their own
                // elements around it.
                return product.getPicture1URL();
            case VAR_PICTURE2_URL:
                return product.getPicture2URL();
            case VAR_PICTURE3_URL:
                return product.getPicture3URL();
            case VAR_PICTURE4_URL:
                return product.getPicture4URL();
            case VAR_PICTURE5_URL:
                return product.getPicture5URL();
            case VAR_FILE1_URL:
                return product.getFile1URL();
            case VAR_FILE2_URL:
                return product.getFile2URL();
            case VAR_FILE3_URL:
                return product.getFile3URL();
            case VAR_FILE4_URL:
                return product.getFile4URL();
            case VAR_FILE5_URL:
                return product.getFile5URL();

            case VAR_PRODUCT_BASE_PRICE:
                // The base price is the variator's VAT-inclusive figure, formatted like the other
                // prices.
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, pVariator.getBasePriceWithVat(product));
            case VAR_PRODUCT_PURCHASE_PRICE:
                // The purchase price is computed by the variator and formatted for the client
                // side.
                return cFormat.format(CurrencyFormat.SIDE_CLIENT, pVariator.getPurchasePrice(product));
            case VAR_PRODUCT_PROFIT_RATE:
                // The profit rate is appended with a percent sign and, unlike the money tags, gets
                // no currency formatting.
                return pVariator.getProfitRate(product) + "%";
            case VAR_WEIGHT:
                // Weight and the three dimensions use the locale number format created at the top
                // of this method.
                return nf.format(pVariator.getWeight(product));
            case VAR_HEIGHT:
                return nf.format(pVariator.getHeight(product));
            case VAR_WIDTH:
                return nf.format(pVariator.getWidth(product));
            case VAR_DEPTH:
                return nf.format(pVariator.getDepth(product));

            // Add to wish list
            case VAR_ADD_WISHLIST:
                // A null or empty wishlist URL yields null. Otherwise the name is "wishlistadd."
                // plus the product id, for example "wishlistadd.42", styled with
                // ProductAddToWishlistButton.
                if (this.addWishlistButtonUrl != null &&
                        !this.addWishlistButtonUrl.equals(""))
                {
                    /* Input tag is built by hand so that the name attribute can contain a dot */
                    return "<input src=\"" + this.addWishlistButtonUrl
                            + "\" value=\"\" class=\"" + "ProductAddToWishlistButton"
                            + "\" name=\"wishlistadd."
                            + product.getId() + "\" type=\"IMAGE\" >";
                } else {
                    return null;
                }

            case VAR_PRODUCT_TYPE_NAME:
                // Both type tags read the type fetched before the switch and render a missing type
                // as empty text.
                return (pType != null) ? pType.getName() : "";
            case VAR_PRODUCT_TYPE_CODE:
                return (pType != null) ? pType.getCode() : "";
        }

        // Tags the switch does not handle are passed to the group source. Without one, which
        // happens only with the customer constructor, they yield null.
        if (gvs != null) {
            return gvs.getValue(var);
        } else {
            return null;
        }
    }

    /**
     * This returns an IMG element for a non-empty URL, adding alt text only when it is non-empty,
     * and null otherwise. It is protected, so subclasses can render pictures the same way.
     */
    protected String getPicture(String pictureUrl, String pictureAlt) {
        if (pictureUrl != null && pictureUrl.length() > 0) {
            IMG image = new IMG(pictureUrl, 0);
            if (pictureAlt != null && pictureAlt.length() > 0) {
                image.setAlt(pictureAlt);
            }
            return image.toString();
        } else {
            return null;
        }
    }

    /**
     * This returns an anchor to the file that opens in a new window (target _blank), with the link
     * text as its content. A null or empty URL yields null.
     */
    private String getFile(String fileUrl, String linkText) {
        if (fileUrl != null && fileUrl.length() > 0) {
            A link = new A().setHref(fileUrl).setTarget("_blank").addElement(linkText);
            return link.toString();
        } else {
            return null;
        }
    }

    /**
     * This returns whatever the constructor or setAddButtonUrl last stored, possibly null.
     */
    public String getAddButtonUrl() {
        return addButtonUrl;
    }

    /**
     * This reports the width the next quantity tag will use, 0 if never set.
     */
    public int getQuantityFieldSize() {
        return quantityFieldSize;
    }

    /**
     * This changes which image later add tags use. Null or an empty string makes them yield null.
     */
    public void setAddButtonUrl(String addButtonUrl) {
        this.addButtonUrl = addButtonUrl;
    }

    /**
     * This takes effect on the next quantity tag that getValue renders.
     */
    public void setQuantityFieldSize(int quantityFieldSize) {
        this.quantityFieldSize = quantityFieldSize;
    }
}
