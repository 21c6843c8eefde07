/*
 * Renders the editor for a textarea question: errors for the "inputColumns" and "inputRows" fields
 * come first, each message in its own block, then the stored question is loaded by the form's id
 * and its name selects the textarea subform whose column and row counts fill the template
 * variables.
 */
package jalnotia.workspace.question.view.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.controller.question.TextareaInputQuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.CustomTextareaQuestion;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class TextareaInputQuestionEditorView extends TemplateView {

    protected void fillTemplate( HttpServletRequest request, Template template )
    {
        QuestionForm questionForm = (QuestionForm) getController().getForm( request, "questionForm" );
        FormErrors errors = getController().getErrors( request, "questionForm" );
        LabelValueSource labels = LabelValueSource.create( request );
        Template errorBlock;
        MessageValueSource messageVS;

        // Column errors are written before row errors; each message fills a fresh
        // "inputColumnsError" block from the message and the request's labels.
        for ( Message message: errors.getErrors( "inputColumns" ) )
        {
            errorBlock = template.getBlock( "inputColumnsError" );
            messageVS = new MessageValueSource( message, labels );
            messageVS.fillTemplate( errorBlock );
            errorBlock.write();
        }

        for ( Message message: errors.getErrors( "inputRows" ) ) {
            errorBlock = template.getBlock( "inputRowsError" );
            messageVS = new MessageValueSource( message, labels );
            messageVS.fillTemplate( errorBlock );
            errorBlock.write();
        }

        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        // Here the question is used only for its name, which keys the subform; the cast requires
        // the stored question to be a CustomTextareaQuestion.
        CustomTextareaQuestion question = (CustomTextareaQuestion) manager.getQuestion( questionForm.getId() );
        TextareaInputQuestionForm textareaInputQuestionForm = (TextareaInputQuestionForm) questionForm.getSubform( question.getName() );

        // Each count is set only when non-null, so a missing value leaves its variable unset;
        // unlike the text input editor, no fallback is read from the question.
        if ( textareaInputQuestionForm.getInputColumns() != null )
            template.setVariable( "inputColumns", Integer.toString( textareaInputQuestionForm.getInputColumns() ) );

        if ( textareaInputQuestionForm.getInputRows() != null )
            template.setVariable( "inputRows", Integer.toString( textareaInputQuestionForm.getInputRows() ) );
    }

}
