/*
 * Renders the editor for the question form's current whitelist validator: the form found by the
 * validator's id fills the template through its bean properties, and the "enabled" block is
 * written only when the form is enabled.
 */
package jalnotia.workspace.question.view.validator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.controller.validator.WhitelistValidatorForm;
import jalnotia.workspace.question.domain.Validator;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;

public class WhitelistValidatorEditorView extends TemplateView {

    protected void fillTemplate( HttpServletRequest request, Template template )
    {
        QuestionForm questionForm = (QuestionForm) getController().getForm( request, "questionForm" );
        Validator validator = questionForm.getCurrentValidator();
        // The cast requires the form stored under this id to be a WhitelistValidatorForm, although
        // only isEnabled is called on it directly here.
        WhitelistValidatorForm validatorForm = (WhitelistValidatorForm) questionForm.getValidatorForm( validator.getId() );
        BeanValueSource validatorVS = new BeanValueSource( validatorForm );

        validatorVS.fillTemplate( template );

        if ( validatorForm.isEnabled() )
            template.getBlock( "enabled" ).write();
    }

}
