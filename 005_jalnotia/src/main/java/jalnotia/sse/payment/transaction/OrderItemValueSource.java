package jalnotia.sse.payment.transaction;

import java.text.DecimalFormat;

import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;

/**
 * Allows using product data with the templating system.
 * 
 *
 */
public class OrderItemValueSource implements ValueSource {

    private static final String TAGS[] = {
        "item_code", // value: product code
        "item_name", // value: product name
        "item_quantity",
        "item_price",
        "item_weight",
    };

    /**
     * Each index must equal the position of its tag in TAGS. Reordering or inserting tags without
     * renumbering these makes the switch return the wrong field.
     */
    private static final int TAG_ITEM_CODE = 0;
    private static final int TAG_ITEM_NAME = 1;
    private static final int TAG_ITEM_QUANTITY = 2;
    private static final int TAG_ITEM_PRICE = 3;
    private static final int TAG_ITEM_WEIGHT = 4;

    private static final String[][] SYNONYMS = {
    };

    private static final ValueSourceIndexer indexer = new ValueSourceIndexer(TAGS, SYNONYMS);

    /**
     * Order item.
     */
    protected OrderItem item = null;

    /**
     * Format for writing monetary amounts.
     */
    protected DecimalFormat df;

    /**
     * Constructor.
     * 
     * @param df format for writing monetary amounts
     */
    public OrderItemValueSource(DecimalFormat df) {
        this.df = df;
    }

    /**
     * Set the order item.
     * 
     * @param item order item
     */
    public void setItem(OrderItem item) {
        this.item = item;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws IllegalArgumentException if the order item has not been set
     */
    public String getValue(String variable) throws Exception {
        if (item == null) {
            throw new IllegalArgumentException("Item not set");
        }

        // Variables not listed in TAGS fall to default and yield null.
        switch (indexer.getTagIndex(variable)) {
            case TAG_ITEM_CODE:
                // A missing product code becomes an empty string. The name is returned as it is,
                // so it can be null.
                return (item.getCode() == null ? "" : item.getCode());
            case TAG_ITEM_NAME:
                return item.getName();
            case TAG_ITEM_QUANTITY:
                return String.valueOf(item.getQuantity());
            case TAG_ITEM_PRICE:
                // Price and weight both go through the monetary format, so weight gets the same
                // decimal places as money. Quantity is written unformatted.
                return df.format(item.getPrice());
            case TAG_ITEM_WEIGHT:
                return df.format(item.getWeight());
            default:
                return null;
        }
    }
}
