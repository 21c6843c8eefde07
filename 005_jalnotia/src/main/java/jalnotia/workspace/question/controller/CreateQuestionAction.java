/*
 * Handles the new-question form. It either revives a deleted built-in question whose name matches
 * the chosen type, or asks the form's factory to build a fresh one. The question then gets a type
 * id, joins the collection and is saved. The form's factory is dereferenced without a null check,
 * so this relies on NewQuestionForm.validate having required it.
 */
package jalnotia.workspace.question.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action to create question.
 */
@SuppressWarnings("rawtypes")
public class CreateQuestionAction extends Action<NewQuestionForm>
{
    /**
     * Construtor for CreateQuestionAction.
     */
    public CreateQuestionAction()
    {
    }
    
    
    /**
     * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form,javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(NewQuestionForm form, HttpServletRequest request)
    {
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        QuestionCollection questions = manager.getQuestions();
        Question question = null;
        // Reuse a previously deleted built-in question of the same type, if any
        for(Question q : manager.getDeletedQuestions()) {
            if(!q.isCustom() && q.getName().equals(form.getFactory().getTypeName())) {
                question = q;
                break;
            }
        }
        if(question != null) {
            question.setLabel(form.getLabel());
            // A revived question comes back in a neutral state: not required, hidden from clients,
            // and with customer, order and matching flags off, whatever it had when deleted.
            question.setRequired(false);
            question.setClientMode(Question.ClientMode.HIDDEN);
            question.setCustomerEnabled(false);
            question.setOrderEnabled(false);
            question.setUsedInMatchingEnabled(false);
        } else {
            question = form.getFactory().createQuestion(form.getLabel());
        }
        // The manager assigns the type id before the question joins the collection and is saved.
        manager.setNextTypeIdForCustomQuestion(question);
        questions.addQuestion(question);
        manager.save(questions);
        // Puts the new id on the request for the following question form, then removes the
        // new-question form from the controller.
        QuestionForm.setQuestionId(request, question.getId());
        getController().removeForm(request, "newQuestionForm");

        return ActionResult.SUCCESS;
    }

}
