/*
 * Holds the text of a refused request's error as one mutable string, which is null until set.
 */
package jalnotia.workspace.payment.gcheckout.message;

/**
 * Google's answer to a refused request.
 */
public class ErrorMessage implements GoogleCheckoutMessage {

    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
