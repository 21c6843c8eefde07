package jalnotia.workspace.payment.gcheckout.message;

/**
 * Command that sends a text message to the buyer and can also send a notification e-mail.
 */
public class SendBuyerMessage extends Command {

	private String message;

	private boolean sendEmail;

	public String getMessage() {
		return message;
	}

	/**
	 * @return true to send a notification e-mail to the buyer, false otherwise.
	 */
	public boolean isSendEmail() {
		return sendEmail;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}
}
