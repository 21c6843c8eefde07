/*
 * Deletes the question named by the questionId request parameter through the question manager. A
 * missing or non-numeric id, or an id with no matching question, returns FAILURE.
 */
package jalnotia.workspace.question.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action to delete a question.
 */
@SuppressWarnings("unchecked")
public class DeleteQuestionAction extends Action
{
    /** HTTP_PARAM: Question id */
    private static final String PARAM_QUESTION_ID = "questionId";
    

    /**
     * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form,javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(Form form, HttpServletRequest request)
    {
        Long id = null;
        
        if(request.getParameter(PARAM_QUESTION_ID) != null) {
            // A non-numeric value such as "abc" leaves id null instead of throwing, so the request
            // ends in FAILURE below.
            try { id = Long.parseLong(request.getParameter(PARAM_QUESTION_ID)); } catch(NumberFormatException nfe) { }
        }
        if(id == null) {
            return ActionResult.FAILURE;
        }
        // Unlike the create and modify actions, this looks up the manager factory with the
        // request.
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory(request).getQuestionManager();
        Question question = manager.getQuestions().getQuestion(id);
        if(question == null) {
            return ActionResult.FAILURE;
        }
        manager.removeQuestion(question);

        return ActionResult.SUCCESS;
    }


}
