/*
 * Renders the editor for a text input question: it writes errors on the "inputSize" field, then
 * loads the stored question by the form's id and sets the "inputSize" variable either from the
 * question itself or from the submitted subform.
 */
package jalnotia.workspace.question.view.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.controller.question.TextInputQuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.TextInputQuestion;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class TextInputQuestionEditorView extends TemplateView {

    protected void fillTemplate( HttpServletRequest request, Template template )
    {
        QuestionForm questionForm = (QuestionForm) getController().getForm( request, "questionForm" );
        FormErrors errors = getController().getErrors( request, "questionForm" );
        LabelValueSource labels = LabelValueSource.create( request );
        Template errorBlock;
        MessageValueSource messageVS;

        // Each inputSize error gets its own "inputSizeError" block, filled from the message and
        // the request's labels.
        for ( Message message: errors.getErrors( "inputSize" ) )
        {
            errorBlock = template.getBlock( "inputSizeError" );
            messageVS = new MessageValueSource( message, labels );
            messageVS.fillTemplate( errorBlock );
            errorBlock.write();

        }

        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        TextInputQuestion question = (TextInputQuestion) manager.getQuestion( questionForm.getId() );
        TextInputQuestionForm textInputQuestionForm = (TextInputQuestionForm) questionForm.getSubform( question.getName() );

        // When the size is not configurable, the question's own size is shown and the "disabled"
        // block is written, so any size in the subform is ignored; otherwise the subform's size is
        // shown only if it is set, and a null leaves the variable unset.
        if ( !question.isInputSizeConfigurable() ) {
            template.setVariable( "inputSize", Integer.toString( question.getInputSize() ) );
            template.getBlock( "disabled" ).write();
        }
        else if ( textInputQuestionForm.getInputSize() != null )
            template.setVariable( "inputSize", Integer.toString( textInputQuestionForm.getInputSize() ) );
    }

}
