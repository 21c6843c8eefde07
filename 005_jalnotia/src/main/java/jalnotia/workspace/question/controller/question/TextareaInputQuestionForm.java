/*
 * Holds the column and row counts of a custom textarea question while it is edited, tied to a
 * parent QuestionForm for the question id. reset loads both counts from the stored question, or
 * sets null when there is no id or no question. populate parses the counts from the request,
 * validate requires both to be positive, and ModifyTextareaInputQuestionAction reads them through
 * the getters.
 */
package jalnotia.workspace.question.controller.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.CustomTextareaQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Form representing the properties of a textarea input question.
 */
public class TextareaInputQuestionForm extends Form {

    // Parameter names.
    private static final String PARAM_INPUT_COLUMNS = "inputColumns";
    private static final String PARAM_INPUT_ROWS = "inputRows";

    // Form parameters.
    private Integer inputColumns;
    private Integer inputRows;

    // Fields.
    private QuestionForm questionForm;

    /**
     * Constructor.
     */
    public TextareaInputQuestionForm(QuestionForm questionForm) {
        setQuestionForm(questionForm);
    }

    public Integer getInputColumns() {
        return this.inputColumns;
    }

    public Integer getInputRows() {
        return this.inputRows;
    }

    private QuestionForm getQuestionForm() {
        return this.questionForm;
    }

    public void populate(HttpServletRequest request) {
        // Each count is cleared before parsing, so a missing or non-numeric parameter leaves null
        // rather than an older value; for example, inputColumns "40" gives 40 and "forty" gives
        // null.
        setInputColumns(null);
        if (request.getParameter(PARAM_INPUT_COLUMNS) != null) {
            try {
                setInputColumns(Integer.parseInt(request.getParameter(PARAM_INPUT_COLUMNS)));
            } catch (NumberFormatException ignored) { }
        }
        setInputRows(null);
        if (request.getParameter(PARAM_INPUT_ROWS) != null) {
            try {
                setInputRows(Integer.parseInt(request.getParameter(PARAM_INPUT_ROWS)));
            } catch (NumberFormatException ignored) { }
        }
    }

    public void reset(HttpServletRequest request) {
        CustomTextareaQuestion question = null;
        if (getQuestionForm().getId() != null) {
            QuestionManager manager
                    = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            question
                    = (CustomTextareaQuestion) manager.getQuestion(getQuestionForm().getId());
        }
        // If the id is null or the lookup returns null, both counts are cleared, and validate then
        // reports them as required.
        if (question != null) {
            setInputColumns(question.getInputColumns());
            setInputRows(question.getInputRows());
        } else {
            setInputColumns(null);
            setInputRows(null);
        }
    }

    private void setInputColumns(Integer inputColumns) {
        this.inputColumns = inputColumns;
    }

    private void setInputRows(Integer inputRows) {
        this.inputRows = inputRows;
    }

    private void setQuestionForm(QuestionForm questionForm) {
        this.questionForm = questionForm;
    }

    public FormErrors validate() {
        FormErrors errors = new FormErrors();
        // Columns and rows are checked separately, so both can be reported in one pass, and the
        // null test comes first so the comparison never unboxes null. For example, columns null
        // and rows 0 give label.required for inputColumns and label.integer_must_be_positive for
        // inputRows.
        if (getInputColumns() == null) {
            errors.rejectValue(PARAM_INPUT_COLUMNS, new Message("label.required"));
        } else if (getInputColumns() <= 0) {
            errors.rejectValue(PARAM_INPUT_COLUMNS,
                    new Message("label.integer_must_be_positive"));
        }
        if (getInputRows() == null) {
            errors.rejectValue(PARAM_INPUT_ROWS, new Message("label.required"));
        } else if (getInputRows() <= 0) {
            errors.rejectValue(PARAM_INPUT_ROWS,
                    new Message("label.integer_must_be_positive"));
        }
        return errors;
    }

}
