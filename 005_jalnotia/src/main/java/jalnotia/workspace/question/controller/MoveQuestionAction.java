/*
 * Moves the question named by questionId within the question collection by the signed offset
 * parameter, then saves the new order. Offset is parsed before id. A missing or non-numeric value,
 * or an unknown id, returns FAILURE without touching the collection.
 */
package jalnotia.workspace.question.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action to move question.
 */
@SuppressWarnings("unchecked")
public class MoveQuestionAction extends Action
{
    /** HTTP_PARAM: Question id */
    private static final String PARAM_ID     = "questionId";
    
    /** HTTP_PARAM: Offset */
    private static final String PARAM_OFFSET = "offset";
    

    /**
     * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form,javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(Form form, HttpServletRequest request)
    {
        Integer offset = null;
        Long id = null;
        
        if(request.getParameter(PARAM_OFFSET) != null) {
            // A parse failure such as "up" leaves offset null instead of throwing, so the request
            // fails below.
            try { offset = Integer.parseInt(request.getParameter(PARAM_OFFSET)); } catch(NumberFormatException nfe) { }
        }
        if(offset == null) {
            return ActionResult.FAILURE;
        }
        if(request.getParameter(PARAM_ID) != null) {
            try { id = Long.parseLong(request.getParameter(PARAM_ID)); } catch(NumberFormatException nfe) { }
        }
        if(id == null) {
            return ActionResult.FAILURE;
        }
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory(request).getQuestionManager();
        QuestionCollection questions = manager.getQuestions();
        Question question = questions.getQuestion(id);
        if(question == null) {
            return ActionResult.FAILURE;
        }
        // The collection is saved only after a move on a question that was found.
        questions.moveQuestion(question, offset);
        manager.save(questions);

        return ActionResult.SUCCESS;
    }

}
