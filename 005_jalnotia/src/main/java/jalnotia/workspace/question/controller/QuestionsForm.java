/*
 * Collects an order id and a set of question ids from a request; validate only confirms that the
 * order id names an existing order and leaves the question ids unchecked.
 */
package jalnotia.workspace.question.controller;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class QuestionsForm extends Form {
	public QuestionsForm() {
		setQuestionIds(new HashSet<Long>());
	}

	private void addQuestionId(Long questionId) {
		this.questionIds.add(questionId);
	}

	private void clearQuestionIds() {
		this.questionIds.clear();
	}

	public Long getOrderId() {
		return orderId;
	}

	public Set<Long> getQuestionIds() {
		// A read-only view of the live set, so later populate or reset calls change what callers
		// already hold.
		return Collections.unmodifiableSet(questionIds);
	}

	@Override
	public void populate(HttpServletRequest request) {
		setOrderId(null);
		if (request.getParameter(PARAM_ORDER_ID) != null) {
			try {
				setOrderId(Long.parseLong(request.getParameter(PARAM_ORDER_ID)));
			} catch (NumberFormatException cause) {}
		}
		clearQuestionIds();
		// Each repeated questionIds value is parsed; non-numeric values are skipped and duplicates
		// collapse, so "3", "x", "3" gives {3}.
		String[] paramValues = request.getParameterValues(PARAM_QUESTION_IDS);
		if (paramValues != null) {
			for (String questionIdString : paramValues) {
				try {
					addQuestionId(Long.parseLong(questionIdString));
				} catch (NumberFormatException cause) {}
			}
		}
	}

	@Override
	public void reset(HttpServletRequest request) {
		setOrderId(null);
		clearQuestionIds();
	}

	private void setOrderId(Long id) {
		this.orderId = id;
	}

	private void setQuestionIds(Set<Long> questionIds) {
		this.questionIds = questionIds;
	}

	@Override
	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		// A missing or non-numeric orderId leaves it null and fails the same way as an unknown
		// order.
		if (getOrderId() != null && ManagerFactoryLocator
				.getManagerFactory()
				.getPersister()
				.getOrderSession()
				.loadOrder(getOrderId())
				!= null)
		{
			return errors;
		}
		errors.reject(new Message("label.mvc_action_failure"));
		return errors;
	}
	
	private static final String PARAM_ORDER_ID = "orderId";
	private static final String PARAM_QUESTION_IDS = "questionIds";

	private Long orderId;
	private Set<Long> questionIds;
}
