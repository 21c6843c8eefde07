/*
 * Applies an edited question form to the stored question in a fixed order: general fields, then
 * validators, then a type-specific subaction. Each validator is handled by an action chosen by its
 * type id, and the subaction is chosen by the question's name; the question is then saved and
 * compacted. Validator actions read their target from the form's current-validator slot, so
 * perform sets it before each call and clears it afterwards. Both lookup tables are filled once in
 * the constructor, and a name or type id missing from them is skipped.
 */
package jalnotia.workspace.question.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.workspace.question.controller.question.ModifyCheckboxInputQuestionAction;
import jalnotia.workspace.question.controller.question.ModifySelectInputQuestionAction;
import jalnotia.workspace.question.controller.question.ModifyTextInputQuestionAction;
import jalnotia.workspace.question.controller.question.ModifyTextareaInputQuestionAction;
import jalnotia.workspace.question.controller.validator.ModifyLengthValidatorAction;
import jalnotia.workspace.question.controller.validator.ModifyWhitelistValidatorAction;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.Validator;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Action to modify question.
 */
@SuppressWarnings("unchecked")
public class ModifyQuestionAction extends Action<QuestionForm>
{
    /**
     * Maps a question name to the action that copies its type-specific input settings; names
     * sharing an action class still get separate instances.
     */
    private Map<String,Action<QuestionForm>> subactions           = new HashMap<String,Action<QuestionForm>>();
    /**
     * Maps a validator type id to its action; EMailAddressValidator uses the base
     * ModifyValidatorAction, which only toggles the enabled flag.
     */
    private Map<String,ModifyValidatorAction> validatorActions = new HashMap<String,ModifyValidatorAction>();

    /**
     * Constructor for ModifyQuestionAction.
     */
    public ModifyQuestionAction()
    {
        subactions.put("city",new ModifyTextInputQuestionAction());
        subactions.put("company_registration_number",new ModifyTextInputQuestionAction());
        subactions.put("company",new ModifyTextInputQuestionAction());
        subactions.put("coupon_code",new ModifyTextInputQuestionAction());
        subactions.put("custom_checkbox",new ModifyCheckboxInputQuestionAction());
        subactions.put("custom_multiselect",new ModifySelectInputQuestionAction());
        subactions.put("custom_select",new ModifySelectInputQuestionAction());
        subactions.put("custom_text",new ModifyTextInputQuestionAction());
        subactions.put("custom_textarea",new ModifyTextareaInputQuestionAction());
        subactions.put("direct_marketing",new ModifyCheckboxInputQuestionAction());
        subactions.put("e_invoice_address",new ModifyTextInputQuestionAction());
        subactions.put("email",new ModifyTextInputQuestionAction());
        subactions.put("fax",new ModifyTextInputQuestionAction());
        subactions.put("first_name",new ModifyTextInputQuestionAction());
        subactions.put("gsm",new ModifyTextInputQuestionAction());
        subactions.put("phone",new ModifyTextInputQuestionAction());
        subactions.put("pricing_contract_group",new ModifyTextInputQuestionAction());
        subactions.put("state",new ModifyTextInputQuestionAction());
        subactions.put("street",new ModifyTextInputQuestionAction());
        subactions.put("name",new ModifyTextInputQuestionAction());
        validatorActions.put("EMailAddressValidator",new ModifyValidatorAction());
        validatorActions.put("LengthValidator",new ModifyLengthValidatorAction());
        validatorActions.put("WhitelistValidator",new ModifyWhitelistValidatorAction());
    }
    
    
    /**
     * Returns null for any question name not registered in the constructor.
     */
    private Action<QuestionForm> getSubaction(Question question)
    {
        return subactions.get(question.getName());
    }
    
    
    private ModifyValidatorAction getValidatorAction(String validatorTypeId)
    {
        return validatorActions.get(validatorTypeId);
    }


    /**
     * @see jalnotia.mvc.domain.Action#perform(jalnotia.mvc.domain.Form,javax.servlet.http.HttpServletRequest)
     */
    public ActionResult perform(QuestionForm form, HttpServletRequest request)
    {
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        QuestionCollection questions = manager.getQuestions();
        // The question is looked up by the form's id with no null check, so the id must refer to
        // an existing question.
        Question question = questions.getQuestion(form.getId());
        question.setClientMode(form.getClientMode());
        // Customer, order and matching flags are copied only when the question supports that role;
        // otherwise the form's value is ignored.
        if(question.isCustomer()) {
            question.setCustomerEnabled(form.isCustomerEnabled());
        }
        question.setLabel(form.getLabel());
        if(question.isOrder()) {
            question.setOrderEnabled(form.isOrderEnabled());
        }
        question.setRequired(form.isRequired());
        // Only custom questions may change their type id.
        if(question.isCustom()) {
            question.setTypeId(form.getTypeId());
        }
        if(question.isUsedInMatching()) {
            question.setUsedInMatchingEnabled(form.isUsedInMatchingEnabled());
        }
        for(Validator validator : question) {
            // ModifyValidatorAction and its subclasses read the validator from this slot instead
            // of taking it as an argument.
            form.setCurrentValidator(validator);
            ModifyValidatorAction validatorAction = getValidatorAction(validator.getTypeId());
            if(validatorAction != null) {
                validatorAction.perform(form,request);
            }
        }
        // Cleared so no validator stays on the form after the loop.
        form.setCurrentValidator(null);
        Action<QuestionForm> subaction = getSubaction(question);
        if(subaction != null) {
            subaction.perform(form,request);
        }
        // Saving comes after every validator action and the subaction, so all their changes go
        // into one save; compact then runs on this single question.
        manager.save(questions);
        manager.compact(question);
        getController().removeForm(request,"questionForm");

        return ActionResult.SUCCESS;
    }

}
