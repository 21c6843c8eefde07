/*
 * Notification bean holding the latest and total charged amounts and a timestamp, filled through
 * its setters and printed by toString for logging.
 */
package jalnotia.workspace.payment.gcheckout.message;

import java.util.Date;

public class ChargeAmountNotification extends Notification {

    private Money latestChargeAmount;

    private Money totalChargeAmount;

    private Date timestamp;

    public Money getLatestChargeAmount() {
        return latestChargeAmount;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Money getTotalChargeAmount() {
        return totalChargeAmount;
    }

    public void setLatestChargeAmount(Money latestChargeAmount) {
        this.latestChargeAmount = latestChargeAmount;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalChargeAmount(Money totalChargeAmount) {
        this.totalChargeAmount = totalChargeAmount;
    }

    @Override
    public String toString() {
        // The output spans several lines and starts with the inherited serial number; any field
        // never set prints as null.
        return "ChargeAmountNotification [\n serialNumber: " + getSerialNumber() + "\n latestChargeAmount:"
                + latestChargeAmount + "\n totalChargeAmount: " + totalChargeAmount + "\n timestamp: " + timestamp
                + "\n]";
    }

}
