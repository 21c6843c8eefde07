/*
 * Base form for one validator of a question, holding only its enabled flag; it reads the validator
 * from its parent's current validator, so the parent must set that before reset or populate, and
 * validate never reports errors.
 */
package jalnotia.workspace.question.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.workspace.question.domain.Validator;

public class ValidatorForm extends Form {
	public String getEnabledParameterName() {
		// For a validator with id 7 the parameter is "validator.enabled_7", which keeps each
		// validator's checkbox apart on one page.
		return PARAM_ENABLED + getParent().getCurrentValidator().getId();
	}

	protected QuestionForm getParent() {
		return parent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void populate(HttpServletRequest request) {
		setEnabled(Boolean.parseBoolean(request.getParameter(getEnabledParameterName())));
	}

	@Override
	public void reset(HttpServletRequest request) {
		Validator validator = getParent().getCurrentValidator();
		setEnabled(validator.isEnabled());
	}

	private void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected void setParent(QuestionForm parent) {
		// Takes the parent's controller along with the parent reference.
		setController(parent.getController());
		this.parent = parent;
	}

	@Override
	public FormErrors validate() {
		return new FormErrors();
	}

	private static final String	PARAM_ENABLED	= "validator.enabled_";

	private boolean				enabled;
	private QuestionForm		parent;
}
