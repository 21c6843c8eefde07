/*
 * Notification bean describing a newly placed order: cart, shipping and billing addresses, buyer
 * id, marketing consent, adjustments, total, both order states and a timestamp. The fields are
 * declared after the accessors. Each order state can be set either as an enum or by its constant
 * name, and the name setters convert through valueOf.
 */
package jalnotia.workspace.payment.gcheckout.message;

import java.util.Date;

import jalnotia.workspace.payment.gcheckout.FinancialOrderState;
import jalnotia.workspace.payment.gcheckout.FulfillmentOrderState;

public class NewOrderNotification extends Notification {

    public Address getBuyerBillingAddress() {
        return buyerBillingAddress;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public Address getBuyerShippingAddress() {
        return buyerShippingAddress;
    }

    /**
     * @return true if it is allowed to send marketing mail to the buyer.
     */
    public boolean isEmailMarketingAllowed() {
        return emailMarketingAllowed;
    }

    public FinancialOrderState getFinancialOrderState() {
        return financialOrderState;
    }

    public FulfillmentOrderState getFulfillmentOrderState() {
        return fulfillmentOrderState;
    }

    public Money getOrderTotal() {
        return orderTotal;
    }

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setBuyerBillingAddress(Address buyerBillingAddress) {
        this.buyerBillingAddress = buyerBillingAddress;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public void setBuyerShippingAddress(Address buyerShippingAddress) {
        this.buyerShippingAddress = buyerShippingAddress;
    }

    public void setEmailMarketingAllowed(boolean emailMarketingAllowed) {
        this.emailMarketingAllowed = emailMarketingAllowed;
    }

    public void setFinancialOrderState(FinancialOrderState financialOrderState) {
        this.financialOrderState = financialOrderState;
    }

    /**
     * valueOf needs the exact constant name, so text matching no constant throws
     * IllegalArgumentException and null throws NullPointerException; in either case the field
     * keeps its old value.
     */
    public void setFinancialOrderStateName(String finacialOrderStateName) {
        this.financialOrderState = FinancialOrderState.valueOf(finacialOrderStateName);
    }

    public void setFulfillmentOrderState(FulfillmentOrderState fulfillmentOrderState) {
        this.fulfillmentOrderState = fulfillmentOrderState;
    }

    /**
     * Same rule as setFinancialOrderStateName: the text must equal a FulfillmentOrderState
     * constant name exactly, case included.
     */
    public void setFulfillmentOrderStateName(String fulfillmentOrderStateName) {
        this.fulfillmentOrderState = FulfillmentOrderState.valueOf(fulfillmentOrderStateName);
    }

    public OrderAdjustment getOrderAdjustment() {
        return orderAdjustment;
    }

    public void setOrderAdjustment(OrderAdjustment orderAdjustment) {
        this.orderAdjustment = orderAdjustment;
    }

    public void setOrderTotal(Money orderTotal) {
        this.orderTotal = orderTotal;
    }

    public void setShoppingCart(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    private ShoppingCart shoppingCart;

    private Address buyerShippingAddress;

    private Address buyerBillingAddress;

    /**
     * Defaults to false when never set, so a missing value reads as marketing not allowed.
     */
    private boolean emailMarketingAllowed;

    /**
     * Carries shipping, tax and adjustment totals; null if never set.
     */
    private OrderAdjustment orderAdjustment;

    /**
     * Stored as given; nothing here checks it against the cart or adjustment amounts.
     */
    private Money orderTotal;

    private FulfillmentOrderState fulfillmentOrderState;

    private FinancialOrderState financialOrderState;

    private String buyerId;

    private Date timestamp;
}
