/*
 * A statistics row for one ordered product of an order. TimeMetaData times the row by the order's
 * creation time in the given locale. The constructor fills in only the order id, that time and the
 * write stamp, so callers must set the group path, product name, quantity and sum through the
 * setters before the row is complete.
 */
package jalnotia.workspace.statistics.domain;

import java.util.Date;
import java.util.Locale;

import jalnotia.orders.Order;
import jalnotia.workspace.statistics.domain.timemeta.TimeMetaData;

/**
 * One ordered product of an order in the statistics, timed at the order's creation. Modified is
 * when the row was written.
 */
public class OrderStats extends TimeMetaData {

    private Long orderId;
    private String groupPath;
    private String productName;
    private int quantity;
    private double sum;
    private Date modified;

    /** Constructor without arguments required by JavaBean specification. */
    protected OrderStats() {
    }

    /**
     * The order must not be null, because its creation time and id are read here.
     */
    public OrderStats(Locale locale, Order order) {
        super(order.getCreationTime(), locale);
        this.orderId = order.getId();
        // The row is stamped with the time it is built, not with the order's time, so two rows for
        // the same order can carry different stamps.
        this.modified = new Date();
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public Date getModified() {
        return modified;
    }

    /**
     * Replaces the construction-time stamp outright.
     */
    public void setModified(Date modified) {
        this.modified = modified;
    }
}
