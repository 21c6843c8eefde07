/*
 * Renders a preview of every question's input. For each question it creates an input with two null
 * arguments and writes the input's rendered label and field into a repeated "input" block.
 */
package jalnotia.workspace.question.view;

import javax.servlet.http.HttpServletRequest;

import jalnotia.tools.template.Template;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class QuestionPreviewView extends TemplateView {

    @Override
    protected void fillTemplate(HttpServletRequest aRequest, Template aTemplate) {
	QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory(aRequest)
		.getQuestionManager();

	QuestionCollection questions = questionManager.getQuestions();

	for (Question question : questions) {
	    Input input = question.createInput(null, null);
	    Template inputTemplate = aTemplate.getBlock("input");
	    inputTemplate.setVariable("input.label", input.renderLabel());
	    inputTemplate.setVariable("input.input", input.render());

	    inputTemplate.write();
	}
    }
}
