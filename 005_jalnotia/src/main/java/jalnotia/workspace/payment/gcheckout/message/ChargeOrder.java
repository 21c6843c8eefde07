/*
 * Command carrying a Money amount alongside the inherited Google order number.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class ChargeOrder extends Command {

    private Money amount;

    public Money getAmount() {
        return amount;
    }

    public void setAmount(Money amount) {
        this.amount = amount;
    }

}
