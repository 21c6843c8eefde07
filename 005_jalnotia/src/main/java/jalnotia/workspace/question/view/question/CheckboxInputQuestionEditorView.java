/*
 * Renders the editor for a checkbox question: it reads the request's "questionForm", loads the
 * stored question by the form's id, and uses that question's name to pick the checkbox subform
 * whose default value decides whether the "checked" block is written.
 */
package jalnotia.workspace.question.view.question;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.controller.question.CheckboxInputQuestionForm;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CheckboxInputQuestionEditorView extends TemplateView {

    protected void fillTemplate( HttpServletRequest request, Template template )
    {
        QuestionForm questionForm = (QuestionForm) getController().getForm( request, "questionForm" );
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        Question question = manager.getQuestion( questionForm.getId() );
        // The subform is keyed by the stored question's name, so the question must be loaded
        // first.
        CheckboxInputQuestionForm checkboxInputQuestionForm = (CheckboxInputQuestionForm) questionForm.getSubform( question.getName() );

        // Only a true default writes "checked"; otherwise the block stays unwritten.
        if ( checkboxInputQuestionForm.getDefaultValue() )
            template.getBlock( "checked" ).write();
    }

}
