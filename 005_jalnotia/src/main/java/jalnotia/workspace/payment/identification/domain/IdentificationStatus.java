package jalnotia.workspace.payment.identification.domain;

public enum IdentificationStatus {

	/** The default state of the transaction when it is created */ 
	PENDING(0, "pending"),
	
	/** User is identified */  
	IDENTIFIED(1, "identified"),
	
	/** User has cancelled identification or session has timeout out */
	CANCELLED(2, "cancelled"),

	/** Identification failed */
	FAILED(3, "failed"),

	;

	/**
	 * Ids 0 to 3 map to constants, and any other id gives null. A null id throws
	 * NullPointerException when unboxed.
	 */
	public static IdentificationStatus getStatus(Integer id) {
		switch (id) {
		case 0: return PENDING;
		case 1: return IDENTIFIED;
		case 2: return CANCELLED;
		case 3: return FAILED;
		}
		return null;
	}

	/** id (saved to database) */
	private Integer id;
	
	/** name (shown in lists) */
	private String label;

	/**
	 * Ids 0 to 3 match the ids of the same-named IdentificationResult values. The manager maps
	 * between the two by name in a switch, not by id.
	 */
	IdentificationStatus(int id, String label) {
		this.id = new Integer(id);
		this.label = label;
	}

	public Integer getId() {
		return id;
	}

	public String getLabel() {
		return this.label;
	}

}
