package jalnotia.sse.payment;

/**
 *
 * Constants class to define what is used from PaymentHandler / set by PaymentHandler
 *
 */
public interface PaymentHandlerParameters {
    //Constants for Shop URL in PaymentHandler
    public static final String SHOP_URL = "shopurl";

    //Constants for database constant in PaymentHandler
    public static final String DATABASE = "database";

    //Constants for returnURL in PaymentHandler
    public static final String RETURN_URL = "returnurl";

    // Parameter name used when Payment is done by passing
    // information over the GET method
    public static final String ORDER_ID_PARAMETER = "orderid";

}
