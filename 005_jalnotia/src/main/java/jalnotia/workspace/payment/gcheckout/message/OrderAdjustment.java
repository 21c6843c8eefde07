/*
 * Value holder for shipping, total tax and adjustment total, used as NewOrderNotification's
 * orderAdjustment; it does not implement GoogleCheckoutMessage, so it cannot be passed where that
 * interface is expected.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class OrderAdjustment {

    private Shipping shipping;

    private Money totalTax;

    private Money adjustmentTotal;

    public Money getAdjustmentTotal() {
        return adjustmentTotal;
    }

    public Shipping getShipping() {
        return shipping;
    }

    public Money getTotalTax() {
        return totalTax;
    }

    public void setAdjustmentTotal(Money adjustmentTotal) {
        this.adjustmentTotal = adjustmentTotal;
    }

    public void setShipping(Shipping shipping) {
        this.shipping = shipping;
    }

    public void setTotalTax(Money totalTax) {
        this.totalTax = totalTax;
    }

}
