/*
 * Holds customer search criteria, each set through its own setter, and tells the Filter base which
 * order properties are allowed and what their default direction is. A static map shared by every
 * instance lists the five sortable properties. isOrderingPossible checks whether a property is a
 * key in that map, and isDefaultOrderingAscending reads its stored flag. Answers are kept per
 * question-type id in a map the constructor creates.
 */
package jalnotia.workspace.customer.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalnotia.data.Filter;
import jalnotia.workspace.customer.controller.Expression;
import jalnotia.workspace.customer.domain.Customer;

public class CustomerFilter extends Filter<Customer> implements Serializable {

	/**
	 * Keys are order properties and values are true for ascending. The static block at the end of
	 * the class fills it once, after this initializer has run, because static code runs in source
	 * order.
	 */
	private static final Map<String, Boolean> defaultOrderingDirections = new HashMap<String, Boolean>();

	private String answer;

	private Long contactPersonId;

	private Long groupId;

	private Boolean noContactPerson;

	private String number;

	private String accountLogin;

	private List<Expression> totalSumSearch;

	private Map<Long, String> answersToQuestions;

	private boolean matchOnlyAnswerStart;

	/**
	 * Starts ordering on "created", which the map lists with false, so the default property passes
	 * isOrderingPossible. totalSumSearch and the other criteria stay null until set.
	 */
	public CustomerFilter() {
		setOrderProperty("created");
		answersToQuestions = new HashMap<Long, String>();
	}

	public String getAnswer() {
		return answer;
	}

	public String getAccountLogin() {
		return accountLogin;
	}

	public Long getContactPersonId() {
		return contactPersonId;
	}

	public Long getGroupId() {
		return groupId;
	}

	public String getNumber() {
		return number;
	}

	public List<Expression> getTotalSumSearch() {
		return totalSumSearch;
	}

	@Override
	public boolean isDefaultOrderingAscending(String property) {
		// Call this only for a property that isOrderingPossible accepts: an unlisted key gives
		// null, and unboxing that null to boolean throws NullPointerException.
		return defaultOrderingDirections.get(property);
	}

	public Boolean isNoContactPerson() {
		return noContactPerson;
	}

	@Override
	public boolean isOrderingPossible(String property) {
		return defaultOrderingDirections.containsKey(property);
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * A second answer for the same question type replaces the first; getAnswersToQuestions returns
	 * this same live map rather than a copy.
	 */
	public void setAnswerToQuestion(long questionTypeId, String answer) {
		answersToQuestions.put(questionTypeId, answer);
	}

	public void setContactPersonId(Long contactPersonId) {
		this.contactPersonId = contactPersonId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public void setNoContactPerson(Boolean noContactPerson) {
		this.noContactPerson = noContactPerson;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setAccountLogin(String accountLogin) {
		this.accountLogin = accountLogin;
	}

	public void setTotalSumSearch(List<Expression> totalSumSearch) {
		this.totalSumSearch = totalSumSearch;
	}

	public Map<Long, String> getAnswersToQuestions() {
		return answersToQuestions;
	}

	public boolean isMatchOnlyAnswerStart() {
		return matchOnlyAnswerStart;
	}

	public void setMatchOnlyAnswerStart(boolean matchOnlyAnswerStart) {
		this.matchOnlyAnswerStart = matchOnlyAnswerStart;
	}

	static {
		defaultOrderingDirections.put("number", true);
		defaultOrderingDirections.put("account.login", true);
		defaultOrderingDirections.put("contactPerson.name", true);
		defaultOrderingDirections.put("statistics.totalSum", false);
		defaultOrderingDirections.put("created", false);
	}
}
