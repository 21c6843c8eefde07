/*
 * Turns an order into a Hashtable of ELogi fields keyed by the public constants, and applies a
 * follow-up value from such a table back onto a stored order. getValues gathers order data, shop
 * data from ShopData, and settings from ELogiConfiguration, all read through the same DBModel.
 * Each basket becomes its own small Hashtable, and the array of these is stored under PRODUCT.
 * getOrder goes the other way: it loads the order by the ID entry, may set its follow-up, and
 * saves it through the given OrderSession. No state is shared between calls except the static
 * logger.
 */
package jalnotia.integrations.elogi;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.log4j.Logger;

import jalnotia.orders.Basket;
import jalnotia.orders.BasketSummary;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.DBModel;
import jalnotia.sse.ShopData;
import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.sse.delivery.DeliveryMethod;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.plugin.PluginServiceLocator;

/**
 * This class is used for ELogi system.
 * It maps order informations to a hashtable.
 */
public class ELogiOrder {
  /**
   * The name starts with "ElogiLogger.", so log4j settings for that prefix also govern this logger
   * through its name hierarchy.
   */
  private static Logger ElogiLogger = Logger.getLogger("ElogiLogger." + ELogiOrder.class.getName());

  /**
   * These codes are written under PAYMENT_METHOD, and the if/else chain in getValues picks one of
   * them.
   */
  private static final String ELOGI_CASHONDELIVERY = "3";
  //Greidd
  private static final String ELOGI_PAID = "4";

  //Frítt
  private static final String ELOGI_FREE = "5";

  //Reikningur
  private static final String ELOGI_INVOICE = "6";
  
  /**
   * PRODUCT_CODE, PRODUCT_NUM, PRODUCT_COUNT, PRODUCT_PRICE and PRODUCT_VAT key the per-basket
   * tables; the other keys belong to the outer table.
   */
  public static final String DATE_SHORT       = "date_short";
  public static final String DATE_LONG        = "date_long";
  public static final String TIME             = "time";
  public static final String ID               = "id";
  public static final String REFERENCE           = "reference";
  public static final String CUSTOMER_NAME    = "customer-name";
  public static final String CUSTOMER_COMPANY = "customer-company";
  public static final String CUSTOMER_STREET  = "customer-street";
  public static final String CUSTOMER_POSTAL_CODE = "customer-postal_code";
  public static final String CUSTOMER_CITY    = "customer-city";
  public static final String CUSTOMER_COUNTRY = "customer-country";
  public static final String CUSTOMER_PHONE   = "customer-phone";
  public static final String TEST             = "test";
  public static final String SELLER_VAT       = "seller-vat";
  public static final String SELLER_ID        = "seller-id";
  public static final String LANG             = "lang";
  public static final String REFERENCE_NUMBER    = "reference_number";
  public static final String PAYMENT_METHOD   = "payment_method";
  public static final String CURRENCY         = "currency";
  public static final String FOLLOW_UP        = "follow_up";
  public static final String DELIVERY_GROUP        = "delivery_group";
  public static final String DELIVERY_COSTS    = "delivery_costs";
  public static final String DELIVERY_VAT     = "delivery_vat";
  public static final String SELLER_NAME      = "seller-name";
  public static final String SELLER_STREET    = "seller-street";
  public static final String SELLER_POSTAL_CODE = "seller-postal_code";
  public static final String SELLER_CITY      = "seller-city";
  public static final String SELLER_COUNTRY   = "seller-country";
  public static final String SELLER_PHONE     = "seller-phone";
  public static final String PRODUCT          = "product";
  public static final String PRODUCT_CODE     = "product-code";
  public static final String PRODUCT_NUM      = "product-num";
  public static final String PRODUCT_COUNT    = "product-count";
  public static final String PRODUCT_PRICE    = "product-price";
  public static final String PRODUCT_VAT      = "product-vat";
 
  
  /**
   * Load order from {@link Hashtable}. 
   * @param values Hashtable values of the order.
   * @param orderSession OrderSession order session to write to store the order.
   * @return Order if successful otherwise 'null'.
   */
  public static Order getOrder(Hashtable values, OrderSession orderSession) {
    try{
      // The ID entry must be a decimal string. If it is missing or not numeric, the exception goes
      // to the catch below and the method returns null.
      Long id = new Long((String) values.get(ID));

      // To get the order with basekets.
      Order order = orderSession.loadOrder(id);

      // An absent or empty follow-up leaves the order's existing follow-up as it is; only a
      // non-empty value overwrites it.
      if (values.get(FOLLOW_UP) != null &&  
         !((String) values.get(FOLLOW_UP)).equals("")) {
        order.setFollowUp((String) values.get(FOLLOW_UP));
      }
      // The update runs even when no follow-up was set.
      orderSession.update(order);
      return order;
    }
    catch(Exception e) {
      // Any failure while loading, setting or updating is logged here and turned into a null
      // result, so callers must check for null.
      ElogiLogger.error("In getOrder(): Exception while parsing order information:", e);
      return null;
    }
  }

  /**
   * This method converts an {@link Order} object to ELogi usable form.
   * @param order Order order object to parse.
   * @param db DBModel database connection information.
   * @return Hashtable of order values as specified in ELogi order specification.
   */
  public static Hashtable getValues(Order order, DBModel db) {
    ElogiLogger.debug("ELogiOrder / getValues(): Fetching order information ...");
    Hashtable values = new Hashtable();
    
    // ShopData supplies the seller fields and ELogiConfiguration supplies the seller ID, language
    // and test flag, both read from the same db.
    ShopData shopData = new ShopData(db);
    ELogiConfiguration configuration = new ELogiConfiguration(db);

    /**************************************
     * Values for ELogi order hashtable.
     **************************************/
    String id = null;
    String reference = null;
    String customerName = null;
    String customerCompany = null;
    String customerStreet = null;
    String customerPostalCode = null;
    String customerCity = null;
    String customerCountry = null;
    String customerPhone = null;
    String sellerVAT = null;
    String sellerID = null;
    String sellerName = null;
    String sellerStreet = null;
    String sellerPostalCode = null;
    String sellerCity = null;
    String sellerCountry = null;
    String sellerPhone = null;
    String lang = null;
    String referenceNumber = null;
    String paymentMethod = null;
    String currency = null;
    String deliveryCosts = null;
    String deliveryVAT = null;
    String deliveryGroup = null;
    String test = null;

    String dateShort = null;
    String dateLong = null;
    String time = null;

    Hashtable [] products = null;

    // Formatters used for dates.
    SimpleDateFormat shortDateFormater = new SimpleDateFormat("yyMMdd");
    SimpleDateFormat longDateFormater = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat timeFormater = new SimpleDateFormat("HHmm");

    Date receivedDate = order.getCreationTime();

    // If the order has no creation time, the current time is used. All three date strings and the
    // id then come from this one instant.
    if (receivedDate == null) {
      receivedDate = new Date();
    }

    // In the JVM's default time zone, yyMMdd gives six digits, yyyyMMdd eight, and HHmm four on a
    // 24-hour clock.
    dateShort = shortDateFormater.format(receivedDate);
    dateLong = longDateFormater.format(receivedDate);
    time = timeFormater.format(receivedDate);

    // The order generates an id based on the creation time.
    id = String.valueOf(receivedDate.getTime());
    // The order's own id goes into REFERENCE, while ID holds the creation time in milliseconds.
    reference = order.getId().toString();
    customerName = order.getFullName();
    // Optional customer fields are replaced by empty strings when null; the full name is passed
    // through unchanged.
    customerCompany = ((order.getCompany() != null) ? order.getCompany() : "");
    customerStreet = ((order.getStreet() != null) ? order.getStreet() : "");
    customerPostalCode = ((order.getPostalCode() != null) ? order.getPostalCode() : "");
    customerCity = ((order.getCity() != null) ? order.getCity() : "");
    customerPhone = ((order.getPhone() != null) ? order.getPhone() : "");
    customerCountry = ((order.getCountryCode() != null) ? order.getCountryCode() : "");
    // Hyphens are removed from the shop code, so "12-34" becomes "1234".
    sellerVAT = shopData.getLYCode().replaceAll("-","");

    sellerID = configuration.getSellerID();
    sellerName = shopData.getName();
    sellerStreet = shopData.getAddress();
    sellerPostalCode = shopData.getPostalCode();
    sellerCity = shopData.getPostOffice();
    sellerCountry = shopData.getCountry();
    sellerPhone = shopData.getPhoneNumber1();

    lang = configuration.getLanguage();
    referenceNumber = String.valueOf(order.getReferenceNumber());
    // The test flag is "1" in test mode and the empty string otherwise.
    test = ((configuration.getTest()) ? "1" : "");

    try {
      // If reading label 0 of the currency format fails for any reason, currency stays null.
      currency = order.getCurrencyFormat().getLabel(0);
    } catch(Exception e) {
      currency = null;
    }

    DecimalFormatSymbols dfs=new DecimalFormatSymbols();
    // The decimal point is forced to '.' so the output does not depend on the default locale.
    dfs.setDecimalSeparator('.');

    // nf2 always writes two decimals and drops a leading zero: 5 gives "5.00" and 0.5 gives ".50".
    NumberFormat nf2 = new DecimalFormat("#.00",dfs);
    // nf4 pads to at least two integer digits and four decimals: 24 gives "24.0000" and 5.5 gives
    // "05.5000".
    NumberFormat nf4 = new DecimalFormat("00.0000",dfs);

    deliveryCosts = nf2.format(order.getDeliveryCost());
    deliveryVAT = nf4.format(order.getDeliveryVat());
    
    String deliveryMethod = order.getDeliveryMethod();

    deliveryGroup = "";
    // The group code comes from resolving the order's delivery method through the plugin delivery
    // container. Any exception, or a null result, leaves the group as "".
    try {
      PluginServiceLocator locator = PluginServiceLocator.getInstance();
      DeliveryContainer dContainer = locator.getDeliveryContainer(db.getDatabaseName());
      OrderForm orderForm = new OrderForm();
      // The form is filled from the order before it is passed to the resolver together with a copy
      // of the basket list.
      orderForm.reset(order);
      DeliveryMethod delivery = dContainer.resolveSelectedDeliveryMethod(deliveryMethod, 
          db.getDatabaseName(), 
          null, 
          orderForm, 
          new LinkedList<>(order.getBaskets()), 
          null, 
          3 
        );
      deliveryGroup = (delivery != null) ? delivery.getCode() : "";
    } catch (Exception e) {
      
    }

    // The basket array and the products array have the same length, so index i pairs each basket
    // with its table.
    Basket [] baskets = order.getBaskets().toArray(new Basket[order.getBaskets().size()]);

    products = new Hashtable[baskets.length];

    // The total over all baskets decides below whether the order counts as free.
    BasketSummary summary = new BasketSummary(order.getBaskets());
    double totalPrice = summary.getTotalPrice();

    String productCount = null;
    String productPrice = null;
    String productVAT = null;
    String productCode = null;

    // Parse all products to one array for ELogi.
    for (int i = 0; i < products.length; i++) {

      products[i] = new Hashtable();

      // Count and price use String.valueOf instead of nf2, so their text follows the value's
      // default string form rather than two fixed decimals.
      productCount = String.valueOf(baskets[i].getQuantity());
      productPrice = String.valueOf(baskets[i].getPriceWithoutVat());
      productVAT = nf4.format(baskets[i].getVat());
      productCode = baskets[i].getItemCode();

      products[i].put(PRODUCT_COUNT, productCount);
      products[i].put(PRODUCT_PRICE, productPrice);
      products[i].put(PRODUCT_VAT, productVAT);
      products[i].put(PRODUCT_CODE, productCode);
      // Product numbers start at 1: the first basket gets "1" and the third gets "3".
      products[i].put(PRODUCT_NUM, String.valueOf(i + 1));
    }

    // The checks run in this order, so a total of zero or less wins over the payment method: an
    // invoice order totalling 0 is sent as ELOGI_FREE. Any method other than "invoice" or
    // "cashondelivery" falls through to ELOGI_PAID.
    if (totalPrice <= 0) {
      // Free of charge.
      paymentMethod = ELOGI_FREE;
    }
    else if (order.getPaymentMethod().equals("invoice")) {
      // Payment on invoice.
      paymentMethod = ELOGI_INVOICE;
    }
    else if (order.getPaymentMethod().equals("cashondelivery")) {
      // Payment on cash on delivery.
      paymentMethod = ELOGI_CASHONDELIVERY;
    }
    else {
      // Paid.
      paymentMethod = ELOGI_PAID;
    }

    // Date
    values.put(DATE_SHORT, dateShort);
    values.put(DATE_LONG, dateLong);
    values.put(TIME, time);
    values.put(ID, id);
    values.put(TEST, test);

    // Customer data.
    values.put(REFERENCE, reference);
    values.put(CUSTOMER_NAME, customerName);
    values.put(CUSTOMER_COMPANY, customerCompany);
    values.put(CUSTOMER_STREET, customerStreet);
    values.put(CUSTOMER_POSTAL_CODE, customerPostalCode);
    values.put(CUSTOMER_CITY, customerCity);
    values.put(CUSTOMER_COUNTRY, customerCountry);
    values.put(CUSTOMER_PHONE, customerPhone);

    // Seller data.
    values.put(SELLER_VAT, sellerVAT);
    values.put(SELLER_ID, sellerID);
    values.put(SELLER_NAME, sellerName);
    values.put(SELLER_STREET, sellerStreet);
    values.put(SELLER_POSTAL_CODE, sellerPostalCode);
    values.put(SELLER_CITY, sellerCity);
    values.put(SELLER_COUNTRY, sellerCountry);
    values.put(SELLER_PHONE, sellerPhone);

    // Rest.
    values.put(LANG, lang); 
    values.put(REFERENCE_NUMBER, referenceNumber);
    values.put(PAYMENT_METHOD, paymentMethod);
    values.put(DELIVERY_GROUP, deliveryGroup);
    values.put(CURRENCY, currency);
    values.put(DELIVERY_COSTS, deliveryCosts);
    values.put(DELIVERY_VAT, deliveryVAT);

    // Unlike the other entries, PRODUCT holds an array of Hashtables, one per basket, rather than
    // a String.
    values.put(PRODUCT, products);

    return values;
  }
}
