/*
 * Applies the input size from the text-input subform to the stored one-line question. The question
 * is loaded by the form's id, and its subform is found under the question's name. SUCCESS is
 * always returned.
 */
package jalnotia.workspace.question.controller.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.TextInputQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action for modifying a one-line input field question.
 */
public class ModifyTextInputQuestionAction extends Action<QuestionForm> {

    public ActionResult perform(QuestionForm form,
            HttpServletRequest request) {
        // Fetch question.
        QuestionManager manager
                = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        TextInputQuestion question
                = (TextInputQuestion) manager.getQuestion(form.getId());

        // Fetch selected subform.
        TextInputQuestionForm textInputQuestionForm
                = (TextInputQuestionForm) form.getSubform(question.getName());

        // Modify question.
        if (question.isInputSizeConfigurable()) {
            // Only a question whose size is configurable takes the value, which matches
            // TextInputQuestionForm leaving the size null otherwise.
            question.setInputSize(textInputQuestionForm.getInputSize());
        }

        return ActionResult.SUCCESS;
    }
}
