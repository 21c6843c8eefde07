/*
 * Renders the editor for the question form's current length validator: its form, found by the
 * validator id, fills the template through its bean properties, the "enabled" block follows when
 * the form is enabled, and then errors are written for the minimum and maximum length parameters.
 */
package jalnotia.workspace.question.view.validator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.controller.validator.LengthValidatorForm;
import jalnotia.workspace.question.domain.Validator;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;

public class LengthValidatorEditorView extends TemplateView {

    protected void fillTemplate( HttpServletRequest request, Template template )
    {
        QuestionForm questionForm = (QuestionForm) getController().getForm( request, "questionForm" );
        Validator validator = questionForm.getCurrentValidator();
        LengthValidatorForm validatorForm = (LengthValidatorForm) questionForm.getValidatorForm( validator.getId() );
        BeanValueSource validatorVS = new BeanValueSource( validatorForm );
        MessageValueSource messageVS;
        Template msgT;

        LabelValueSource labelValueSource = LabelValueSource.create( request );
        FormErrors errors = getController().getErrors( request, "questionForm" );

        validatorVS.fillTemplate( template );

        if ( validatorForm.isEnabled() )
            template.getBlock( "enabled" ).write();

        // Errors are looked up by the parameter names the validator form reports rather than by
        // fixed field names; minimum errors come before maximum ones, each in its own block filled
        // from the message and the request's labels.
        for ( Message message: errors.getErrors( validatorForm.getMinLengthParameterName() ) )
        {
            msgT = template.getBlock( "minLengthError" );
            messageVS = new MessageValueSource( message, labelValueSource );
            messageVS.fillTemplate( msgT );
            msgT.write();
        }

        for ( Message message: errors.getErrors( validatorForm.getMaxLengthParameterName() ) )
        {
            msgT = template.getBlock( "maxLengthError" );
            messageVS = new MessageValueSource( message, labelValueSource );
            messageVS.fillTemplate( msgT );
            msgT.write();
        }
    }
}
