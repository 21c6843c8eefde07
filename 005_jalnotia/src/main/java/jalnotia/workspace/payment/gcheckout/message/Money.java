/*
 * Pairs a currency code string with a double amount. The no-argument constructor leaves the
 * currency null and the amount 0.
 */
package jalnotia.workspace.payment.gcheckout.message;

/**
 * An amount in a currency, e.g. 12.5 EUR.
 */
public class Money {

    private String currency;

    private double amount;

    public Money() {
    }

    public Money(String currency, double amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Prints the amount first, so 12.5 with "EUR" gives "12.5 EUR", and a null currency prints as
     * "null".
     */
    public String toString() {
        return amount + " " + currency;
    }
}
