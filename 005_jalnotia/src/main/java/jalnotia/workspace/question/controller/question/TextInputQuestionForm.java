/*
 * Holds the input size of a one-line question while it is edited, tied to a parent QuestionForm
 * for the question id. Each of populate, reset and validate looks the question up again to ask
 * whether its size is configurable; when it is not, the size stays null and is not validated.
 * reset copies the stored size, populate parses the submitted one, and
 * ModifyTextInputQuestionAction reads it through getInputSize.
 */
package jalnotia.workspace.question.controller.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.TextInputQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Form representing the properties of a one-line input question.
 */
public class TextInputQuestionForm extends Form {

    // Parameter names.
    private static final String PARAM_INPUT_SIZE = "inputSize";

    // Form parameters.
    private Integer inputSize;

    // Fields.
    private QuestionForm questionForm;

    /**
     * Constructor.
     */
    public TextInputQuestionForm(QuestionForm questionForm) {
        setQuestionForm(questionForm);
    }

    public Integer getInputSize() {
        return this.inputSize;
    }

    protected QuestionForm getQuestionForm() {
        return this.questionForm;
    }

    public void populate(HttpServletRequest request) {
        // The size is cleared first, so a missing or unparseable parameter leaves null, which
        // validate reports as required; for example, "abc" or "" gives null.
        setInputSize(null);
        QuestionManager manager
                = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        // populate expects the parent id to name an existing text question.
        TextInputQuestion question
                = (TextInputQuestion) manager.getQuestion(getQuestionForm().getId());
        if (question.isInputSizeConfigurable() && request.getParameter(PARAM_INPUT_SIZE) != null) {
            try {
                setInputSize(Integer.parseInt(request.getParameter(PARAM_INPUT_SIZE)));
            } catch (NumberFormatException ignored) { }
        }
    }

    public void reset(HttpServletRequest request) {
        TextInputQuestion question = null;
        // A null id means there is no stored question, so the size is left null.
        if (getQuestionForm().getId() != null) {
            QuestionManager manager
                    = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            question
                    = (TextInputQuestion) manager.getQuestion(getQuestionForm().getId());
        }
        if (question != null && question.isInputSizeConfigurable()) {
            setInputSize(question.getInputSize());
        } else {
        	setInputSize(null);
        }
    }

    private void setInputSize(Integer inputSize) {
        this.inputSize = inputSize;
    }

    private void setQuestionForm(QuestionForm questionForm) {
        this.questionForm = questionForm;
    }

    public FormErrors validate() {
        FormErrors errors = new FormErrors();
        QuestionManager manager
                = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        TextInputQuestion question
                = (TextInputQuestion) manager.getQuestion(getQuestionForm().getId());
        if (question.isInputSizeConfigurable()) {
	        // The null test must run before the numeric comparison, which would otherwise unbox
	        // null. A value of "0" or "-5" yields label.integer_must_be_positive.
	        if (getInputSize() == null && question.isInputSizeConfigurable()) {
	            errors.rejectValue(PARAM_INPUT_SIZE, new Message("label.required"));
	        } else if (getInputSize() <= 0) {
	            errors.rejectValue(PARAM_INPUT_SIZE,
	                    new Message("label.integer_must_be_positive"));
	        }
        }
        return errors;
    }

}
