/*
 * Describes one order status, either a handling or a payment status chosen by its type field, with
 * an event id and a display name. replaceOrderStatusTags writes the event id and name into a
 * Template under variable names prefixed by that type. Equality follows the persistent id once one
 * is set. The sets of orders and history items are reachable only through protected accessors.
 */
package jalnotia.orders;

import java.util.Set;

import jalnotia.tools.template.Template;

/**
 * OrderStatus principal class
 *
 */
public class OrderStatus {

    /**
     * The type decides which prefix is joined with "_" and a field tag, so a handling status sets
     * "order_handling_status_event" and "order_handling_status_name".
     */
    public static final String TAG_HANDLING_PREFIX = "order_handling_status";
    public static final String TAG_PAYMENT_PREFIX = "order_payment_status";
    public static final String TAG_ORDER_STATUS_EVENT = "event";
    public static final String TAG_ORDER_STATUS_NAME = "name";

    /**
     * The only type values the switch in replaceOrderStatusTags maps to a prefix.
     */
    public final static int TYPE_HANDLING = 0;
    public final static int TYPE_PAYMENT = 1;

    private Long id;
    private String eventId;  // String id in application logic
    /**
     * Starts as an empty string, so getName returns "" until setName is called.
     */
    private String name = "";
    private int type;
    private Set ordersWhereHandling;
    private Set ordersWherePayment;
    private Set historyItems;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    protected Set getOrdersWherePayment() {
        return ordersWherePayment;
    }

    protected void setOrdersWherePayment(Set ordersWherePayment) {
        this.ordersWherePayment = ordersWherePayment;
    }

    protected Set getOrdersWhereHandling() {
        return ordersWhereHandling;
    }

    protected void setOrdersWhereHandling(Set ordersWhereHandling) {
        this.ordersWhereHandling = ordersWhereHandling;
    }

    protected Set getHistoryItems() {
        return historyItems;
    }

    protected void setHistoryItems(Set historyItems) {
        this.historyItems = historyItems;
    }

    public Template replaceOrderStatusTags(Template template){
        if (template==null)
            return null;

        String prefix = null;
        // For any type other than 0 or 1, prefix stays null, and Java string joining turns it into
        // "null", giving variable names such as "null_event".
        switch (getType()){
            case TYPE_HANDLING:
                prefix = TAG_HANDLING_PREFIX;
                break;
            case TYPE_PAYMENT:
                prefix = TAG_PAYMENT_PREFIX;
                break;
        }
        template.setVariable(prefix+"_"+TAG_ORDER_STATUS_EVENT, getEventId());
        template.setVariable(prefix+"_"+TAG_ORDER_STATUS_NAME, getName());

        return template;
    }

    /**
     * checks on id's when this status has one.
     * @param o object is checked to be another status
     * @return true if both statuses's id's are equal.
     */
    public boolean equals(Object o) {
        // With a non-null id, two statuses are equal exactly when their ids are equal. With no id,
        // it falls back to Object.equals, which is identity.
        if (o instanceof OrderStatus && id!=null) {
            OrderStatus other = (OrderStatus)o;
            return id.equals(other.id);
        } else {
            return super.equals(o);
        }
    }
}
