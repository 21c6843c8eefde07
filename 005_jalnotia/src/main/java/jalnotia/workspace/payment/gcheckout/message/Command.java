/*
 * Abstract base of the command messages, holding only the Google order number that every subclass
 * inherits.
 */
package jalnotia.workspace.payment.gcheckout.message;

public abstract class Command implements GoogleCheckoutMessage {


    private String googleOrderNumber;

    public String getGoogleOrderNumber() {
        return googleOrderNumber;
    }

    public void setGoogleOrderNumber(String googleOrderNumber) {
        this.googleOrderNumber = googleOrderNumber;
    }

}
