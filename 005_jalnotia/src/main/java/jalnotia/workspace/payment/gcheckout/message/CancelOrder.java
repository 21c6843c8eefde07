package jalnotia.workspace.payment.gcheckout.message;

/**
 * Command to cancel an order at Google, with the reason and a comment.
 */
public class CancelOrder extends Command {

    private String reason;
    private String comment;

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
