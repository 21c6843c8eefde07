/*
 * Renders the editor for the question form's current email address validator: the validator's
 * form, found by the validator's id, fills the template through its bean properties, and the
 * "enabled" block is written only when that form is enabled.
 */
package jalnotia.workspace.question.view.validator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.controller.ValidatorForm;
import jalnotia.workspace.question.domain.Validator;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;

public class EMailAddressValidatorEditorView extends TemplateView {

    protected void fillTemplate( HttpServletRequest request, Template template )
    {
        QuestionForm questionForm = (QuestionForm) getController().getForm( request, "questionForm" );
        Validator validator = questionForm.getCurrentValidator();
        // The current validator supplies only the id used to find its form.
        ValidatorForm validatorForm = questionForm.getValidatorForm( validator.getId() );
        BeanValueSource validatorVS = new BeanValueSource( validatorForm );

        validatorVS.fillTemplate( template );

        if ( validatorForm.isEnabled() )
            template.getBlock( "enabled" ).write();
    }

}
