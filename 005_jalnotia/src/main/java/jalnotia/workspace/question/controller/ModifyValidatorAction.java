/*
 * Base validator action called by ModifyQuestionAction, which copies the enabled flag from the
 * validator's sub-form onto the form's current validator.
 */
package jalnotia.workspace.question.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.question.domain.Validator;

/**
 * Action to modify validator.
 */
public class ModifyValidatorAction extends Action<QuestionForm>
{

    /**
     * Constructor for ModifyValidatorAction.
     */
    public ModifyValidatorAction()
    {
    }


    /**
     * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form,javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(QuestionForm form, HttpServletRequest request)
    {
        // The caller must have set the current validator; its id selects the matching
        // ValidatorForm inside the question form.
        Validator validator = form.getCurrentValidator();
        ValidatorForm validatorForm = form.getValidatorForm(validator.getId());
        validator.setEnabled(validatorForm.isEnabled());
        return ActionResult.SUCCESS;
    }


}
