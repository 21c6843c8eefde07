/*
 * Notification bean with the latest and total chargeback amounts as Money values; unlike the
 * charge notification it has no timestamp and keeps Object's toString.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class ChargebackAmountNotification extends Notification {

    private Money latestChargebackAmount;

    private Money totalChargebackAmount;

    public Money getLatestChargebackAmount() {
        return latestChargebackAmount;
    }

    public Money getTotalChargebackAmount() {
        return totalChargebackAmount;
    }

    public void setLatestChargebackAmount(Money latestChargebackAmount) {
        this.latestChargebackAmount = latestChargebackAmount;
    }

    public void setTotalChargebackAmount(Money totalChargebackAmount) {
        this.totalChargebackAmount = totalChargebackAmount;
    }

}
