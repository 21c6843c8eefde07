/*
 * Copies the column and row counts from the textarea subform onto the stored custom textarea
 * question. The question is found by the form's id, and the subform is looked up under the
 * question's name. The counts are set as given, since TextareaInputQuestionForm's validate is
 * where missing or non-positive counts are rejected. SUCCESS is always returned.
 */
package jalnotia.workspace.question.controller.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.CustomTextareaQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action for modifying a custom textarea question.
 */
public class ModifyTextareaInputQuestionAction extends Action<QuestionForm> {

    public ActionResult perform(QuestionForm form,
            HttpServletRequest request) {
        // Fetch question.
        QuestionManager manager
                = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        // The cast requires a CustomTextareaQuestion; any other question type throws
        // ClassCastException.
        CustomTextareaQuestion question
                = (CustomTextareaQuestion) manager.getQuestion(form.getId());

        // Fetch selected subform.
        TextareaInputQuestionForm textareaInputQuestionForm
                = (TextareaInputQuestionForm) form.getSubform(question.getName());

        // Modify question.
        question.setInputColumns(textareaInputQuestionForm.getInputColumns());
        question.setInputRows(textareaInputQuestionForm.getInputRows());

        return ActionResult.SUCCESS;
    }
}
