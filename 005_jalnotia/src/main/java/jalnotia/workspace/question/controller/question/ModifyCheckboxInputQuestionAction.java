/*
 * Copies the checkbox default value from the submitted form onto the stored checkbox question. The
 * question is loaded by the form's id, and the checkbox subform is fetched under the question's
 * name, so the form must hold a subform registered under that same name. The result is always
 * SUCCESS.
 */
package jalnotia.workspace.question.controller.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.CheckboxInputQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action for modifying a checkbox input field question.
 */
public class ModifyCheckboxInputQuestionAction extends Action<QuestionForm> {
    public ActionResult perform(QuestionForm form,
            HttpServletRequest request) {
        // Fetch question.
        QuestionManager manager
                = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        // There is no null check, so the id must name an existing checkbox question.
        CheckboxInputQuestion question
                = (CheckboxInputQuestion) manager.getQuestion(form.getId());

        // Fetch selected subform.
        CheckboxInputQuestionForm checkboxInputQuestionForm
                = (CheckboxInputQuestionForm) form.getSubform(question.getName());

        // Modify question.
        question.setDefaultValue(checkboxInputQuestionForm.getDefaultValue());

        return ActionResult.SUCCESS;
    }
}
