/*
 * Models one payment as a mutable bean holding identifying strings, a status taken from a fixed
 * set of Status constants, the payer, the order items and a history of events. The status is kept
 * as an object reference but can also be read and written as an Integer id through getStatusId and
 * setStatusId, which look it up in the registry that Status fills as its constants are created.
 * setItems makes this transaction the parent of each item passed in. addHistoryItem stamps each
 * history entry with the status current at that moment, so a caller must change the status before
 * logging the event. The total cost and the paid check are computed on demand from the item and
 * history lists, which stay null until first set.
 */
package jalnotia.sse.payment.transaction;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A payment of an order (or of an outside caller through the payment gateway) with its items,
 * payer, status and event history. Use PaymentSession to load and save it.
 */
public class PaymentTransaction {

    /**
     * Each constant registers itself in instances through the private constructor, so the only
     * known statuses are the five constants below and getInstance returns those same objects,
     * which lets callers compare statuses with ==.
     */
    public static class Status {
        /**
         * Static initializers run in textual order, so this map must stay declared above the
         * constants; if it were moved below them it would still be null when their constructors
         * call put, and class initialization would fail.
         */
        private static HashMap instances = new HashMap();
        private Integer id;
        private String label;

        private Status(int id, String label) {
            // HashMap matches keys by equals, so getInstance(Integer.valueOf(1)) finds PAID even
            // though that Integer is a different object from the one stored here.
            this.id = new Integer(id);
            this.label = label;
            instances.put(this.id, this);
        }

        /** Null for an unknown id. */
        public static Status getInstance(Integer id) {
            return (Status) instances.get(id);
        }

        public Integer getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public static final Status PENDING = new Status(0, "pending");
        public static final Status PAID = new Status(1, "paid");
        public static final Status CANCELLED = new Status(2, "cancelled");
        public static final Status FAILED = new Status(3, "failed");
        public static final Status REFUNDED = new Status(4, "refunded");
    }

    private Long id;
    private Date time;
    private String orderId;
    private String callerId;
    private String reference;
    private String paymentMethod;
    private String currencyCode;
    private String language;
    private String description;
    private String returnUrl;
    private boolean timedOut = false;
    private Status status;
    private PayerInfo payerInfo;
    private List<OrderItem> items;
    private List<TransactionHistoryItem> history;
    /**
     * Unlike items and history, this map starts out empty rather than null, so getProperty on a
     * new transaction returns null instead of throwing.
     */
    private Map<String, String> allProperties = new HashMap<String, String>();

    /**
     * Status starts as PENDING; time is set only through create or setTime.
     */
    protected PaymentTransaction() {
        this.status = Status.PENDING;
    }

    /**
     * A new PENDING transaction started now.
     */
    public static PaymentTransaction create() {
        PaymentTransaction transaction = new PaymentTransaction();
        transaction.setTime(new Date());
        return transaction;
    }

    /** Sum of price times quantity over the items. */
    public double getTotalCost() {
        // Gives the same sum as adding up each item's getTotal: items priced 12.34 with quantity 2
        // and 5.00 with quantity 1 give 29.68, subject to double rounding. A null or empty list
        // gives 0.
        double total = 0;
        if (items != null) {
            for (OrderItem item : items) {
                total += item.getPrice() * item.getQuantity();
            }
        }
        return total;
    }

    /**
     * Looks at the history, not the current status: true if any entry ever recorded PAID, even if
     * the status changed afterwards.
     */
    public boolean hasBeenPaid() {
        if (history != null) {
            for (TransactionHistoryItem item : history) {
                // Identity comparison works here because every Status is one of the registered
                // singletons.
                if (item.getTransactionStatus() == Status.PAID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The item records the status at the moment it is added, so set the status first if the entry
     * should carry the new one.
     */
    public void addHistoryItem(TransactionHistoryItem item) {
        if (history == null) {
            history = new LinkedList<TransactionHistoryItem>();
        }
        // This overwrites any status already set on the item, so whatever the caller put there is
        // lost.
        item.setTransactionStatus(status);
        history.add(item);
    }

    public List<TransactionHistoryItem> getHistory() {
        return history;
    }

    protected void setHistory(List<TransactionHistoryItem> history) {
        this.history = history;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    /**
     * Makes this transaction the parent of every item.
     */
    public void setItems(List<OrderItem> items) {
        // Only the items in the list at the time of this call get their parent set; an item added
        // later through getItems().add keeps whatever parent it had.
        if (items != null) {
            for (Iterator<OrderItem> it = items.iterator(); it.hasNext();) {
                it.next().setParent(this);
            }
        }
        this.items = items;
    }

    public String getProperty(String name) {
        return allProperties.get(name);
    }

    public void setProperty(String name, String value) {
        allProperties.put(name, value);
    }

    protected Map<String, String> getAllProperties() {
        return allProperties;
    }

    protected void setAllProperties(Map<String, String> allProperties) {
        this.allProperties = allProperties;
    }

    public Long getId() {
        return id;
    }

    protected void setId(Long id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public PayerInfo getPayerInfo() {
        return payerInfo;
    }

    public void setPayerInfo(PayerInfo payerInfo) {
        this.payerInfo = payerInfo;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    protected Integer getStatusId() {
        // A null status maps to a null id rather than throwing, which mirrors setStatusId.
        if (status == null) {
            return null;
        }
        return status.getId();
    }

    /**
     * Null clears the status; an unknown id also leaves it null.
     */
    protected void setStatusId(Integer id) {
        if (id != null) {
            // An id of 1 gives PAID, while an id such as 7 that no constant registered makes
            // getInstance return null, so the status becomes null.
            this.status = Status.getInstance(id);
        } else {
            this.status = null;
        }
    }
}
