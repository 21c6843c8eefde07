/*
 * Handles a request that adds one option to a select question. It reads the question id, the
 * option text and an optional key from the request, builds the final key, looks the question up
 * through the request's manager factory and adds the option. A missing or unparseable id, missing
 * option text or an unknown question yields FAILURE; otherwise the result is SUCCESS.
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
 * Action for adding a select option for a question.
 */
public class AddOptionAction extends Action {

    // Parameter names.
    private static final String PARAM_OPTION_NAME = "option";
    private static final String PARAM_KEY_NAME = "key";
    private static final String PARAM_ADD_KEY_NAME = "addKey";
    private static final String PARAM_QUESTION_ID = "id";

    public ActionResult perform(Form genericForm, HttpServletRequest request) {
        // Fetch parameters.
        Long id = null;
        String optionName = null;
        String key = null;
        if (request.getParameter(PARAM_QUESTION_ID) != null) {
            try {
                // A malformed id is swallowed here and then caught by the null check below.
                id = Long.parseLong(request.getParameter(PARAM_QUESTION_ID));
            } catch (NumberFormatException ignored) { }
        }
        if (id == null) {
            return ActionResult.FAILURE;
        }
        if (request.getParameter(PARAM_OPTION_NAME) != null) {
            optionName = request.getParameter(PARAM_OPTION_NAME);
            if (request.getParameter(PARAM_KEY_NAME) != null) {
                key = request.getParameter(PARAM_KEY_NAME);
            } else {
                key = optionName;
            }
            
            // A non-empty addKey is appended after an underscore. For example, option "Yes" with
            // no key and addKey "2" gives key "Yes_2", while an empty addKey leaves the key
            // unchanged.
            if (request.getParameter(PARAM_ADD_KEY_NAME) != null && !request.getParameter(PARAM_ADD_KEY_NAME).equals("")) {
                key = key + "_" + request.getParameter(PARAM_ADD_KEY_NAME);
            }

            // Fetch question.
            QuestionManager manager
                    = ManagerFactoryLocator.getManagerFactory(request).getQuestionManager();
            // The cast assumes the id names a select question; any other question type throws
            // ClassCastException rather than returning FAILURE.
            SelectInputQuestion question = (SelectInputQuestion) manager.getQuestion(id);
            if (question == null) {
                return ActionResult.FAILURE;
            }

            // Add option.
            question.addOption(optionName, key);
        } else {
            return ActionResult.FAILURE;
        }
        return ActionResult.SUCCESS;
    }
}
