/*
 * Notification bean holding the latest and total refunded amounts as Money values, alongside the
 * inherited Google order and serial numbers; it has no timestamp and no custom toString.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class RefundAmountNotification extends Notification {

    private Money latestRefundAmount;

    private Money totalRefundAmount;

    public Money getLatestRefundAmount() {
        return latestRefundAmount;
    }

    public Money getTotalRefundAmount() {
        return totalRefundAmount;
    }

    public void setLatestRefundAmount(Money latestRefundAmount) {
        this.latestRefundAmount = latestRefundAmount;
    }

    public void setTotalRefundAmount(Money totalRefundAmount) {
        this.totalRefundAmount = totalRefundAmount;
    }

}
