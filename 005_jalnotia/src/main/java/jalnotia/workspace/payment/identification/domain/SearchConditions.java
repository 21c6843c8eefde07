package jalnotia.workspace.payment.identification.domain;

import java.io.Serializable;

/**
 * Search conditions of the identification transaction list, kept in the admin session. A null
 * field adds no condition.
 */
public class SearchConditions implements Serializable {

	private Long id;

	private String callerId;

	/** Text searched anywhere in the details of the transaction's history. */
	private String history;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}
}
