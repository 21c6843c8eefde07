/*
 * Holds optional filters for exporting orders: id bounds and id lists, a date range, include and
 * exclude lists of handling and payment status names, sum bounds, customer ids, and sort rules. It
 * is Serializable so it can travel as a parameter of the remote exportOrders call, which passes it
 * on to the order export. Each setter and getter only stores or returns one field, with no checks.
 */
package jalnotia.openinterface;

import java.io.Serializable;
import java.util.Calendar;

public class OrderCriteria implements Serializable {

    /**
     * The fields are package-private, so code in this package can read them directly. All are
     * object or array types, so each one can be null.
     */
    Long idGreaterThan;
    Long idLessThan;
    Long[] idIn;
    /**
     * Both bounds are Calendar values, which carry a time zone along with the instant.
     */
    Calendar dateAfter;
    Calendar dateBefore;
    String[] handlingStatusNameIn;
    String[] handlingStatusNameNotIn;
    String[] paymentStatusNameIn;
    String[] paymentStatusNameNotIn;
    Double sumGreaterThan;
    Double sumLessThan;
    String[] customerIdIn;
    /**
     * Sort rules are kept in the caller's array order.
     */
    OrderCriteriaSortRule[] sortRules;

    /**
     * A new instance has every field left null.
     */
    public OrderCriteria() {
        super();
    }

    public void setIdGreaterThan(Long idGreaterThan) {
        this.idGreaterThan = idGreaterThan;
    }

    public Long getIdGreaterThan() {
        return idGreaterThan;
    }

    public void setIdLessThan(Long idLessThan) {
        this.idLessThan = idLessThan;
    }

    public Long getIdLessThan() {
        return idLessThan;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * the getter. The other array setters work the same way.
     */
    public void setIdIn(Long[] idIn) {
        this.idIn = idIn;
    }

    public Long[] getIdIn() {
        return idIn;
    }

    public void setDateAfter(Calendar dateAfter) {
        this.dateAfter = dateAfter;
    }

    public Calendar getDateAfter() {
        return dateAfter;
    }

    public void setDateBefore(Calendar dateBefore) {
        this.dateBefore = dateBefore;
    }

    public Calendar getDateBefore() {
        return dateBefore;
    }

    public void setHandlingStatusNameIn(String[] handlingStatusNameIn) {
        this.handlingStatusNameIn = handlingStatusNameIn;
    }

    public String[] getHandlingStatusNameIn() {
        return handlingStatusNameIn;
    }

    public void setHandlingStatusNameNotIn(String[] handlingStatusNameNotIn) {
        this.handlingStatusNameNotIn = handlingStatusNameNotIn;
    }

    public String[] getHandlingStatusNameNotIn() {
        return handlingStatusNameNotIn;
    }

    public void setPaymentStatusNameIn(String[] paymentStatusNameIn) {
        this.paymentStatusNameIn = paymentStatusNameIn;
    }

    public String[] getPaymentStatusNameIn() {
        return paymentStatusNameIn;
    }

    public void setPaymentStatusNameNotIn(String[] paymentStatusNameNotIn) {
        this.paymentStatusNameNotIn = paymentStatusNameNotIn;
    }

    public String[] getPaymentStatusNameNotIn() {
        return paymentStatusNameNotIn;
    }

    public void setSumGreaterThan(Double sumGreaterThan) {
        this.sumGreaterThan = sumGreaterThan;
    }

    public Double getSumGreaterThan() {
        return sumGreaterThan;
    }

    public void setSumLessThan(Double sumLessThan) {
        this.sumLessThan = sumLessThan;
    }

    public Double getSumLessThan() {
        return sumLessThan;
    }

    public void setCustomerIdIn(String[] customerIdIn) {
        this.customerIdIn = customerIdIn;
    }

    public String[] getCustomerIdIn() {
        return customerIdIn;
    }

    public OrderCriteriaSortRule[] getSortRules() {
        return sortRules;
    }

    public void setSortRules(OrderCriteriaSortRule[] sortRules) {
        this.sortRules = sortRules;
    }

}
