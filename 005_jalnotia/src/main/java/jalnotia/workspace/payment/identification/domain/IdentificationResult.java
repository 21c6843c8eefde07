package jalnotia.workspace.payment.identification.domain;

public enum IdentificationResult {

	/** The default state. */
	PENDING(0, "PENDING"),
	
	/** User is identified */  
	IDENTIFIED(1, "IDENTIFIED"),
	
	/** User has cancelled identification or session has timeout out */
	CANCELLED(2, "CANCELLED"),

	/** Identification failed */
	FAILED(3, "FAILED"),
	
	/**
	 * Has no IdentificationStatus counterpart: the manager leaves the status unchanged and notes
	 * the MAC failure in the history details.
	 */
	FAILED_RETURN_MAC(4, "FAILED_RETURN_MAC");
	

	/**
	 * Unknown ids map to PENDING, whereas IdentificationStatus.getStatus returns null. A null id
	 * throws NullPointerException when unboxed.
	 */
	public static IdentificationResult getIdentificationResult(Integer id) {
		switch (id) {
		case 0: return PENDING;
		case 1: return IDENTIFIED;
		case 2: return CANCELLED;
		case 3: return FAILED;
		case 4: return FAILED_RETURN_MAC;
		}
		
		return PENDING;
	}
	
	/** name (shown in lists) */
	private String resultCode;
	
	/** id (saved to database) */
	private Integer id;

	IdentificationResult(Integer id, String resultCode) {
		this.resultCode = resultCode;
		this.id = new Integer(id);
	}

	public String getResultCode() {
		return this.resultCode;
	}
	
	public Integer getId() {
		return this.id;
	}
}
