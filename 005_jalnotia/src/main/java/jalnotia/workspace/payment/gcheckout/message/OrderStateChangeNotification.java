/*
 * Notification bean recording a change of order state: the previous and new fulfillment and
 * financial states, a reason text and a timestamp. Each of the four state fields can be set from
 * an enum or from a constant name; the name setters convert with valueOf. toString prints every
 * field on its own line for logging.
 */
package jalnotia.workspace.payment.gcheckout.message;

import java.util.Date;

import jalnotia.workspace.payment.gcheckout.FinancialOrderState;
import jalnotia.workspace.payment.gcheckout.FulfillmentOrderState;

public class OrderStateChangeNotification extends Notification {

    /**
     * The four state fields are independent; nothing here compares new with previous, so equal
     * values are stored as given.
     */
    private FulfillmentOrderState newFulfillmentOrderState;

    private FinancialOrderState newFinancialOrderState;

    private FulfillmentOrderState previousFulfillmentOrderState;

    private FinancialOrderState previousFinancialOrderState;

    private Date timestamp;

    private String reason;

    public FinancialOrderState getNewFinancialOrderState() {
        return newFinancialOrderState;
    }

    public FulfillmentOrderState getNewFulfillmentOrderState() {
        return newFulfillmentOrderState;
    }

    public FinancialOrderState getPreviousFinancialOrderState() {
        return previousFinancialOrderState;
    }

    public FulfillmentOrderState getPreviousFulfillmentOrderState() {
        return previousFulfillmentOrderState;
    }

    public String getReason() {
        return reason;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setNewFinancialOrderState(FinancialOrderState newFinancialOrderState) {
        this.newFinancialOrderState = newFinancialOrderState;
    }

    public void setNewFulfillmentOrderState(FulfillmentOrderState newFulfillmentOrderState) {
        this.newFulfillmentOrderState = newFulfillmentOrderState;
    }

    public void setPreviousFinancialOrderState(FinancialOrderState previousFinancialOrderState) {
        this.previousFinancialOrderState = previousFinancialOrderState;
    }

    public void setPreviousFulfillmentOrderState(FulfillmentOrderState previousFulfillmentOrderState) {
        this.previousFulfillmentOrderState = previousFulfillmentOrderState;
    }

    /**
     * Converts by exact constant name: a name matching no FinancialOrderState constant throws
     * IllegalArgumentException and leaves the earlier value in place, and null throws
     * NullPointerException.
     */
    public void setNewFinancialOrderStateName(String finacialOrderStateName) {
        this.newFinancialOrderState = FinancialOrderState.valueOf(finacialOrderStateName);
    }

    public void setNewFulfillmentOrderStateName(String fulfillmentOrderStateName) {
        this.newFulfillmentOrderState = FulfillmentOrderState.valueOf(fulfillmentOrderStateName);
    }

    /**
     * Same valueOf rule as the new-state setters; the enum and name setters write the same field,
     * so whichever is called last wins.
     */
    public void setPreviousFinancialOrderStateName(String finacialOrderStateName) {
        this.previousFinancialOrderState = FinancialOrderState.valueOf(finacialOrderStateName);
    }

    public void setPreviousFulfillmentOrderStateName(String fulfillmentOrderStateName) {
        this.previousFulfillmentOrderState = FulfillmentOrderState.valueOf(fulfillmentOrderStateName);
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Starts with a blank line after the bracket and prints unset fields as null; the
        // timestamp prints through Date's own toString in the JVM's default zone.
        return "OrderStateChangeNotification [\n\n serialNumber: " + getSerialNumber() + "\n newFulfillmentOrderState: " + newFulfillmentOrderState + "\n newFinancialOrderState: " + newFinancialOrderState + "\n previousFulfillmentOrderState: " + previousFulfillmentOrderState
                + "\n previousFinancialOrderState: " + previousFinancialOrderState + "\n reason: " + reason + "\n timestamp: " + timestamp + "\n]";
    }

}
