/*
 * Edits one question's settings over a reset, populate and validate cycle. reset picks the
 * question (the id parameter, else the id kept in the session, else the first question), stores
 * its id in the session, and copies its fields here. It also builds a ValidatorForm for each
 * validator whose type has a registered factory and resets the subform registered under the
 * question's name. populate reads edited fields from the request and forwards it to those
 * children. validate checks id, label and custom type id, then merges the children's errors.
 * currentValidator is set around each child call, and children exist only after reset.
 */
package jalnotia.workspace.question.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.FormFactory;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.question.controller.question.CheckboxInputQuestionForm;
import jalnotia.workspace.question.controller.question.SelectInputQuestionForm;
import jalnotia.workspace.question.controller.question.TextInputQuestionForm;
import jalnotia.workspace.question.controller.question.TextareaInputQuestionForm;
import jalnotia.workspace.question.controller.validator.LengthValidatorForm;
import jalnotia.workspace.question.controller.validator.WhitelistValidatorForm;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.Validator;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class QuestionForm extends Form {
	public QuestionForm() {
		// Subforms are keyed by question name, so a question's name selects its type-specific
		// editor; validator forms are keyed by validator id and filled only by reset.
		setSubforms(new HashMap<String, Form>());
		setValidatorForms(new HashMap<Long, ValidatorForm>());

		// XXX: Use dependency injection instead?
		addSubform("city", new TextInputQuestionForm(this));
		addSubform("company_registration_number", new TextInputQuestionForm(this));
		addSubform("company", new TextInputQuestionForm(this));
		addSubform("coupon_code", new TextInputQuestionForm(this));
		addSubform("custom_checkbox", new CheckboxInputQuestionForm(this));
		addSubform("custom_multiselect", new SelectInputQuestionForm(this));
		addSubform("custom_select", new SelectInputQuestionForm(this));
		addSubform("custom_text", new TextInputQuestionForm(this));
		addSubform("custom_textarea", new TextareaInputQuestionForm(this));
		addSubform("direct_marketing", new CheckboxInputQuestionForm(this));
		addSubform("e_invoice_address", new TextInputQuestionForm(this));
		addSubform("email", new TextInputQuestionForm(this));
		addSubform("fax", new TextInputQuestionForm(this));
		addSubform("first_name", new TextInputQuestionForm(this));
		addSubform("gsm", new TextInputQuestionForm(this));
		addSubform("phone", new TextInputQuestionForm(this));
		addSubform("pricing_contract_group", new TextInputQuestionForm(this));
		addSubform("state", new TextInputQuestionForm(this));
		addSubform("street", new TextInputQuestionForm(this));
		addSubform("name", new TextInputQuestionForm(this));
	}

	private void addSubform(String questionTypeName, Form form) {
		this.subforms.put(questionTypeName, form);
	}

	public Question.ClientMode getClientMode() {
		return clientMode;
	}

	public Validator getCurrentValidator() {
		return currentValidator;
	}

	public Long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns the id stored by setQuestionId in the session, or null if none has been stored yet.
	 */
	private static Long getQuestionId(HttpServletRequest request) {
		return (Long)(request.getSession().getAttribute(QuestionForm.ATTR_QUESTION_ID));
	}

	public Form getSubform(String typeName) {
		return subforms.get(typeName);
	}

	public Boolean isCustomerEnabled() {
		return customerEnabled;
	}

	public Boolean isOrderEnabled() {
		return orderEnabled;
	}

	public Boolean isRequired() {
		return required;
	}

	public Long getTypeId() {
		return typeId;
	}

	/**
	 * Returns null for a validator whose type has no registered factory, or for any validator
	 * before reset has built the forms.
	 */
	public ValidatorForm getValidatorForm(Long validatorId) {
		return getValidatorForms().get(validatorId);
	}

	private Map<Long, ValidatorForm> getValidatorForms() {
		return validatorForms;
	}

	public Boolean isUsedInMatchingEnabled() {
		return usedInMatchingEnabled;
	}

	@Override
	public void populate(HttpServletRequest request) {
		// An absent or empty clientMode keeps the value reset copied from the question; a name
		// matching no constant makes valueOf throw IllegalArgumentException.
		if (request.getParameter(PARAM_CLIENT_MODE) != null
			&& !request.getParameter(PARAM_CLIENT_MODE).equals(""))
		{
			setClientMode(Question.ClientMode.valueOf(request.getParameter(PARAM_CLIENT_MODE)));
		}
		// parseBoolean yields false for a missing parameter, so an unchecked checkbox, which
		// browsers do not submit, reads as false.
		setCustomerEnabled(Boolean.parseBoolean(request.getParameter(PARAM_CUSTOMER_ENABLED)));
		// Cleared first so a missing or non-numeric id such as "abc" leaves null instead of the
		// previous id; with a null id no question is looked up and no validator form or subform is
		// populated.
		setId(null);
		if (request.getParameter(PARAM_ID) != null) {
			try {
				setId(Long.parseLong(request.getParameter(PARAM_ID)));
			} catch (NumberFormatException cause) {}
		}
		setLabel(request.getParameter(PARAM_LABEL));
		setOrderEnabled(Boolean.parseBoolean(request.getParameter(PARAM_ORDER_ENABLED)));
		setRequired(Boolean.parseBoolean(request.getParameter(PARAM_REQUIRED)));
		setUsedInMatchingEnabled(Boolean.parseBoolean(request.getParameter(PARAM_USED_IN_MATCHING_ENABLED)));
		// Same pattern as id: an unparsable type id becomes null, which validate later reports as
		// required for custom questions.
		setTypeId(null);
		if (request.getParameter(PARAM_TYPE_ID) != null) {
			try {
				setTypeId(Long.parseLong(request.getParameter(PARAM_TYPE_ID)));
			} catch (NumberFormatException cause) {}
		}
		QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
		if (getId() != null) {
			Question question = manager.getQuestion(getId());
			if (question != null) {
				// Populate validators
				for (Validator validator : question) {
					// Each validator form builds its parameter name from the parent's current
					// validator id, so this must be set before its populate call.
					setCurrentValidator(validator);
					Form validatorForm = getValidatorForm(validator.getId());
					if (validatorForm != null) {
						validatorForm.populate(request);
					}
				}
				// Cleared so no later call reads a validator left over from the loop.
				setCurrentValidator(null);
				// Populate subform
				Form subform = getSubform(question.getName());
				if (subform != null) {
					subform.populate(request);
				}
			}
		}
	}

	@Override
	public void reset(HttpServletRequest request) {
		Question question = null;
		Long id = null;
		if (request.getParameter(PARAM_ID) != null) {
			try {
				// A non-numeric id parameter is ignored and treated as absent, so the session
				// value is used instead.
				id = Long.parseLong(request.getParameter(PARAM_ID));
			} catch (NumberFormatException cause) {}
		}
		if (id == null) {
			// Read previously set question ID.
			id = getQuestionId(request);
		}
		QuestionManager manager = ManagerFactoryLocator.getManagerFactory(request).getQuestionManager();
		QuestionCollection questions = manager.getQuestions();
		if (id != null) {
			question = questions.getQuestion(id);
		}
		// Used when no id is known or the stored id matches no question in the collection: the
		// first question is taken, and an empty collection leaves the id null.
		if (question == null) {
			if (questions.iterator().hasNext()) {
				question = questions.iterator().next();
				id = question.getId();
			} else {
				id = null;
			}
		}
		// Stored so a later request without an id reopens the same question; null is stored when
		// there are no questions.
		setQuestionId(request, id);

		// Everything is cleared before copying, so with no question the form stays blank rather
		// than keeping the previous question's values.
		setClientMode(null);
		setCustomerEnabled(null);
		setId(null);
		setLabel(null);
		setOrderEnabled(null);
		setRequired(null);
		setTypeId(null);
		setUsedInMatchingEnabled(null);
		getValidatorForms().clear();

		if (question == null) {
			return;
		}

		setClientMode(question.getClientMode());
		setCustomerEnabled(question.isCustomerEnabled());
		setId(question.getId());
		setLabel(question.getLabel());
		setOrderEnabled(question.isOrderEnabled());
		setRequired(question.isRequired());
		setTypeId(question.getTypeId());
		setUsedInMatchingEnabled(question.isUsedInMatchingEnabled());

		// Create validator forms
		for (Validator validator : question) {
			setCurrentValidator(validator);
			// The factory map is keyed by validator type name; a validator whose type has no entry
			// gets no form and is skipped by populate and validate.
			FormFactory validatorFormFactory = validatorFormFactories.get(validator.getTypeId());
			if (validatorFormFactory != null) {
				ValidatorForm validatorForm = (ValidatorForm)validatorFormFactory.createForm();
				getValidatorForms().put(validator.getId(), validatorForm);
				// The parent must be set before reset, because ValidatorForm.reset reads the
				// enabled flag from the parent's current validator.
				validatorForm.setParent(this);
				validatorForm.reset(request);
			}
		}
		setCurrentValidator(null);

		// Create subform
		Form subform = getSubform(question.getName());
		if (subform != null) {
			subform.reset(request);
		}
	}

	protected static void setQuestionId(HttpServletRequest request, Long id) {
		request.getSession().setAttribute(QuestionForm.ATTR_QUESTION_ID, id);
	}

	private void setClientMode(Question.ClientMode clientMode) {
		this.clientMode = clientMode;
	}

	public void setCurrentValidator(Validator validator) {
		this.currentValidator = validator;
	}

	private void setCustomerEnabled(Boolean customerEnabled) {
		this.customerEnabled = customerEnabled;
	}

	private void setId(Long id) {
		this.id = id;
	}

	private void setLabel(String label) {
		this.label = label;
	}

	private void setOrderEnabled(Boolean orderEnabled) {
		this.orderEnabled = orderEnabled;
	}

	private void setRequired(Boolean required) {
		this.required = required;
	}

	private void setSubforms(Map<String, Form> subforms) {
		this.subforms = subforms;
	}

	private void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	private void setUsedInMatchingEnabled(Boolean usedInMatchingEnabled) {
		this.usedInMatchingEnabled = usedInMatchingEnabled;
	}

	private void setValidatorForms(Map<Long, ValidatorForm> validatorForms) {
		this.validatorForms = validatorForms;
	}

	@Override
	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		// Without an id or a matching question, the result is one global failure message and no
		// field checks run.
		if (getId() == null) {
			errors.reject(new Message("label.mvc_action_failure"));
			return errors;
		}
		QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
		Question question = manager.getQuestion(getId());
		if (question == null) {
			errors.reject(new Message("label.mvc_action_failure"));
			return errors;
		}
		// A null or empty label is reported against the label field.
		if (getLabel() == null || getLabel().equals("")) {
			errors.rejectValue(PARAM_LABEL, new Message("label.required"));
		}
		// Type ids are checked only for custom questions. A custom type id must be at least
		// FIRST_CUSTOM_QUESTION and, if it differs from the question's current one, unused by any
		// other question, so resubmitting the unchanged type id passes.
		if (question.isCustom()) {
			if (getTypeId() == null) {
				errors.rejectValue(PARAM_TYPE_ID, new Message("label.required"));
			} else if (getTypeId() < QuestionManager.FIRST_CUSTOM_QUESTION) {
				errors.rejectValue(PARAM_TYPE_ID, new Message("label.integer_must_be_greater_than_or_equal_to_N", Long.toString(QuestionManager.FIRST_CUSTOM_QUESTION)));
			} else if (!getTypeId().equals(question.getTypeId()) && manager.getQuestions().getQuestionByTypeId(typeId) != null) {
				errors.rejectValue(PARAM_TYPE_ID, new Message("label.value_must_be_unique"));
			}
		}
		// Validate validators
		for (Validator validator : question) {
			setCurrentValidator(validator);
			Form validatorForm = getValidatorForm(validator.getId());
			if (validatorForm != null) {
				errors.addAll(validatorForm.validate());
			}
		}
		setCurrentValidator(null);
		// Validate subform
		Form subform = getSubform(question.getName());
		if (subform != null) {
			errors.addAll(subform.validate());
		}
		return errors;
	}

	Logger logger = Logger.getLogger(QuestionForm.class);
	/**
	 * The session key is prefixed with the class name so it does not collide with other session
	 * attributes.
	 */
	private static final String	ATTR_QUESTION_ID		= QuestionForm.class.getName()
															+ ".id";
	private static final String	PARAM_CLIENT_MODE		= "clientMode";
	private static final String PARAM_CUSTOMER_ENABLED	= "customerEnabled";
	private static final String	PARAM_ID				= "id";
	private static final String PARAM_LABEL				= "label";
	private static final String PARAM_ORDER_ENABLED		= "orderEnabled";
	private static final String PARAM_REQUIRED			= "required";
	private static final String PARAM_TYPE_ID			= "typeId";
	private static final String PARAM_USED_IN_MATCHING_ENABLED = "usedInMatchingEnabled";
	/**
	 * Maps a validator type name to the factory for its form; EMailAddressValidator uses the base
	 * ValidatorForm, which carries only the enabled flag.
	 */
	private static final Map<String, FormFactory>	validatorFormFactories	= new HashMap<String, FormFactory>();

	static {
		validatorFormFactories.put("EMailAddressValidator", new FormFactory(ValidatorForm.class));
		validatorFormFactories.put("LengthValidator", new FormFactory(LengthValidatorForm.class));
		validatorFormFactories.put("WhitelistValidator", new FormFactory(WhitelistValidatorForm.class));
	}

	private Question.ClientMode		clientMode;
	/**
	 * Non-null only while a loop is passing through a question's validators; validator forms read
	 * it through their parent.
	 */
	private Validator				currentValidator;
	private Boolean					customerEnabled;
	private Long					id;
	private String					label;
	private Boolean					orderEnabled;
	private Boolean					required;
	private Map<String, Form>		subforms;
	private Long					typeId;
	private Boolean					usedInMatchingEnabled;
	private Map<Long, ValidatorForm> validatorForms;
}
