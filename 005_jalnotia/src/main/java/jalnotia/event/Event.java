/*
 * Abstract root of the event types: each instance records the database it belongs to and the
 * moment it was created, and subclasses supply their identifier through getEventId. A static table
 * holds event ID strings that callers read through getAllEvents. EventInvoker selects listeners by
 * the event's class and uses getDatabase to find organization-specific listeners.
 */
package jalnotia.event;

import java.util.Date;

public abstract class Event {

    /**
     * Ordered table of event ID strings, with each entry's index shown in its trailing comment.
     * Many subclass ID constants appear here exactly as written, so these strings must stay in
     * step with them. Inserting an entry before others shifts the indexes of every entry after it.
     */
    private static final String allEvents[] = {
    	"order_received",                      // 0
        "order_received_online_payment",       // 1
        "order_received_offline_payment",      // 2
        "order_paid",                          // 3
        "order_cancelled",                     // 4
        "order_restored",                      // 5
        "order_refunded",                      // 6
        "elogi_order_processed",               // 7
        "elogi_order_sent",                    // 8
        "customer_created",                    // 9
        "customer_modified",                   // 10
        "forgotten_password",                  // 11
        "elogi_customer_order_cancelled",      // 12
        "sampo_payment_event",                 // 13
        "nordea_payment_event",                // 14
        "osuuspankki_payment_event",           // 15
        "sppop_payment_event",                 // 16
        "luottokunta_payment_event",           // 17
        "paypal_payment_event",                // 18
        "itransact_payment_event",             // 19
        "hanza_payment_event",                 // 20
        "eyp_payment_event",                   // 21
        "creditbank_payment_event",            // 22
        "estsampo_payment_event",              // 23
        "estnordea_payment_event",             // 24
        "estcard_payment_event",               // 25
        "alandsbanken_payment_event",          // 26
        "handelsbanken_payment_event",         // 27
        "ogone_payment_event",                 // 28
        "handelsbankensweden_payment_event",   // 29
        "latvian_hanza_payment_event",         // 30
        "latvian_solo_payment_event",          // 31 
        "sweden_nordea_payment_event",         // 32
        "finland_sonera_payment_event",        // 33
        "danish_nordea_payment_event",         // 34
        "norwegian_solo_payment_event",        // 35
        "webmoney_payment_event",              // 36
        "2checkout_payment_event",             // 37
        "chronopay_payment_event",             // 38
        "product_out_of_stock",                // 39
        "stock_alarm_limit_reached",           // 40
        "dibs_payment_event",                  // 41
        "tapiola_payment_event",               // 42
        "okoduedate_payment_event",            // 43
        "ecredit_payment_event",               // 44
        "kreditor_payment_event",              // 45
        "sok_payment_event",                   // 46
        "nordeaduedate_payment_event",         // 47
        "online_payment_timeout_event",        // 48
        "click_and_buy_payment_event"          // 49
    };
    
    /**
     * Returns the static table itself, so every caller shares the same array.
     */
    public static final String[] getAllEvents() {
        return allEvents;
    }

    /**
     * Database name given at construction; EventInvoker uses it as the key for
     * organization-specific listeners.
     */
    private String database;
    private Date time;
    
    public Event(String database) {
        this.database = database;
        // The timestamp is taken when the event object is built, not when it is dispatched.
        this.time = new Date();
    }
    
    public String getDatabase() {
        return database;
    }
    
    public Date getTime() {
        return time;
    }
    
    /**
     * Subclasses return their fixed ID string; EventInvoker puts it in the error log when a
     * listener throws.
     */
    public abstract String getEventId();

}
