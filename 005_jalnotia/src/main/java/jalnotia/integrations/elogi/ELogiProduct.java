/*
 * Builds a Hashtable for one product: seller and time-stamp header fields at the top level, and
 * the product's own fields in a nested Hashtable under PRODUCT. The header is filled from ShopData
 * and ELogiConfiguration, both read through the given DBModel. Each call stamps a fresh current
 * time, so two calls give different ID and LIST_REFERENCE values. getProducts returns every
 * product from the session and does not look at its Hashtable argument.
 */
package jalnotia.integrations.elogi;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import jalnotia.products.domain.InventoryStatus;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.DBModel;
import jalnotia.sse.ShopData;

/**
 * This class is used for ELogi system.
 * It maps product informations to a hashtable.
 */
public class ELogiProduct {
 
  /**
   * Several key strings are the same as in ELogiOrder, so both kinds of table share field names
   * such as "seller-id" and "product-code".
   */
  public static final String DATE_SHORT       = "date_short";
  public static final String SELLER_VAT       = "seller-vat";
  public static final String TIME             = "time";
  public static final String ID               = "id";
  public static final String TEST             = "test";
  public static final String LIST_REFERENCE   = "list_reference";
  public static final String SELLER_ID        = "seller-id";
  public static final String SELLER_NAME      = "seller-name";
  public static final String SELLER_STREET    = "seller-street";
  public static final String SELLER_POSTAL_CODE = "seller-postal_code";
  public static final String SELLER_CITY      = "seller-city";
  public static final String SELLER_COUNTRY   = "seller-country";
  public static final String PRODUCT_NUM      = "product-num";
  public static final String PRODUCT_CODE     = "product-code";
  public static final String PRODUCT_NAME     = "product-name";
  public static final String ALARM_LIMIT   = "alarm-limit";
  public static final String PRODUCT_PRICE    = "product-price";
  public static final String PRODUCT_VAT      = "product-vat";
  public static final String PRODUCT          = "product";
  public static final String COUNT            = "count";
  
  
  /**
   * Get the listof product to put on line. 
   * Lazy implementation. Will return complete list of products.
   * @param values Hashtable values (not used).
   * @param session Product session.
   * @return List If any.
   */
  public static List getProducts(Hashtable values, ProductSession session) throws Exception {
    // Exceptions from loading propagate to the caller.
    return session.loadAllProducts();
  }

  /**
   * This method converts an {@link Product} object to ELogi usable form.
   * @param product Product to use.
   * @param db DBModel database connection information.
   * @return Hashtable of product values as specified in ELogi product specification.
   */
  public static Hashtable getValues(Product product, DBModel db) {
    Hashtable values = new Hashtable();
    Hashtable productHash = new Hashtable();
    
    ShopData shopData = new ShopData(db);
    ELogiConfiguration conf = new ELogiConfiguration(db);

    /**************************************
     * Values for ELogi product hashtable.
     **************************************/
    String dateShort = null;
    String time = null;
    String id = null;
    String test = null;
    String listReference = null;
    String sellerID = null;
    String sellerName = null;
    String sellerStreet = null;
    String sellerPostalCode = null;
    String sellerCity = null;
    String sellerCountry = null;
    String sellerVAT = null;
    String productCode = null;
    String productName = null;
    String alarmLimit = null;
    String productPrice = null;
    String productVAT = null;

    // Formatters used for dates.
    SimpleDateFormat shortDateFormatter = new SimpleDateFormat("yyMMdd");
    SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmm");
    SimpleDateFormat fileStampFormatter = new SimpleDateFormat("yyyyMMddHHmm");
    // One Date is used for every stamp below, so the date, time, id and list reference all
    // describe the same instant.
    Date date = new Date();


    sellerVAT = shopData.getLYCode().replaceAll("-", "");
    dateShort = shortDateFormatter.format(date);
    time = timeFormatter.format(date);
    // The id is based on the current time.
    id = fileStampFormatter.format(date);
    test = ((conf.getTest()) ? "1" : "");
    // The list reference is "L" followed by the epoch milliseconds, so 1000 ms gives "L1000".
    listReference = "L" + date.getTime();
    sellerID = conf.getSellerID();
    sellerName = shopData.getName();
    sellerStreet = shopData.getAddress();
    sellerPostalCode = shopData.getPostalCode();
    sellerCity = shopData.getPostOffice();
    sellerCountry = shopData.getCountry();
    
    productCode = product.getItemCode();
    productName = product.getName();
    InventoryStatus inventory = product.getInventory();
    // getInventory must return a non-null status, or this line throws NullPointerException.
    alarmLimit = String.valueOf(inventory.getAlarmLimit());
    
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    // Setting '.' as the separator keeps the decimal point independent of the default locale.
    dfs.setDecimalSeparator('.');
    NumberFormat nf4 = new DecimalFormat("00.0000",dfs);
    NumberFormat nf2 = new DecimalFormat("#.00",dfs);
    
    // nf2 gives two decimals with no leading zero: 1234.5 gives "1234.50" and 0.75 gives ".75".
    productPrice = String.valueOf(nf2.format(product.getPriceWithoutVat()));
    // nf4 gives at least two integer digits and four decimals, so 24 gives "24.0000".
    productVAT = nf4.format(product.getVat());
    
    // Date and seller data.
    values.put(SELLER_VAT, sellerVAT);
    values.put(DATE_SHORT, dateShort);
    values.put(TIME, time);
    values.put(ID, id);
    values.put(TEST, test);
    values.put(LIST_REFERENCE, listReference);
    values.put(SELLER_ID, sellerID);
    values.put(SELLER_NAME, sellerName);
    values.put(SELLER_STREET, sellerStreet);
    values.put(SELLER_POSTAL_CODE, sellerPostalCode);
    values.put(SELLER_CITY, sellerCity);
    values.put(SELLER_COUNTRY, sellerCountry);
    values.put(SELLER_VAT, sellerVAT);
    

    // The nested product table holds only these five keys; PRODUCT_NUM and COUNT are declared but
    // not filled by this method.
    productHash.put(ALARM_LIMIT, alarmLimit);
    productHash.put(PRODUCT_CODE, productCode);
    productHash.put(PRODUCT_NAME, productName);
    productHash.put(PRODUCT_PRICE, productPrice);
    productHash.put(PRODUCT_VAT, productVAT);
    values.put(PRODUCT, productHash);

    return values;
  }
}
