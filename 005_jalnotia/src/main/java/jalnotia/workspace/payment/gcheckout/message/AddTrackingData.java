/*
 * Command that attaches a TrackingData value to the inherited Google order number.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class AddTrackingData extends Command {

    private TrackingData trackingData;

    public TrackingData getTrackingData() {
        return trackingData;
    }

    public void setTrackingData(TrackingData trackingData) {
        this.trackingData = trackingData;
    }

}
