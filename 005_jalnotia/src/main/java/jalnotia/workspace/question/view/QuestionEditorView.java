/*
 * Renders the editor page for the question whose id comes from the "questionForm" form, filling
 * the "question" block with previous and next links, form errors, the question's attributes,
 * optional sections and nested views. The constructor builds three maps, from question name or
 * validator type id to a nested view, and fillTemplate looks up the current question's name and
 * each validator's type id in them, embedding the nested view's rendered output as a template
 * variable. setController passes the controller on to every nested view, so they all work with the
 * same controller as this view. Validators render one at a time: the form holds the validator
 * being rendered and is reset to null afterwards.
 */
package jalnotia.workspace.question.view;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Controller;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.mvc.domain.View;
import jalnotia.tools.template.Template;
import jalnotia.workspace.question.controller.QuestionForm;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.Validator;
import jalnotia.workspace.question.view.question.CheckboxInputQuestionEditorView;
import jalnotia.workspace.question.view.question.CountryQuestionEditorView;
import jalnotia.workspace.question.view.question.SelectInputQuestionEditorView;
import jalnotia.workspace.question.view.question.TextInputQuestionEditorView;
import jalnotia.workspace.question.view.question.TextareaInputQuestionEditorView;
import jalnotia.workspace.question.view.validator.EMailAddressValidatorEditorView;
import jalnotia.workspace.question.view.validator.LengthValidatorEditorView;
import jalnotia.workspace.question.view.validator.WhitelistValidatorEditorView;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.MessageValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * View editoru vlastnosti
 */
public class QuestionEditorView extends TemplateView {

    /**
     * Keyed by question name (Question.getName()); a question whose name has no entry gets no
     * type-specific subform.
     */
    private Map<String, View> questionSpecificSubforms;
    /**
     * Rendered into the separate "questionSpecificAdditionalForm" variable; only the name
     * "country" has an entry.
     */
    private Map<String, View> questionSpecificAdditionalForms;
    /**
     * Keyed by the value of Validator.getTypeId(); validators whose type id is not a key are left
     * out of the page.
     */
    private Map<String, View> validatorViews;

    /**
     * Konstruktor
     */
    public QuestionEditorView() {

	// Names that use the same view class still get separate instances, one per map entry.
	questionSpecificSubforms = new HashMap<String, View>();
	questionSpecificAdditionalForms = new HashMap<String, View>();

	validatorViews = new HashMap<String, View>();
	validatorViews.put("EMailAddressValidator", new EMailAddressValidatorEditorView());
	validatorViews.put("LengthValidator", new LengthValidatorEditorView());
	validatorViews.put("WhitelistValidator", new WhitelistValidatorEditorView());

	questionSpecificSubforms.put("city", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("company_registration_number",
		new TextInputQuestionEditorView());
	questionSpecificSubforms.put("company", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("coupon_code", new TextInputQuestionEditorView());
	// "custom_multiselect" and "custom_select" both use the select editor view, and
	// "direct_marketing" shares the checkbox view with "custom_checkbox".
	questionSpecificSubforms.put("custom_multiselect", new SelectInputQuestionEditorView());
	questionSpecificSubforms.put("custom_checkbox", new CheckboxInputQuestionEditorView());
	questionSpecificSubforms.put("custom_select", new SelectInputQuestionEditorView());
	questionSpecificSubforms.put("custom_text", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("custom_textarea", new TextareaInputQuestionEditorView());
	questionSpecificSubforms.put("direct_marketing", new CheckboxInputQuestionEditorView());
	questionSpecificSubforms
		.put("e_invoice_address", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("email", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("fax", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("first_name", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("gsm", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("phone", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("pricing_contract_group", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("state", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("street", new TextInputQuestionEditorView());
	questionSpecificSubforms.put("name", new TextInputQuestionEditorView());
	// "country" has no entry in the subform map, so a country question gets only the additional
	// form and no subform.
	questionSpecificAdditionalForms.put("country", new CountryQuestionEditorView());

    }

    /**
     * Metoda vrati doplnkovy view pro dany druh dotazu
     * 
     * @param aQuestionName
     *            Nazev druhu dotazu
     * @return View doplnkoveho formulare
     */
    private View getQuestionSpecificAdditionalForm(String aQuestionName) {
	// Returns null for a name without an entry, and fillTemplate then leaves the variable unset.
	return this.questionSpecificAdditionalForms.get(aQuestionName);
    }

    /**
     * Metoda vrati view podformulare pro dany druh dotazu
     * 
     * @param aQuestionName
     *            Nazev druhu dotazu
     * @return View podformulare
     */
    private View getQuestionSpecificSubform(String aQuestionName) {
	return this.questionSpecificSubforms.get(aQuestionName);
    }

    /**
     * Vraci view konkretniho validatoru
     * 
     * @param aValidatorTypeId
     *            Nazev validatoru
     * @return View
     */
    private View getValidatorView(String aValidatorTypeId) {
	return this.validatorViews.get(aValidatorTypeId);
    }

    @Override
    protected void fillTemplate(HttpServletRequest aRequest, Template aTemplate) {

	// The form is fetched from the controller under the name "questionForm", and its id selects
	// the question to edit.
	QuestionForm form = (QuestionForm) getController().getForm(aRequest, "questionForm");

	Question question = null;
	QuestionManager questionManager = ManagerFactoryLocator
		.getManagerFactory().getQuestionManager();

	// Without an id no lookup is made and question stays null.
	if (form.getId() != null) {
	    question = questionManager.getQuestion(form.getId());
	}

	// Returning here leaves the "question" block unwritten, so no part of the editor appears for a
	// missing or unknown id.
	if (question == null) {
	    return;
	}

	// vygeneruje sablonu editoru vlastnosti

	Template questionBlock = aTemplate.getBlock("question");
	// One label source is created and shared by the main block and every nested block below.
	LabelValueSource labels = LabelValueSource.create(aRequest);

	// panel: minuly a dalsi dotaz

	labels.fillTemplate(questionBlock);

	QuestionCollection questions = questionManager.getQuestions();

	// Navigation appears only with two or more questions, because a single question is both the
	// first and the last.
	if (questions != null && questions.size() > 1) {
	    Question firstQuestion = questions.getFirstQuestion();
	    Question lastQuestion = questions.getLastQuestion();
	    if (firstQuestion != null) {
		// References are compared, so the "previous" block is skipped only when the collection
		// returns this same object as its first question.
		if (question != firstQuestion) {
		    Template previousBlock = questionBlock.getBlock("previous");
		    // The neighbour is found by position, e.g. a question at position 4 links to the one
		    // at position 3; if no question holds that position the block is still written, only
		    // without "previouslink".
		    Question previousQuestion = questions.getQuestionByPosition(question
			    .getPosition() - 1);
		    if (previousQuestion != null) {
			previousBlock.setVariable("previouslink",
				"question_questionEditor?id="
					+ previousQuestion.getId());
		    }
		    labels.fillTemplate(previousBlock);
		    previousBlock.write();
		}
	    }

	    if (lastQuestion != null) {
		if (question != lastQuestion) {
		    Template nextBlock = questionBlock.getBlock("next");
		    // As above, one position up: a question at position 4 links to position 5, and a gap
		    // leaves "nextlink" unset.
		    Question nextQuestion = questions.getQuestionByPosition(question
			    .getPosition() + 1);
		    if (nextQuestion != null) {
			nextBlock.setVariable("nextlink", "question_questionEditor?id="
				+ nextQuestion.getId());
		    }
		    labels.fillTemplate(nextBlock);
		    nextBlock.write();
		}
	    }
	}

	// chybove hlasky formulare

	FormErrors errors = getController().getErrors(aRequest, "questionForm");

	// General form errors each get their own repeated "error" block.
	Iterator<Message> iterator = errors.getErrors().iterator();

	while (iterator.hasNext()) {
	    Message message = iterator.next();
	    Template errorBlock = questionBlock.getBlock("error");

	    new MessageValueSource(message, labels).fillTemplate(errorBlock);
	    errorBlock.write();
	}

	// chybova hlaska titulku formulare

	iterator = errors.getErrors("label").iterator();

	// Errors tied to the "label" field go into the separate "labelError" block.
	while (iterator.hasNext()) {
	    Message message = iterator.next();
	    Template errorBlock = questionBlock.getBlock("labelError");

	    new MessageValueSource(message, labels).fillTemplate(errorBlock);
	    errorBlock.write();
	}

	// systemove promenne, atributy dotazu a formular

	new SystemValueSource().fillTemplate(questionBlock);
	// The block is filled in this order: system variables, then the question's attributes, then
	// the form bean's properties.
	new QuestionValueSource(question, labels).fillTemplate(questionBlock);
	new BeanValueSource(form).fillTemplate(questionBlock);

	// typ dotazu (vlastni dotaz)
	if (question.isCustom()) {
	    // The type id section appears only for custom questions; its "typeIdError" blocks are
	    // written inside it before the section itself is written.
	    Template typeIdBlock = questionBlock.getBlock("typeId");

	    labels.fillTemplate(typeIdBlock);
	    new BeanValueSource(form).fillTemplate(typeIdBlock);

	    iterator = errors.getErrors("typeId").iterator();

	    while (iterator.hasNext()) {
		Message message = iterator.next();
		Template errorBlock = typeIdBlock.getBlock("typeIdError");

		new MessageValueSource(message, labels).fillTemplate(errorBlock);
		errorBlock.write();
	    }

	    typeIdBlock.write();
	}

	// povinnost dotazu (volitelne)
	if (form.isRequired()) {
	    // The required marker follows the form's flag, not the stored question's.
	    questionBlock.getBlock("required").write();
	}

	// viditelnost dotazu pro klienta (volitelne)
	Template clientModeBlock = null;
	// One "clientMode" block is written per enum constant, and only the constant equal to the
	// form's client mode gets its "checked" block. Only HIDDEN, VISIBLE and MODIFIABLE get a
	// label.
	for (Question.ClientMode element : Question.ClientMode.values()) {
	    clientModeBlock = questionBlock.getBlock("clientMode");
	    clientModeBlock.setVariable("value", element.name());
	    if (element == form.getClientMode()) {
		clientModeBlock.getBlock("checked").write();
	    }
	    if (element == Question.ClientMode.HIDDEN) {
		clientModeBlock
			.setVariable("label", labels.getValue("label.question_hidden"));
	    } else if (element == Question.ClientMode.VISIBLE) {
		clientModeBlock
			.setVariable("label", labels.getValue("label.question_visible"));
	    } else if (element == Question.ClientMode.MODIFIABLE) {
		clientModeBlock.setVariable("label",
			labels.getValue("label.question_modifiable"));
	    }
	    clientModeBlock.write();
	}

	// matchovani dotazu (volitelne)
	if (question.isUsedInMatching()) {
	    // Shown only for questions that support matching; whether it is enabled comes from the
	    // form.
	    Template mathchingBlock = questionBlock.getBlock("usedInMatching");
	    labels.fillTemplate(mathchingBlock);

	    if (form.isUsedInMatchingEnabled()) {
		mathchingBlock.getBlock("usedInMatchingEnabled").write();
	    }

	    mathchingBlock.write();
	}

	// vazba dotazu na model Customer (volitelne)
	if (question.isCustomer()) {
	    // Shown only for questions tied to the customer model; the "enabled" state comes from the
	    // form.
	    Template customerBlock = questionBlock.getBlock("customerUsage");
	    labels.fillTemplate(customerBlock);

	    if (form.isCustomerEnabled()) {
		customerBlock.getBlock("enabled").write();
	    }

	    customerBlock.write();
	}

	// vazba dotazu na model Order (volitelne)
	if (question.isOrder()) {
	    // Shown only for questions tied to the order model; the "enabled" state comes from the
	    // form.
	    Template orderBlock = questionBlock.getBlock("orderUsage");
	    labels.fillTemplate(orderBlock);

	    if (form.isOrderEnabled()) {
		orderBlock.getBlock("enabled").write();
	    }

	    orderBlock.write();
	}

	// validatory dotazu (volitelne)
	Validator validator = null;
	Iterator<Validator> iter = question.iterator();
	while (iter.hasNext()) {
	    validator = iter.next();
	    // The form carries the validator being rendered, and the nested validator view renders
	    // against the same request and controller.
	    form.setCurrentValidator(validator);
	    View subView = getValidatorView(validator.getTypeId());

	    if (subView != null) {
		Template aggregate = questionBlock.getBlock("validator");

		// The nested view's whole rendered response is placed into the block as one string
		// variable.
		aggregate.setVariable("validatorView", subView.renderResponse(aRequest));
		aggregate.write();
	    }
	}
	// Cleared after the loop so the form does not keep pointing at the last validator.
	form.setCurrentValidator(null);

	// specificky formular pri editaci otazky
	View subform = getQuestionSpecificSubform(question.getName());

	// The subform is chosen by question name, e.g. "custom_textarea" renders the textarea editor
	// view.
	if (subform != null) {
	    questionBlock.setVariable("questionSpecificSubform",
		    subform.renderResponse(aRequest));
	}

	subform = getQuestionSpecificAdditionalForm(question.getName());
	if (subform != null) {
	    questionBlock.setVariable("questionSpecificAdditionalForm",
		    subform.renderResponse(aRequest));
	}

	// Written last, after every variable and nested block of the question block has been set.
	questionBlock.write();
    }

    @Override
    public void setController(Controller aController) {
	// The base class takes the controller first, and then each nested view in all three maps
	// receives it.
	super.setController(aController);

	Iterator<View> iterator = validatorViews.values().iterator();

	while (iterator.hasNext()) {
	    View view = iterator.next();
	    view.setController(this.getController());
	}

	iterator = this.questionSpecificSubforms.values().iterator();

	while (iterator.hasNext()) {
	    View editor = iterator.next();
	    editor.setController(aController);
	}

	iterator = this.questionSpecificAdditionalForms.values().iterator();

	while (iterator.hasNext()) {
	    View editor = iterator.next();
	    editor.setController(aController);
	}

    }
}
