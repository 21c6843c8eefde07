package jalnotia.workspace.payment.gcheckout.message;

import java.util.Date;

/**
 * Notification carrying the risk data for an order: AVS and CVN results, billing address, buyer
 * account details and protection eligibility.
 */
public class RiskInformationNotification extends Notification {

	/**
	 * Constant names are the response codes themselves, so valueOf and toString map between code
	 * and constant with no lookup table.
	 */
	enum AVSResponse {
		Y ("Full AVS match (address and postal code)"),
		P ("Partial AVS match (postal code only)"),
		A ("Partial AVS match (address only)"),
		N ("No AVS match"),
		U ("AVS not supported by issuer");

		private String description;
		
		private AVSResponse(String description) {
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Same scheme as AVSResponse: each constant name is the single-letter CVN code.
	 */
	enum CVNResponse {
		M ("CVN match"), 
		N ("No CVN match"),
		U ("CVN not available"), 
		E ("CVN error");
		
		private String description;
		
		private CVNResponse(String description) {
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
	}

	private Address billingAddress;

	private AVSResponse avsResponse;

	private CVNResponse cvnResponse;

	private boolean eligibleForProtection;

	private String partialCcNumber;

	private int buyerAccountAge;

	private String ipAddress;

	private Date timestamp;

	/**
	 * @return the value corresponding to the following AVS response codes:
	 *         <p/>
	 *         Full AVS match (address and postal code): Y
	 *         Partial AVS match (postal code only): P
	 *         Partial AVS match (address only): A
	 *         No AVS match: N
	 *         AVS not supported by issuer: U
	 */
	public String getAvsResponseCode() {
		// Returns the constant name, such as "Y", or null when no code has been set.
		return avsResponse != null? avsResponse.toString(): null;
	}

	public Address getBillingAddress() {
		return billingAddress;
	}

	/**
	 * @return the age of this Google Checkout buyer's account.
	 */
	public int getBuyerAccountAge() {
		return buyerAccountAge;
	}

	/**
	 * @return the value corresponding to the following CVN response codes:
	 *         <p/>
	 *         CVN match: M
	 *         No CVN match: N
	 *         CVN not available: U
	 *         CVN error: E
	 */
	public String getCvnResponseCode() {
		return cvnResponse != null? cvnResponse.toString(): null;
	}

	/**
	 * @return true if the order is eligible for payment protection, false otherwise.
	 */
	public boolean isEligibleForProtection() {
		return eligibleForProtection;
	}

	/**
	 * @return the IP address of the buyer. 
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * @return a partial credit card number.
	 */
	public String getPartialCcNumber() {
		return partialCcNumber;
	}

	/**
	 * @return the timestamp of the request.
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	public void setAvsResponseCode(String avsResponseCode) {
		// A null code clears the value. Any other string must match a constant name exactly,
		// including case; otherwise valueOf throws IllegalArgumentException.
		this.avsResponse = avsResponseCode != null? AVSResponse.valueOf(avsResponseCode): null;
	}

	public void setBillingAddress(Address billingAddress) {
		this.billingAddress = billingAddress;
	}

	public void setBuyerAccountAge(int buyerAccountAge) {
		this.buyerAccountAge = buyerAccountAge;
	}

	public void setCvnResponseCode(String cvnResponseCode) {
		// Same rules as setAvsResponseCode: null clears, and an unknown or lower-case code throws.
		this.cvnResponse = cvnResponseCode != null? CVNResponse.valueOf(cvnResponseCode): null;
	}

	public void setEligibleForProtection(boolean eligibleForProtection) {
		this.eligibleForProtection = eligibleForProtection;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setPartialCcNumber(String partialCcNumber) {
		this.partialCcNumber = partialCcNumber;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns an empty string rather than null when unset, unlike getAvsResponseCode.
	 */
	public String getAVSResponseDescription() {
		return avsResponse != null? avsResponse.getDescription(): "";
	}

	public String getCVNResponseDescription() {
		return cvnResponse != null? cvnResponse.getDescription(): "";
	}

	/**
	 * The AVS and CVN values print as their code letters, because enum toString gives the name.
	 */
	public String toString() {
		return "\nRiskInformationNotification [\n" + 
			" serialNumber: " + getSerialNumber() + "\n" +
			" eligibleForProtection: " + eligibleForProtection + "\n" +
			" billingAddress: " + billingAddress + "\n" +
			" avsResponse: " + avsResponse + "\n" +
			" cvnResponse: " + cvnResponse + "\n" +
			" partialCcNumber: " + partialCcNumber + "\n" +
			" buyerAccountAge: " + buyerAccountAge + "\n" +
			" ipAddress: " + ipAddress + "\n" +
			" timestamp: " + timestamp + "\n" +
			"]";
	}
}
