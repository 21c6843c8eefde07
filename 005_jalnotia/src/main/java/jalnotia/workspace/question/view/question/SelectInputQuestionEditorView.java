/*
 * Renders the editor for a select question: it writes any errors for the "selectOptions" field,
 * then loads the stored question by the form's id and fills the "selectOptions" variable with the
 * options held in the matching subform, one per line.
 */
package jalnotia.workspace.question.view.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.controller.question.SelectInputQuestionForm;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.question.SelectInputQuestion;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class SelectInputQuestionEditorView extends TemplateView {

    protected void fillTemplate( HttpServletRequest request, Template template )
    {
        QuestionForm questionForm = (QuestionForm) getController().getForm( request, "questionForm" );
        FormErrors errors = getController().getErrors( request, "questionForm" );
        LabelValueSource labels = LabelValueSource.create( request );
        Template errorBlock;
        MessageValueSource messageVS;

        // One "selectOptionsError" block is written per message, each filled from the message and
        // the request's labels.
        for ( Message message: errors.getErrors( "selectOptions" ) ) {
            errorBlock = template.getBlock( "selectOptionsError" );
            messageVS = new MessageValueSource( message, labels );
            messageVS.fillTemplate( errorBlock );
            errorBlock.write();

        }

        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        SelectInputQuestion question = (SelectInputQuestion) manager.getQuestion( questionForm.getId() );
        // The subform is looked up by the stored question's name, so the question has to be
        // fetched before the options can be read.
        SelectInputQuestionForm selectInputQuestionForm = (SelectInputQuestionForm) questionForm.getSubform( question.getName() );

        // Each option is HTML-escaped and followed by a newline, so options "a" and "b" give
        // "a\nb\n" with a trailing newline, and an empty list gives an empty string.
        StringBuilder selectOptions = new StringBuilder();

        for ( String selectOption : selectInputQuestionForm.getSelectOptions() ) {
            selectOptions.append( Utils.htmlentities( selectOption ) );
            selectOptions.append( "\n" );
        }

        template.setVariable( "selectOptions", selectOptions.toString() );
    }

}
