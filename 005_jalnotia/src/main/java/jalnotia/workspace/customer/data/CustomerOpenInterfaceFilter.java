/*
 * Carries a fixed set of customer criteria, all passed at once to the constructor: user-id
 * equality, greater-than, less-than and set membership, two group names, before/after bounds on
 * creation, last visit, customer modification and admin modification, plus an operation type. Most
 * setters are private, so those criteria cannot change after construction. Only the modification
 * bounds and operationType have public setters. Ordering is limited by a static map like the one
 * in CustomerFilter, but without account.login.
 */
package jalnotia.workspace.customer.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jalnotia.data.Filter;
import jalnotia.workspace.customer.domain.Customer;

public class CustomerOpenInterfaceFilter extends Filter<Customer> {

	private String userId;

	private String gtUserId;

	private String ltUserId;

	private Set<String> inUserId;

	private String primaryCustomerGroup;

	private String customerGroup;

	private Date createdAfter;

	private Date createdBefore;

	private Date lastVisitBefore;

	private Date lastVisitAfter;

	private Date customerModifiedBefore;

	private Date customerModifiedAfter;

	private Date adminModifiedBefore;

	private Date adminModifiedAfter;

	private String operationType;

	/**
	 * Maps four sortable properties to their default direction, with true meaning ascending. It is
	 * shared by all instances and filled once by the static block below.
	 */
	private static final Map<String, Boolean> defaultOrderingDirections = new HashMap<String, Boolean>();

	static {
		defaultOrderingDirections.put("number", true);
		defaultOrderingDirections.put("contactPerson.name", true);
		defaultOrderingDirections.put("statistics.totalSum", false);
		defaultOrderingDirections.put("created", false);
	}

	/**
	 * No argument is checked; each is stored as given, null included. Callers passing arguments by
	 * position must follow the parameter order, which puts createdAfter before createdBefore but
	 * lastVisitBefore before lastVisitAfter. Each value then reaches the field of the same name
	 * through its setter.
	 */
	public CustomerOpenInterfaceFilter(String userId, String gtUserId, String ltUserId, Set<String> inUserId,
			String primaryCustomerGroup, String customerGroup, Date createdAfter, Date createdBefore,
			Date lastVisitBefore, Date lastVisitAfter, Date customerModifiedBefore, Date customerModifiedAfter,
			Date adminModifiedBefore, Date adminModifiedAfter, String operationType) {
		super();
		setUserId(userId);
		setGtUserId(gtUserId);
		setLtUserId(ltUserId);
		setInUserId(inUserId);
		setPrimaryCustomerGroup(primaryCustomerGroup);
		setCustomerGroup(customerGroup);
		setCreatedAfter(createdAfter);
		setCreatedBefore(createdBefore);
		setLastVisitAfter(lastVisitAfter);
		setLastVisitBefore(lastVisitBefore);
		setAdminModifiedBefore(adminModifiedBefore);
		setAdminModifiedAfter(adminModifiedAfter);
		setCustomerModifiedBefore(customerModifiedBefore);
		setCustomerModifiedAfter(customerModifiedAfter);
		setOperationType(operationType);
	}

	@Override
	protected boolean isDefaultOrderingAscending(String property) {
		// Call this only for properties that isOrderingPossible accepts; for an unlisted one the
		// map returns null, and unboxing it throws NullPointerException. It is protected here,
		// while CustomerFilter makes it public.
		return defaultOrderingDirections.get(property);
	}

	@Override
	public boolean isOrderingPossible(String property) {
		return defaultOrderingDirections.containsKey(property);
	}

	public Date getCreatedAfter() {
		return createdAfter;
	}

	private void setCreatedAfter(Date createdAfter) {
		this.createdAfter = createdAfter;
	}

	public Date getCreatedBefore() {
		return createdBefore;
	}

	private void setCreatedBefore(Date createdBefore) {
		this.createdBefore = createdBefore;
	}

	public String getCustomerGroup() {
		return customerGroup;
	}

	private void setCustomerGroup(String customerGroup) {
		this.customerGroup = customerGroup;
	}

	public String getGtUserId() {
		return gtUserId;
	}

	private void setGtUserId(String gtUserId) {
		this.gtUserId = gtUserId;
	}

	public Set<String> getInUserId() {
		return inUserId;
	}

	/**
	 * Stores the caller's set itself, so later changes to that set show through getInUserId.
	 */
	private void setInUserId(Set<String> inUserId) {
		this.inUserId = inUserId;
	}

	public Date getLastVisitAfter() {
		return lastVisitAfter;
	}

	private void setLastVisitAfter(Date lastVisitAfter) {
		this.lastVisitAfter = lastVisitAfter;
	}

	public Date getLastVisitBefore() {
		return lastVisitBefore;
	}

	private void setLastVisitBefore(Date lastVisitBefore) {
		this.lastVisitBefore = lastVisitBefore;
	}

	public String getLtUserId() {
		return ltUserId;
	}

	private void setLtUserId(String ltUserId) {
		this.ltUserId = ltUserId;
	}

	public String getPrimaryCustomerGroup() {
		return primaryCustomerGroup;
	}

	private void setPrimaryCustomerGroup(String primaryCustomerGroup) {
		this.primaryCustomerGroup = primaryCustomerGroup;
	}

	public String getUserId() {
		return userId;
	}

	private void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getAdminModifiedBefore() {
		return adminModifiedBefore;
	}

	/**
	 * These setters are public, unlike the user-id, group, creation and last-visit setters, so the
	 * modification bounds and operationType can be changed on an existing filter.
	 */
	public void setAdminModifiedBefore(Date adminModifiedBefore) {
		this.adminModifiedBefore = adminModifiedBefore;
	}

	public Date getCustomerModifiedBefore() {
		return customerModifiedBefore;
	}

	public void setCustomerModifiedBefore(Date customerModifiedBefore) {
		this.customerModifiedBefore = customerModifiedBefore;
	}

	public Date getAdminModifiedAfter() {
		return adminModifiedAfter;
	}

	public void setAdminModifiedAfter(Date adminModifiedAfter) {
		this.adminModifiedAfter = adminModifiedAfter;
	}

	public Date getCustomerModifiedAfter() {
		return customerModifiedAfter;
	}

	public void setCustomerModifiedAfter(Date customerModifiedAfter) {
		this.customerModifiedAfter = customerModifiedAfter;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
}
