/*
 * Record of one identification attempt: the method code, caller, return URL, start time, current
 * status and an ordered history log. The status starts as PENDING, and create() also stamps the
 * start time. Each history entry takes the transaction's status at the moment it is added, so
 * hasIdentified, which scans that log, reflects statuses that were recorded rather than the
 * current status field.
 */
package jalnotia.workspace.payment.identification.domain;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jalnotia.domain.AbstractIdentifiable;

public class IdentificationTransaction extends AbstractIdentifiable {

	/** ID of identification transaction */
	private Long id;

	/** the time when transaction is started */
	private Date time;

	/** identification method */
	private String identificationMethod;

	/** the ID of caller for this identification process */
	private String callerId;

	/** returnUrl after identification transaction */
	private String returnUrl;

	/** status of transaction */
	private IdentificationStatus status;

	/** the history of transaction */
	private List<IdentificationHistory> history;

	/**
	 * Every instance starts as PENDING, including instances built without create(), whose time
	 * stays null.
	 */
	protected IdentificationTransaction() {
		// Default status is PENDING
		this.status = IdentificationStatus.PENDING;
	}

	public static IdentificationTransaction create() {
		IdentificationTransaction transaction = new IdentificationTransaction();
		// set transaction time
		transaction.setTime(new Date());

		return transaction;
	}

	public List<IdentificationHistory> getHistory() {
		return history;
	}

	protected void setHistory(List<IdentificationHistory> history) {
		this.history = history;
	}

	/**
	 * Overwrites the item's status with this transaction's current one, so set the status before
	 * adding an entry that should record it. The list is created on first use and keeps entries in
	 * insertion order.
	 */
	public void addHistoryItem(IdentificationHistory item) {
		if (this.history == null) {
			this.history = new LinkedList<IdentificationHistory>();
		}
		item.setIdentificationStatus(status);
		this.history.add(item);
	}

	/**
	 * True if any entry ever recorded IDENTIFIED, even when the current status has since changed;
	 * false when there is no history.
	 */
	public boolean hasIdentified() {
		if (this.history != null) {
			for (IdentificationHistory historyItem: this.history) {
				if (historyItem.getIdentificationStatus() == IdentificationStatus.IDENTIFIED) {
					return true;
				}
			}
		}
		return false;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIdentificationMethod() {
		return identificationMethod;
	}

	public void setIdentificationMethod(String identificationMethod) {
		this.identificationMethod = identificationMethod;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	protected Integer getStatusId() {
		if (status == null) {
			return null;
		}
		return status.getId();
	}

	/**
	 * A null id clears the status, and an id outside 0 to 3 also leaves it null, because getStatus
	 * returns null for such ids.
	 */
	protected void setStatusId(Integer id) {
		if (id != null) {
			this.status = IdentificationStatus.getStatus(id);
		} else {
			this.status = null;
		}
	}

	public IdentificationStatus getStatus() {
		return this.status;
	}

	public void setStatus(IdentificationStatus status) {
		this.status = status;
	}
}
