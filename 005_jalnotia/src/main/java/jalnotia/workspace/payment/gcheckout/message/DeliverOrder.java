/*
 * Command holding tracking data and a send-email flag, which defaults to false, next to the
 * inherited Google order number.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class DeliverOrder extends Command {

    private TrackingData trackingData;

    boolean sendEmail;

    public boolean isSendEmail() {
        return sendEmail;
    }

    public TrackingData getTrackingData() {
        return trackingData;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public void setTrackingData(TrackingData trackingData) {
        this.trackingData = trackingData;
    }

}
