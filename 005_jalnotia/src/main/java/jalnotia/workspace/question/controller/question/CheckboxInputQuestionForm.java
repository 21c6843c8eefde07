/*
 * Holds the default-checked value of a checkbox question while it is edited, tied to a parent
 * QuestionForm whose id identifies the question. reset loads the value from the stored question,
 * populate overwrites it from the request, and ModifyCheckboxInputQuestionAction later reads it
 * through getDefaultValue. validate never reports errors.
 */
package jalnotia.workspace.question.controller.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.CheckboxInputQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Form representing the properties of a checkbox input question.
 */
public class CheckboxInputQuestionForm extends Form {

    // Parameter names.
    private static final String PARAM_DEFAULT_VALUE = "checkboxDefaultValue";

    // Form parameters.
    private boolean defaultValue;

    // Fields.
    private QuestionForm questionForm;

    /**
     * Constructor.
     */
    public CheckboxInputQuestionForm(QuestionForm questionForm) {
        setQuestionForm(questionForm);
    }

    public boolean getDefaultValue() {
        return this.defaultValue;
    }

    private QuestionForm getQuestionForm() {
        return this.questionForm;
    }

    public void populate(HttpServletRequest request) {
        // Browsers send a checkbox parameter only when it is checked, so its mere presence means
        // true, whatever its value.
        if (request.getParameter(PARAM_DEFAULT_VALUE) != null) {
            setDefaultValue(true);
        } else {
            setDefaultValue(false);
        }
    }

    public void reset(HttpServletRequest request) {
        // A null id means the question does not exist yet, so the default falls back to false.
        if (getQuestionForm().getId() != null) {
            QuestionManager manager
                    = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            CheckboxInputQuestion question
                    = (CheckboxInputQuestion) manager.getQuestion(getQuestionForm().getId());
            setDefaultValue(question.getDefaultValue());
        } else {
            setDefaultValue(false);
        }
    }

    private void setDefaultValue(boolean value) {
        this.defaultValue = value;
    }

    private void setQuestionForm(QuestionForm questionForm) {
        this.questionForm = questionForm;
    }

    public FormErrors validate() {
        return new FormErrors();
    }

}
