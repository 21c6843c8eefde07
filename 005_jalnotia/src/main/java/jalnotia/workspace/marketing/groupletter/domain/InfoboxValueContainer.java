/*
 * Holds four fixed counts for one batch of addresses: addresses, restrictions, errors and
 * blacklisted entries. It derives how many emails are left to send. The setters are private, so
 * the values can't change after construction.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.io.Serializable;

public class InfoboxValueContainer implements Serializable {

    private int totalEmails;
    private int totalRestrictions;
    private int totalErrors;
    private int totalBlacklisted;

    public InfoboxValueContainer(int totalEmails, int totalRestrictions, int totalErrors, int totalBlacklisted) {
        setTotalEmails(totalEmails);
        setTotalRestrictions(totalRestrictions);
        setTotalErrors(totalErrors);
        setTotalBlacklisted(totalBlacklisted);
    }

    public int getTotalEmails() {
        return totalEmails;
    }

    private void setTotalEmails(int totalEmails) {
        this.totalEmails = totalEmails;
    }

    public int getTotalErrors() {
        return totalErrors;
    }

    private void setTotalErrors(int totalErrors) {
        this.totalErrors = totalErrors;
    }

    public int getTotalRestrictions() {
        return totalRestrictions;
    }

    private void setTotalRestrictions(int totalRestrictions) {
        this.totalRestrictions = totalRestrictions;
    }

    private void setTotalBlacklisted(int totalBlacklisted) {
        this.totalBlacklisted = totalBlacklisted;
    }

    public int getTotalBlacklisted() {
        return totalBlacklisted;
    }

    /**
     * Example: 100 addresses, 10 blacklisted and 5 restricted give 85. For 10, 8 and 5 the
     * difference is -3, and Math.max clamps it to 0.
     */
    public int getTotalEmailsToSend() {
        return Math.max(getTotalEmails() - getTotalBlacklisted() - getTotalRestrictions(), 0);
    }
}
