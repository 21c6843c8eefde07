/*
 * One timestamped entry in an identification transaction's log: its kind (created, sent or
 * received), free-text details, and the transaction status recorded when the entry was added. The
 * enum fields are also exposed as integer ids through protected accessors that convert in both
 * directions.
 */
package jalnotia.workspace.payment.identification.domain;

import java.util.Date;

import jalnotia.domain.AbstractIdentifiable;

public class IdentificationHistory extends AbstractIdentifiable {

	private Long id;
	
	private Date time;
	
	private String details;
	
	private IdentificationHistoryType type;

	private IdentificationStatus identificationStatus;
	
	public IdentificationHistory() { }
	
	/**
	 * Stamps the current time; the status stays null here and is filled in when
	 * IdentificationTransaction.addHistoryItem adds the entry.
	 */
	public IdentificationHistory(IdentificationHistoryType type, String details) {
		this.time = new Date();
		this.type = type;
		this.details = details;
	}
	
	public String getDetails() {
		return this.details;
	}
	
	public void setDetails(String details) {
		this.details = details;
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public IdentificationStatus getIdentificationStatus() {
		return identificationStatus;
	}

	public void setIdentificationStatus(
			IdentificationStatus identificationStatus) {
		this.identificationStatus = identificationStatus;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
	
	public IdentificationHistoryType getType() {
		return type;
	}
	
	public void setType(IdentificationHistoryType type) {
		this.type = type;
	}
	
	protected Integer getTypeId() {
		if (this.type == null) {
			return null;
		}
		return this.type.getId();
	}
	
	/**
	 * A null id leaves the current type unchanged, unlike setIdentificationStatusId, which clears
	 * the status on null; an id other than 0 to 2 sets the type to null.
	 */
	protected void setTypeId(Integer id) {
		if (id != null) {
			this.type = IdentificationHistoryType.getHistoryType(id);
		}
	}
	
	/**
	 * @return identificationStatusId, or null if no status is set
	 */
	protected Integer getIdentificationStatusId() {
		if (identificationStatus != null) {
			return identificationStatus.getId();
		}
		return null;
	}

	protected void setIdentificationStatusId(
			Integer identificationStatusId) {
		if (identificationStatusId != null) {
			// getStatus returns null for ids outside 0 to 3, so an unknown id also leaves the
			// status null.
			identificationStatus = IdentificationStatus
					.getStatus(identificationStatusId);
		} else {
			identificationStatus = null;
		}
	}
}
