/*
 * Turns template tag names into text for one basket line. A shared indexer maps a tag, or an
 * obsolete synonym of one, to a position in BASKET_TAGS. getValue then switches on that position
 * to read the basket given to setBasket, formatting money with the CurrencyFormat passed to the
 * constructor. setBasket must be called before getValue, and one instance can be pointed at each
 * basket in turn.
 */
package jalnotia.orders;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.workspace.system.domain.CurrencyFormat;

public class BasketValueSource implements ValueSource
{
    
    /**
     * Array positions are the numbers the TAG_ constants use, so a new tag goes at the end with
     * its own constant. Inserting one earlier would shift every later index and route tags to the
     * wrong case.
     */
    private static final String[] BASKET_TAGS = {
                "item_code",
                "item_name",
                "item_price",
                "item_price_no_vat",
                "item_total",
                "item_total_no_vat",
                "item_vat",
                "item_quantity",
                "item_options",
                "order_currency_primary_label",
                "order_currency_secondary_label",
                "item_open_field1",
                "item_open_field2",
                "item_open_field3",        
                "item_open_field4",
                "item_open_field5",
                "item_vat_cost",
                "item_total_vat_cost",
                "item_weight",
                "item_total_weight",  
                "order_id"
        };

	  
	  // tag indexes, must match specification BASKET_TAGS[] above.
    
    private static final int TAG_ITEM_CODE = 0;
    private static final int TAG_ITEM_NAME = 1;
    private static final int TAG_ITEM_PRICE = 2;
    private static final int TAG_ITEM_PRICE_NO_VAT = 3;
    private static final int TAG_ITEM_TOTAL = 4;
    private static final int TAG_ITEM_TOTAL_NO_VAT = 5;
    private static final int TAG_ITEM_VAT = 6;
    private static final int TAG_ITEM_QUANTITY = 7;
    private static final int TAG_ITEM_OPTIONS = 8;
    private static final int TAG_ORDER_CURRENCY_PRIMARY_LABEL = 9;
    private static final int TAG_ORDER_CURRENCY_SECONDARY_LABEL = 10;
    private static final int TAG_OPEN_FIELD1 = 11;
    private static final int TAG_OPEN_FIELD2 = 12;
    private static final int TAG_OPEN_FIELD3 = 13;
    private static final int TAG_OPEN_FIELD4 = 14;
    private static final int TAG_OPEN_FIELD5 = 15;
    private static final int TAG_ITEM_VAT_COST = 16;
    private static final int TAG_ITEM_TOTAL_VAT_COST = 17;
    private static final int TAG_ITEM_WEIGHT = 18; 
    private static final int TAG_ITEM_TOTAL_WEIGHT = 19;
    private static final int TAG_ORDER_ID = 20;
    		

    
    // synonyms. this table translates some obsolete tags to valid ones
    // obsolete tag : valid tag
    
    private static final String[][] SYNONYMS = {
        {"product_name", "item_name"},
        {"quantity", "item_quantity"},
        {"price", "item_price"},
        {"vat", "item_vat"},
        {"price_without_vat", "item_price_no_vat"},
        {"total", "item_total"},
        {"total_without_vat", "item_total_no_vat"},
        {"options", "item_options"},
        
        // old tag order_number is mapped to new order_id
        {"order_number", "order_id"}
    };
    
    
    // the global indexer 
    
    private static final ValueSourceIndexer indexer = new ValueSourceIndexer(BASKET_TAGS, SYNONYMS);
    
   

    // the basket this valuesource is connected to.
    
    protected Basket basket = null;
    
    // The format to use when formatting monetary values
    protected CurrencyFormat cFormat = null;
    
    // -------------------------------------------------------------
    //                          Public methods.
    // -------------------------------------------------------------    
    
    public BasketValueSource(CurrencyFormat cFormat) {
        // Used by every money and currency-label tag; with a null format those tags throw
        // NullPointerException while the other tags still work.
        this.cFormat = cFormat;
    }
    
    /**
     * Replaces the basket that later getValue calls read; this field is the only per-basket state.
     */
    public void setBasket(Basket basket) {
        this.basket = basket;
    }
    
    /**
     * Throws IllegalArgumentException when no basket is set. Names, codes and open fields come
     * straight from the basket.
     */
    public String getValue(String variable) throws Exception {
        if (this.basket == null) throw new IllegalArgumentException("Basket not set");
        
        // Obsolete names resolve through SYNONYMS, so "price" reaches the same case as
        // "item_price" and "order_number" reaches TAG_ORDER_ID.
        switch (indexer.getTagIndex(variable))
        {
            case TAG_ITEM_CODE:
                return basket.getItemCode();

            case TAG_ITEM_NAME:
                return basket.getProductName();
            
            case TAG_ITEM_PRICE:
                // Price, totals and VAT costs all go through cFormat.format on the client side, so
                // they share the currency layout.
                return cFormat.format(CurrencyFormat.SIDE_CLIENT,basket.getPrice());
            
            case TAG_ITEM_PRICE_NO_VAT:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT,basket.getPriceWithoutVat());
            
            case TAG_ITEM_TOTAL:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT,basket.getTotal());
            
            case TAG_ITEM_TOTAL_NO_VAT:
                return cFormat.format(CurrencyFormat.SIDE_CLIENT,basket.getTotalWithoutVat());
                
            case TAG_ITEM_VAT:
                // VAT is only rounded and passed to String.valueOf, so its text does not get the
                // currency layout the other money tags use.
                return String.valueOf(cFormat.round(CurrencyFormat.SIDE_CLIENT, basket.getVat()));
            
            case TAG_ITEM_QUANTITY:
                return String.valueOf(basket.getQuantity());
            
            case TAG_ITEM_OPTIONS:
                // Joins options in list order with ", " between them, so ["red","XL"] gives "red,
                // XL". A null or empty list gives "". Each element is cast to String, so a
                // non-string element throws ClassCastException.
                String allOptions = "";
                List options = basket.getOptions();
                if (options != null) {
                    Iterator opt = options.iterator();
                    while (opt.hasNext()) {
                        if (!allOptions.equals("")) allOptions += ", ";
                        allOptions += (String)opt.next();
                    }
                }
                return allOptions;
                    
            case TAG_ORDER_CURRENCY_PRIMARY_LABEL:
                // Both label tags read the currency format only, not the basket.
                return cFormat.getLabel(CurrencyFormat.CURRENCY_PRIMARY);
        
            case TAG_ORDER_CURRENCY_SECONDARY_LABEL:
                return cFormat.getLabel(CurrencyFormat.CURRENCY_SECONDARY);
            
            case TAG_OPEN_FIELD1:
                return basket.getOpenField1();
            
            case TAG_OPEN_FIELD2:
                return basket.getOpenField2();
            
            case TAG_OPEN_FIELD3:
                return basket.getOpenField3();
            
            case TAG_OPEN_FIELD4:
                return basket.getOpenField4();
            
            case TAG_OPEN_FIELD5:
                return basket.getOpenField5();
            
            case TAG_ITEM_VAT_COST:
            	return cFormat.format(CurrencyFormat.SIDE_CLIENT,basket.getPriceVatSum());
            
            case TAG_ITEM_TOTAL_VAT_COST:
            	return cFormat.format(CurrencyFormat.SIDE_CLIENT,basket.getTotalVatSum());
            
            case TAG_ITEM_WEIGHT:
            	// Weights use the default-locale NumberFormat rather than the currency format, so
            	// in an English locale 1234 becomes "1,234".
            	return NumberFormat.getInstance().format(basket.getWeight());
                        
            case TAG_ITEM_TOTAL_WEIGHT:
            	return NumberFormat.getInstance().format(basket.getTotalweight()); 
            
            case TAG_ORDER_ID:
            	// The number comes from the parent order. A basket with no parent, or an order
            	// with no number, yields null.
            	Order order =  basket.getParent();
            	if (order != null) {
            		return order.getOrderNumber()!=null ? order.getOrderNumber().toString() : null;
            	} else {
            		return null;
            	}
                
            // Any other index yields null rather than an exception.
            default:
                return null;
        }
    }
    
}
