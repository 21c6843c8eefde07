/*
 * Renders the question list page: one "question" block per question with alternating row markers,
 * attributes and flags, followed by the add-question form with its errors, the question types that
 * may be added and the label already entered. The same question collection feeds both the row loop
 * and the type filter, so a non-custom type that already has a question is not offered again.
 */
package jalnotia.workspace.question.view;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.question.controller.NewQuestionForm;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionFactory;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * View vypisu vlastnosti
 */
public class QuestionListView extends TemplateView {

    @Override
    protected void fillTemplate(HttpServletRequest aRequest, Template aTemplate) {

	Question question = null;
	QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory(aRequest)
		.getQuestionManager();
	LabelValueSource labels = LabelValueSource.create(aRequest);

	QuestionCollection questionCollection = questionManager.getQuestions();
	// Starts at -1 and is incremented before the test, so the first row gets count 0 and
	// "evenRow", the second gets "oddRow", and so on.
	int count = -1;
	for (Iterator<Question> it = questionCollection.iterator(); it.hasNext();) {
	    question = it.next();

	    Template questionTemplate = aTemplate.getBlock("question");
	    QuestionValueSource qVSource = new QuestionValueSource(question, labels);

	    // strideni sudych a lichych radku
	    count++;
	    if (count % 2 == 0) {
		questionTemplate.getBlock("evenRow").write();
	    } else {
		questionTemplate.getBlock("oddRow").write();
	    }

	    // systemove promenne a atributy vlastnosti

	    new SystemValueSource().fillTemplate(questionTemplate);
	    qVSource.fillTemplate(questionTemplate);

	    // poradove cislo vlastnosti

	    if (question.isCustom()) {
		// Only custom questions show a number. The block is filled by the same value source, where
		// "question.number" is the type id.
		Template numberTemplate = questionTemplate.getBlock("number");
		qVSource.fillTemplate(numberTemplate);
		numberTemplate.write();
	    }

	    // povinnost

	    if (question.isRequired()) {
		// The list shows the stored question's required flag, not a form value.
		Template requiredTemplate = questionTemplate.getBlock("required");
		labels.fillTemplate(requiredTemplate);
		requiredTemplate.write();
	    }

	    // vazba dotazu s modelem Customer

	    if (question.isCustomerEnabled()) {
		Template customerUsageTemplate = questionTemplate.getBlock("customerUsage");
		labels.fillTemplate(customerUsageTemplate);
		customerUsageTemplate.write();
	    }

	    // vazba dotazu s modelem Order

	    if (question.isOrderEnabled()) {
		Template orderUsageTemplate = questionTemplate.getBlock("orderUsage");
		labels.fillTemplate(orderUsageTemplate);
		orderUsageTemplate.write();
	    }

	    // viditelnost pro klienta

	    if (question.getClientMode() == Question.ClientMode.HIDDEN) {
		// "question.clientMode" is set here because the question value source does not supply that
		// variable. A client mode other than the three listed leaves it unset.
		questionTemplate.setVariable("question.clientMode",
			labels.getValue("label.question_hidden"));
	    } else if (question.getClientMode() == Question.ClientMode.VISIBLE) {
		questionTemplate.setVariable("question.clientMode",
			labels.getValue("label.question_visible"));
	    } else if (question.getClientMode() == Question.ClientMode.MODIFIABLE) {
		questionTemplate.setVariable("question.clientMode",
			labels.getValue("label.question_modifiable"));
	    }

	    questionTemplate.write();
	}

	// formular pro pridavani nove otazky

	NewQuestionForm form = (NewQuestionForm) getController().getForm(aRequest,
		"newQuestionForm");
	// The errors belong to the add-question form, not to any listed question.
	FormErrors errors = getController().getErrors(aRequest, "newQuestionForm");

	// chybove hlasky

	for (Iterator<Message> it = errors.getErrors("typeId").iterator(); it.hasNext();) {
	    Message message = it.next();
	    Template errorTemplate = aTemplate.getBlock("typeIdError");

	    new MessageValueSource(message, labels).fillTemplate(errorTemplate);
	    errorTemplate.write();
	}

	for (Iterator<Message> it = errors.getErrors("label").iterator(); it.hasNext();) {
	    Message message = it.next();
	    Template errorTemplate = aTemplate.getBlock("labelError");

	    new MessageValueSource(message, labels).fillTemplate(errorTemplate);
	    errorTemplate.write();
	}

	// vypsat typy vlastnosti, ktere lze pridat

	for (QuestionFactory factory : QuestionFactory.getFactories()) {
	    // Custom factories are always offered; any other type only while no question of that type
	    // name exists, e.g. once an "email" question exists the email type is no longer listed.
	    if (factory.isCustom() || !questionCollection.hasQuestionWithTypeName(factory.getTypeName())) {
		Template typeTemplate = aTemplate.getBlock("questionType");

		typeTemplate.setVariable("typeIdName", factory.getTypeName());
		typeTemplate
			.setVariable("typeName", labels.getValue("label." + factory.getTypeName() + "_question"));

		// References are compared, so only the factory object held by the form is marked
		// "selected".
		if (form.getFactory() == factory) {
		    typeTemplate.getBlock("selected").write();
		}

		typeTemplate.write();
	    }
	}

	// nastaveni atributu

	aTemplate.setVariable("label", form.getLabel() == null ? null : Utils.htmlentities(form
		.getLabel()));
    }
}
