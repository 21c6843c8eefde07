/*
 * Handles a request that removes one option from a select question, identified by the id and
 * optionId request parameters. The id must parse as a long and the question must exist. A missing
 * or malformed id, a missing optionId or an unknown question returns FAILURE; otherwise the option
 * is removed and SUCCESS is returned.
 */
package jalnotia.workspace.question.controller.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.SelectInputQuestion;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action for deleting a select option from a question.
 */
public class DeleteOptionAction extends Action {

    // Parameter names.
    private static final String PARAM_OPTION_ID = "optionId";
    private static final String PARAM_QUESTION_ID = "id";

    public ActionResult perform(Form genericForm, HttpServletRequest request) {
        // Fetch parameters.
        Long id = null;
        String optionId = null;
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

            // Fetch question.
            QuestionManager manager
                    = ManagerFactoryLocator.getManagerFactory(request).getQuestionManager();
            // The cast assumes a select question; any other type throws ClassCastException.
            SelectInputQuestion question = (SelectInputQuestion) manager.getQuestion(id);
            if (question == null) {
                return ActionResult.FAILURE;
            }

            // Delete option.
            question.removeOption(optionId);
        } else {
            return ActionResult.FAILURE;
        }
        return ActionResult.SUCCESS;
    }
}
