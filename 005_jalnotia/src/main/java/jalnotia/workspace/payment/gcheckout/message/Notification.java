/*
 * Abstract base of the notification messages, holding the Google order number and serial number
 * that each subclass inherits; ChargeAmountNotification and OrderStateChangeNotification print the
 * serial number in toString.
 */
package jalnotia.workspace.payment.gcheckout.message;

public abstract class Notification implements GoogleCheckoutMessage {

    private String googleOrderNumber;

    public String getGoogleOrderNumber() {
        return googleOrderNumber;
    }

    public void setGoogleOrderNumber(String googleOrderNumber) {
        this.googleOrderNumber = googleOrderNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    private String serialNumber;

}
