/*
 * Holds a shipment's carrier and tracking number; the carrier can be set and read either as the
 * Carrier enum or as its constant name.
 */
package jalnotia.workspace.payment.gcheckout.message;

public class TrackingData {

	public static enum Carrier {DHL, FedEx, UPS, USPS, Other};
	
	private Carrier carrier;
	
	private String trackingNumber;

	public String getCarrierName() {
		if (carrier != null) {
			return carrier.toString();
		}
		return null;
	}

	public void setCarrier(Carrier carrier) {
		this.carrier = carrier;
	}

	public Carrier getCarrier() {
		return carrier;
	}

	public String getTrackingNumber() {
		return trackingNumber;
	}

	/**
	 * Carrier.valueOf accepts only an exact constant name such as "FedEx"; "fedex" throws
	 * IllegalArgumentException and null throws NullPointerException.
	 */
	public void setCarrierName(String name) {
		this.carrier = Carrier.valueOf(name);
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}
}
