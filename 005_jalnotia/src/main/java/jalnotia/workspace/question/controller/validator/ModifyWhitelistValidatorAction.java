/*
 * Saves the edited string of allowed characters onto the current WhitelistValidator after the base
 * action's work. It reads the string from the WhitelistValidatorForm registered under that
 * validator's id.
 */
package jalnotia.workspace.question.controller.validator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.question.controller.ModifyValidatorAction;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

/**
 * Action to modify a whitelist validator: the enabled flag and the allowed characters.
 */
public class ModifyWhitelistValidatorAction extends ModifyValidatorAction {

    @Override
    public ActionResult perform(QuestionForm form, HttpServletRequest request) {
        super.perform(form, request);
        WhitelistValidator validator = (WhitelistValidator) form.getCurrentValidator();
        WhitelistValidatorForm validatorForm = (WhitelistValidatorForm) form.getValidatorForm(validator.getId());
        // Copied as sent, so a missing request parameter sets the whitelist string to null.
        validator.setWhitelistString(validatorForm.getWhitelist());
        return ActionResult.SUCCESS;
    }
}
