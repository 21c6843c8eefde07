/*
 * Collects the type name and label for a new question from the request, resolving the type name to
 * a QuestionFactory during populate. Validate rejects a missing factory first and returns at once.
 * It then rejects a built-in type that already exists in the collection, and finally an empty
 * label. CreateQuestionAction reads the factory and label once validation passes.
 */
package jalnotia.workspace.question.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.util.Utils;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionFactory;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Form for creating a new question.
 */
public class NewQuestionForm extends Form
{
    /** HTTP_PARAM: Label */
    private static final String PARAM_LABEL   = "label";
    
    /** HTTP_PARAM: Question type name */
    private static final String PARAM_FACTORY = "typeName";

    /**
     * Null when no type name was sent or no factory was found for it.
     */
    private QuestionFactory     factory;

    private String              label;


    /**
     * Constructor for NewQuestionForm.
     */
    public NewQuestionForm()
    {
    }


    /**
     * Getter for factory
     * 
     * @return Returns the factory.
     */
    public QuestionFactory getFactory()
    {
        return this.factory;
    }


    /**
     * Getter for label
     * 
     * @return Returns the label.
     */
    public String getLabel()
    {
        return this.label;
    }


    /**
     * @see jalnotia.mvc.domain.Form#populate(javax.servlet.http.HttpServletRequest)
     */
    public void populate(HttpServletRequest request)
    {
        // Cleared first so a request without a type name leaves no factory from an earlier
        // populate.
        setFactory(null);
        if(request.getParameter(PARAM_FACTORY) != null) {
            String typeName = null;
            // The type name is HTML-escaped before lookup, so the factory is found by the escaped
            // text.
            try { typeName = Utils.htmlentities(request.getParameter(PARAM_FACTORY)); } catch(NumberFormatException nfe) { }
            if(typeName != null) {
                setFactory(QuestionFactory.getFactory(typeName));
            }
        }
        // The label is stored as sent and may be null.
        setLabel(request.getParameter(PARAM_LABEL));
    }


    /**
     * @see jalnotia.mvc.domain.Form#reset(javax.servlet.http.HttpServletRequest)
     */
    public void reset(HttpServletRequest request)
    {
    }


    private void setFactory(QuestionFactory factory)
    {
        this.factory = factory;
    }


    private void setLabel(String label)
    {
        this.label = label;
    }


    /**
     * @see jalnotia.mvc.domain.Form#validate()
     */
    public FormErrors validate()
    {
        FormErrors errors = new FormErrors();
        if(getFactory() == null) {
            errors.rejectValue(PARAM_FACTORY, new Message("label.required"));  
            // Returns early because the remaining checks need a factory.
            return errors;
        }
        // Built-in question types may exist only once
        if(!getFactory().isCustom()) {
            QuestionManager manager   = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
            QuestionCollection questions = manager.getQuestions();
            // Reported as an action failure rather than a missing field, since a type was given
            // but already exists.
            if(questions.hasQuestionWithTypeName(getFactory().getTypeName())) {
                errors.rejectValue(PARAM_FACTORY, new Message("label.mvc_action_failure"));
            }
        }
        // Both null and empty labels count as missing; a label of only spaces passes.
        if(getLabel() == null || getLabel().equals("")) {
            errors.rejectValue(PARAM_LABEL, new Message("label.required"));
        }
        return errors;
    }


}
