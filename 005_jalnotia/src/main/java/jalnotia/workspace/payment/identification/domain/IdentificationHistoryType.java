package jalnotia.workspace.payment.identification.domain;

public enum IdentificationHistoryType {

	/** Transaction is created in database */
	CREATED(0, "created"),
	
	/** user is redirected to the identification service */
	SENT(1, "sent"),

	/** user is redirected to this site from the identification service */
	RECEIVED(2, "received");
	
	/**
	 * Ids 0 to 2 map to constants, and any other id gives null. A null id throws
	 * NullPointerException when the switch unboxes it.
	 */
	public static IdentificationHistoryType getHistoryType(Integer id) {
		switch (id) {
		case 0: return CREATED;
		case 1: return SENT;
		case 2: return RECEIVED;
		}
		return null;
	}

	/** id (saved to database) */
	private final Integer id;
	
	/** label */
	private final String label;
	
	IdentificationHistoryType(int id, String label) {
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
