package jalnotia.orders;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductVariator;

/**
 * Stores one order row. A row contains information about the:
 * <ul>
 * <li>ordered product id [product_id],
 * <li>quantity [quantity] and
 * <li>option numbers [options].
 * </ul>
 * The order row also has a reference to the order which the row belongs to.
 */
public class Basket implements Cloneable {

    /**
     * Property key name
     */
    public static final String TAG_BASKET_ITEM_CODE = "item_code";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_PRODUCT_ID = "product_id";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_PRODUCT_NAME = "product_name";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_QUANTITY = "quantity";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_VAT = "vatCategoryId";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_PRICE = "price";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_WEIGHT = "weight";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_PRICE_WITHOUT_VAT = "price_without_vat";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_TOTAL = "total";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_TOTAL_WITHOUT_VAT = "total_without_vat";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_OPTIONS = "options";
    public static final String TAG_BASKET_ITEM_VAT_COST = "item_vat_cost";
    /**
     * Property key name
     */
    public static final String TAG_BASKET_TOTAL_WEIGHT = "total_weight";
    /**
     * The session id.
     */
    private String sessionId;
    /**
     * The order which the row belongs to.
     */
    private Order parent;
    /**
     * The basket id.
     */
    private Long id;
    /**
     * Item code of the ordered product (or sub-product).
     */
    private String itemCode;
    /**
     * Ordered product id.
     */
    private Long productId;
    /**
     * The product name as text.
     */
    private String productName;
    /**
     * The product group id.
     */
    private Long groupId;
    /**
     * Product quantity.
     */
    private int quantity;
    /**
     * The price (per unit) including VAT.
     */
    private double price;
    /**
     * The weight (per unit)
     */
    private double weight;

    /**
     * Weight times quantity. Only setWeight refreshes it, so a quantity change reaches it through
     * a later setWeight, as recomputeProperties does.
     */
    private double totalweight;
    /**
     * The product VAT rate in percent.
     */
    private double vat;
    /**
     * The total sum including VAT.
     */
    private double total;
    /**
     * Describes a list of option numbers.
     */
    private List<String> options;

    private Date created;

    private String customerId;

    private Integer theme;

    private String openField1;

    private String openField2;

    private String openField3;

    private String openField4;

    private String openField5;

    public static final int ALL = 0;
    public static final int UNORDERED = 1;

    /**
     * Creates an empty Basket with a quantity of one.
     */
    public Basket() {
        // Price, VAT and weight stay zero, so a row built this way has a zero total until setPrice
        // is called.
        quantity = 1;
    }

    /**
     * Builds a checked row. productId is stored before the two check calls because, with
     * assertions on, both compare it with the product. Options are set before the quantity so the
     * variator sees them when the quantity check recomputes item code and price.
     */
    public Basket(Product product, ProductVariator variator,
            String[] optionsArray, int quantity, String sessionId,
            Integer theme) throws NonPositiveBasketQuantityException {
        this.sessionId = sessionId;
        this.theme = theme;
        productId = product.getId();
        productName = product.getName();
        vat = product.getVat();

        // These start empty here, while the no-argument constructor leaves them null.
        openField1 = "";
        openField2 = "";
        openField3 = "";
        openField4 = "";
        openField5 = "";

        setOptionsWithCheck(optionsArray, product, variator);
        setQuantityWithCheck(quantity, product, variator);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow, so the options list gets its own copy below. Other references,
        // such as parent, stay shared.
        Basket copy = (Basket) super.clone();

        // The copy always has a non-null list, even when this row's options are null.
        copy.options = new LinkedList<String>();
        if (options != null) {
            copy.options.addAll(options);
        }

        return copy;
    }

    public Basket unorderedClone() {
        try {
            // Cannot fail, since Basket implements Cloneable.
            Basket copy = (Basket) clone();
            // Clearing id and parent leaves a row with no identity and no order, ready to be
            // attached elsewhere.
            copy.id = null;
            copy.parent = null;

            return copy;

        } catch (CloneNotSupportedException cnse) {
            throw new RuntimeException("Looks like I was wrong after all", cnse);
        }
    }

    /**
     * Returns the id value of the basket.
     *
     * @return basket id
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the id value of the basket.
     *
     * @param id basket id
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setParent(Order order) {
        this.parent = order;
    }

    /**
     * Returns the parent order.
     *
     * @return the order
     */
    public Order getParent() {
        return parent;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * Returns the item code value of the basket.
     *
     * @return the item code
     */
    public String getItemCode() {
        return itemCode;
    }

    /**
     * Sets the item code value of the basket.
     *
     * @param itemCode value to be set.
     */
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    /**
     * Returns the ordered product id.
     *
     * @return The ordered product id
     */
    public Long getProductId() {
        return productId;
    }

    /**
     * Sets the ordered product id.
     *
     * @param productId The ordered product id to set
     */
    public void setProductId(Long productId) {
        this.productId = productId;
    }

    /**
     * Returns the list of option numbers.
     *
     * @return The list of option numbers
     */
    public List<String> getOptions() {
        // The list is created on first use and kept, so callers may add to the returned list.
        if (options == null) {
            options = new LinkedList<String>();
        }
        return options;
    }

    /**
     * Sets the option numbers for this order row.
     *
     * @param options The option numbers to set
     */
    public void setOptions(List<String> options) {
        // Stores the given list itself, so later changes by the caller show up here. Price and
        // item code are not recomputed.
        this.options = options;
    }

    public void setOptionsWithCheck(String[] optionsArray,
            Product product, ProductVariator variator) {
        List<String> newOptions = new LinkedList<String>();
        if (optionsArray != null) {
            for (int i = 0; i < optionsArray.length; ++i) {
                newOptions.add(optionsArray[i]);
            }
        }

        setOptionsWithCheck(newOptions, product, variator);
    }

    public void setOptionsWithCheck(List<String> options, Product product,
            ProductVariator variator) {
        // With assertions on, this throws NullPointerException if productId is still null.
        assert this.getProductId().equals(product.getId());
        setOptions(options);
        recomputeProperties(product, variator);
    }

    /**
     * Returns the product name.
     * @return the product name
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Sets the product name.
     * @param productName the name of the product
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the ordered product quantity.
     *
     * @return The ordered product quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Sets the ordered product quantity.
     *
     * @param quantity The ordered product quantity
     * @exception NonPositiveBasketQuantityException if the quantity
     * is not positive.
     */
    public void setQuantity(int quantity)
            throws NonPositiveBasketQuantityException {
        // Zero and negatives are refused, and the total follows every accepted change.
        if (quantity <= 0) {
            throw new NonPositiveBasketQuantityException();
        }
        this.quantity = quantity;
        initTotal();
    }

    public void setQuantityWithCheck(int quantity, Product product,
            ProductVariator variator)
            throws NonPositiveBasketQuantityException {
        assert this.getProductId().equals(product.getId());
        // Negatives become zero. If the product allows zero, setQuantity then throws, so only a
        // positive nearest allowed amount yields a row.
        if (quantity < 0) {
            quantity = 0;
        }
        if (!product.isAllowedAmount(quantity)) {
            quantity = product.getNearestAllowedAmount(quantity);
        }
        setQuantity(quantity);
        // Runs after the quantity is stored, since the variator is handed this row and reads its
        // current state.
        recomputeProperties(product, variator);
    }

    public void addQuantityWithCheck(int add, Product product,
            ProductVariator variator)
            throws NonPositiveBasketQuantityException {
        // A negative add lowers the quantity, and the result goes through the same clamping and
        // rounding to an allowed amount.
        setQuantityWithCheck(this.getQuantity() + add, product, variator);
    }

    public void recomputeProperties(Product product,
            ProductVariator variator) {
        assert this.getProductId().equals(product.getId());
        // setPrice refreshes the total and setWeight the total weight, so both follow the product
        // here.
        setItemCode(variator.getItemCode(product, this));
        setPrice(variator.getPriceWithVat(product, this));
        setWeight(variator.getWeight(product));
        setProductId(product.getId());
    }

    /**
     * Returns the price (per unit) including VAT.
     *
     * @return The price including VAT
     */
    public double getPrice() {
        return price;
    }

    /**
     * Sets the price (per unit) including VAT.
     *
     * @param price The price including VAT to set
     */
    public void setPrice(double price) {
        this.price = price;
        initTotal();
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
        initTotalWeight();
    }

    /**
     * Returns the vat.
     *
     * @return The vat
     */
    public double getVat() {
        return vat;
    }

    /**
     * Sets the VAT.
     *
     * @param vat The VAT to set
     */
    public void setVat(double vat) {
        // Only stores the rate; price and total keep their old values.
        this.vat = vat;
    }

    public void setVat(double vat, Product product, ProductVariator variator) {
        // The rate is stored first, since the variator is handed this row together with the new
        // rate.
        setVat(vat);
        setPrice(variator.getPriceWithVat(product, this, vat));
    }

    /**
     * Returns the total sum including VAT.
     *
     * @return The total sum including VAT
     */
    public double getTotal() {
        return total;
    }

    private void initTotal() {
        // For example, price 12.50 and quantity 3 give 37.50.
        setTotal(getPrice() * getQuantity());
    }

    private void initTotalWeight() {
        setTotalweight(getWeight() * getQuantity());
    }

    /**
     * Sets the total sum.
     *
     * @param total The total sum to set
     */
    private void setTotal(double total) {
        this.total = total;
    }

    public double getTotalweight() {
        return totalweight;
    }

    private void setTotalweight(double totalweight) {
        this.totalweight = totalweight;
    }

    /** Returns the vat sum of item using the total value.*/
    public double getTotalVatSum() {
        // Price and total include VAT, so the share is vat/(100+vat): a total of 124 at 24 gives
        // 24. A rate of zero yields zero.
        return total * (vat / (100 + vat));
    }

    /** Returns the vat sum of item using the price value. */
    public double getPriceVatSum() {
        return price * (vat / (100 + vat));
    }

    /** Returns the price without tax. */
    public double getPriceWithoutVat() {
        // For example, 124 at 24 gives 100.
        return price / (1 + vat / 100);
    }

    /** Returns the total without VAT. */
    public double getTotalWithoutVat() {
        return total / (1 + vat / 100);
    }

    /**
     * Returns the session id.
     *
     * @return the session id
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the Theme Id.
     * @return Theme Id
     */
    public Integer getTheme() {
        return theme;
    }

    /**
     * Sets the Theme Id
     * @param theme Theme Id
     */
    public void setTheme(Integer theme) {
        this.theme = theme;
    }

    public String getOpenField1() {
        return openField1;
    }

    public void setOpenField1(String openField1) {
        this.openField1 = openField1;
    }

    public String getOpenField2() {
        return openField2;
    }

    public void setOpenField2(String openField2) {
        this.openField2 = openField2;
    }

    public String getOpenField3() {
        return openField3;
    }

    public void setOpenField3(String openField3) {
        this.openField3 = openField3;
    }

    public String getOpenField4() {
        return openField4;
    }

    public void setOpenField4(String openField4) {
        this.openField4 = openField4;
    }

    public String getOpenField5() {
        return openField5;
    }

    public void setOpenField5(String openField5) {
        this.openField5 = openField5;
    }
}
