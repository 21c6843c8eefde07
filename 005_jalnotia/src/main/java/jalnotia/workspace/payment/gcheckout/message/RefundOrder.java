package jalnotia.workspace.payment.gcheckout.message;

/**
 * Command to refund an amount of an order, with the reason and a comment.
 */
public class RefundOrder extends Command {

    private Money amount;
    private String reason;
    private String comment;

    public Money getAmount() {
        return amount;
    }

    public void setAmount(Money amount) {
        this.amount = amount;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
