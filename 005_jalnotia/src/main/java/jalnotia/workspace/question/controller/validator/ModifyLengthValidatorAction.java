/*
 * Saves the edited lengths onto the current LengthValidator after the base action's work. It takes
 * them from the LengthValidatorForm registered under that validator's id, so null lengths are
 * copied as null.
 */
package jalnotia.workspace.question.controller.validator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.question.controller.ModifyValidatorAction;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.validator.LengthValidator;

/**
 * Action to modify a length validator: the enabled flag and both lengths.
 */
public class ModifyLengthValidatorAction extends ModifyValidatorAction {

    @Override
    public ActionResult perform(QuestionForm form, HttpServletRequest request) {
        // The base result is ignored, and this method always returns SUCCESS.
        super.perform(form, request);
        LengthValidator validator = (LengthValidator) form.getCurrentValidator();
        LengthValidatorForm validatorForm = (LengthValidatorForm) form.getValidatorForm(validator.getId());
        validator.setMinLength(validatorForm.getMinLength());
        validator.setMaxLength(validatorForm.getMaxLength());
        return ActionResult.SUCCESS;
    }
}
