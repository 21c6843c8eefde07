/*
 * Handles a request that moves one option of a question one place up or down. It needs a long id
 * plus optionToMove and whereToMove parameters. A missing or malformed id, a missing option or
 * direction, or an unknown question returns FAILURE. The question is cast to CountryQuestion, and
 * only the exact strings "up" and "down" move anything.
 */
package jalnotia.workspace.question.controller.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.CountryQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action for moving a select option for a question.
 */
public class MoveOptionAction extends Action {

    // Parameter names.
    private static final String PARAM_POSITION = "whereToMove";
    private static final String PARAM_OPTION_ID = "optionToMove";
    private static final String PARAM_QUESTION_ID = "id";

    @Override
	public ActionResult perform(Form genericForm, HttpServletRequest request) {
        // Fetch parameters.
        Long id = null;
        String optionId = null;
        String position = null;
        if (request.getParameter(PARAM_QUESTION_ID) != null) {
            try {
                id = Long.parseLong(request.getParameter(PARAM_QUESTION_ID));
            } catch (NumberFormatException ignored) { }
        }
        if (id == null) {
            return ActionResult.FAILURE;
        }
        if (request.getParameter(PARAM_OPTION_ID) != null) {
            optionId = request.getParameter(PARAM_OPTION_ID);
            if (request.getParameter(PARAM_POSITION) != null) {
            	position = request.getParameter(PARAM_POSITION);

            	// Fetch question.
            	QuestionManager manager
            		= ManagerFactoryLocator.getManagerFactory(request).getQuestionManager();
            	// The cast assumes the id names a CountryQuestion; any other type throws
            	// ClassCastException instead of returning FAILURE.
            	CountryQuestion question = (CountryQuestion) manager.getQuestion(id);
            	if (question == null)
            		return ActionResult.FAILURE;

            	// Move option.
            	if (position.equals("up")) {
            		question.moveOptionUp(optionId);
            	}
            	else if (position.equals("down")) {
            		question.moveOptionDown(optionId);
            	}
            }
            else {
                return ActionResult.FAILURE;
            }
        }
        else {
            return ActionResult.FAILURE;
        }
        return ActionResult.SUCCESS;
    }
}
