/*
 * Rewrites the options of a select question from its subform. The question is loaded by the form's
 * id and the subform is fetched under the question's name, so both must match what the
 * QuestionForm holds. The new options go to setOptions in the form's order, and SUCCESS is always
 * returned.
 */
package jalnotia.workspace.question.controller.question;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.SelectInputQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action for modifying a select field question.
 */
public class ModifySelectInputQuestionAction extends Action<QuestionForm> {

    public ActionResult perform(QuestionForm form,
            HttpServletRequest request) {
        // Fetch question.
        QuestionManager manager
                = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        SelectInputQuestion question
                = (SelectInputQuestion) manager.getQuestion(form.getId());

        // Fetch selected subform.
        SelectInputQuestionForm selectInputQuestionForm
                = (SelectInputQuestionForm) form.getSubform(question.getName());

        // Get select options.
        Map<String, String> selectOptions = new LinkedHashMap<String, String>();
        // Each line becomes an entry whose key and value are the same text, so line "Yes" becomes
        // "Yes" -> "Yes". The set coming from the form already holds no duplicates.
        for (String selectOption : selectInputQuestionForm.getSelectOptions()) {
            selectOptions.put(selectOption, selectOption);
        }

        // Modify question.
        question.setOptions(selectOptions);

        return ActionResult.SUCCESS;
    }
}
