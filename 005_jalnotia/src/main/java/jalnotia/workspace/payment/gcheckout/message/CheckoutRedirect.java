package jalnotia.workspace.payment.gcheckout.message;

/**
 * Google's answer to a checkout request: the address the buyer is sent to.
 */
public class CheckoutRedirect implements GoogleCheckoutMessage {

    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
