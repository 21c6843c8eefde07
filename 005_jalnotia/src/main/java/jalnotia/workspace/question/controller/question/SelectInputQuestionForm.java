/*
 * Holds the option lines of a select question while it is edited, tied to a parent QuestionForm
 * that supplies the question id. reset loads the stored option keys, populate replaces them with
 * the non-blank lines of the submitted text, and ModifySelectInputQuestionAction reads the result
 * through getSelectOptions. A LinkedHashSet keeps the entered order and drops duplicate lines.
 * validate reports no errors.
 */
package jalnotia.workspace.question.controller.question;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.util.Utils;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.SelectInputQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Form representing the properties of a select input question.
 */
public class SelectInputQuestionForm extends Form {

    // Parameter names.
    private static final String PARAM_SELECT_OPTIONS = "selectOptions";

    // Fields.
    private QuestionForm questionForm;

    // Form parameters.
    private Set<String> selectOptions;

    /**
     * Constructor.
     */
    public SelectInputQuestionForm(QuestionForm questionForm) {
        setQuestionForm(questionForm);
        setSelectOptions(new LinkedHashSet<String>());
    }

    private QuestionForm getQuestionForm() {
        return this.questionForm;
    }

    public Set<String> getSelectOptions() {
        // Callers get a read-only view, so the options change only through populate and reset.
        return Collections.unmodifiableSet(selectOptions);
    }

    public void populate(HttpServletRequest request) {
        // Collect select options.
        Set<String> selectOptions = new LinkedHashSet<String>();
        String selectOptionString = request.getParameter(PARAM_SELECT_OPTIONS);
        if (selectOptionString != null) {
            for (String selectOption
                    : Utils.split(Utils.crlf(selectOptionString), "\n")) {
                // Blank or whitespace-only lines are skipped, but kept lines are added untrimmed,
                // so " Yes" and "Yes" stay distinct.
                if (!selectOption.trim().equals("")) {
                    selectOptions.add(selectOption);
                }
            }
        }
        setSelectOptions(selectOptions);
    }

    public void reset(HttpServletRequest request) {
        QuestionManager manager
                = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        SelectInputQuestion question
                = (SelectInputQuestion) manager.getQuestion(getQuestionForm().getId());
        // The option keys are loaded, not their values. Copying them into a new set lets populate
        // or reset replace it without touching the question's map.
        setSelectOptions(new LinkedHashSet<String>(question.getOptions().keySet()));
    }

    private void setQuestionForm(QuestionForm questionForm) {
        this.questionForm = questionForm;
    }

    private void setSelectOptions(Set<String> selectOptions) {
        this.selectOptions = selectOptions;
    }

    public FormErrors validate() {
        return new FormErrors();
    }

}
