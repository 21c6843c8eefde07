package jalnotia.workspace.question.view;

import java.util.LinkedHashMap;
import java.util.Map;

import jalnotia.tools.template.Template;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.CustomerAnswer;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.question.domain.Answer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.question.CustomMultiSelectQuestion;
import jalnotia.workspace.view.util.TemplateFiller;

/**
 * Konkretni odpoved zakaznika nebo objednavky
 * 
 */
public class AnswerValueSource extends TemplateFiller {

    /**
     * The answer may be null. fillTemplate then writes no answer blocks, but getValue dereferences
     * it without a check.
     */
    private Answer answer;

    private static final String PREFIX_TAG_ANSWER = "answer";
    private static final String PREFIX_TAG_QUESTION = "question";
    private static final String SUFFIX_TAG_USER_QUESTION = "user_question";

    /**
     * Konstruktor
     * 
     * @param anAnswer
     *            Odpoved zakaznika nebo objednavky
     */
    public AnswerValueSource(Answer anAnswer) {
	setAnswer(anAnswer);
    }

    /**
     * Vraci odpoved zakaznika nebo objednavky
     * 
     * @return Odpoved zakaznika nebo objednavky
     */
    private Answer getAnswer() {
	return answer;
    }

    public String getValue(String aVariable) {

	// vraci hodnotu promenne

	if (aVariable.equals(PREFIX_TAG_ANSWER)) {

	    // For a custom multi-select question the value is the option value of each chosen key of
	    // the answer ("a¤¤c¤¤"), HTML-escaped and joined with ", ".
	    if (this.getAnswer().getQuestion() instanceof CustomMultiSelectQuestion) {
		CustomMultiSelectQuestion mSQuestion = (CustomMultiSelectQuestion) getAnswer()
			.getQuestion();
		Map<String, String> options = mSQuestion.getOptions();
		Map<String, String> selectedValues = new LinkedHashMap<String, String>();
		// Keys that are no option of the question are left out, as MultiSelectInput does.
		for (String key : (getAnswer().getValue() == null ? "" : getAnswer().getValue()).split("¤¤")) {
		    if (options.containsKey(key)) {
			selectedValues.put(key, options.get(key));
		    }
		}
		StringBuffer buffer = new StringBuffer();
		// The index starts at 1, so it equals the map size only on the last entry, which gets no
		// trailing comma. For example, three chosen options give "a, b, c". No choice gives an
		// empty string.
		int index = 1;
		for (String value : selectedValues.keySet()) {
		    if (index != selectedValues.size()) {
			buffer.append(escape(selectedValues.get(value)) + ", ");
		    } else {
			buffer.append(escape(selectedValues.get(value)));
		    }
		    index++;
		}
		return buffer.toString();
	    } else {
		// A null answer value stays null and is not escaped.
		return getAnswer().getValue() == null ? null : Utils
			.htmlentities(getAnswer().getValue());
	    }

	} else if (aVariable.equals(PREFIX_TAG_QUESTION)) {
	    // Order answers take the label from their version, while other answers take it from the
	    // question.
	    if (this.getAnswer() instanceof OrderAnswer) {
		OrderAnswer orderAnswer = (OrderAnswer) this.getAnswer();
		return orderAnswer.getVersion().getLabel() == null ? null : Utils
			.htmlentities(orderAnswer.getVersion().getLabel());
	    } else {
		return this.getAnswer().getQuestion().getLabel() == null ? null : Utils
			.htmlentities(this.getAnswer().getQuestion().getLabel());
	    }
	}

	return null;
    }

    @Override
    public void fillTemplate(Template aTemplate) {

	// The parent filling always runs. Only the blocks below are skipped when the answer is null or
	// the question is HIDDEN.
	super.fillTemplate(aTemplate);

	// plni bloky atributy vlastnosti z databaze

	if (this.getAnswer() != null
		&& this.getAnswer().getQuestion().getClientMode() != Question.ClientMode.HIDDEN) {
	    aTemplate = this.replaceQuestionTags(aTemplate);
	    // The block name follows the answer type: "order_answer" or "customer_answer".
	    String blockName = "";
	    if (this.answer instanceof OrderAnswer) {
		blockName = "order_answer";
	    } else if (this.answer instanceof CustomerAnswer) {
		blockName = "customer_answer";
	    }

	    // Every matching block gets the escaped question label and answer value, and is written
	    // once.
	    for (final Template block : aTemplate.getBlocks(blockName)) {

		block.setVariable(PREFIX_TAG_QUESTION, getValue(PREFIX_TAG_QUESTION));
		block.setVariable(PREFIX_TAG_ANSWER, getValue(PREFIX_TAG_ANSWER));

		block.write();
	    }
	}
    }

    /**
     * Metoda nastavi tagy {question_first_name} atd. na zaklade nazvu otazky.
     * 
     * @param aTemplate
     *            Sablona k nastaveni
     * 
     * @return nastavena sablona
     */
    private Template replaceQuestionTags(Template aTemplate) {
	// All custom question names share one tag per type id. For example, type id 3 sets
	// "question_user_question_3". Other questions set "question_" plus their name, for example
	// "question_first_name".
	String questionName = getAnswer().getQuestion().getName();
	String label = "";
	if (questionName.equals("custom_checkbox") || questionName.equals("custom_multiselect")
		|| questionName.equals("custom_select") || questionName.equals("custom_textarea")
		|| questionName.equals("custom_text")) {
	    if (this.getAnswer() instanceof OrderAnswer) {
		OrderAnswer orderAnswer = (OrderAnswer) this.getAnswer();
		label = orderAnswer.getVersion().getLabel();
	    } else {
		label = this.getAnswer().getQuestion().getLabel();
	    }

	    aTemplate.setVariable(PREFIX_TAG_QUESTION + "_" + SUFFIX_TAG_USER_QUESTION + "_"
		    + getAnswer().getQuestion().getTypeId(), escape(label));
	} else {
	    if (this.getAnswer() instanceof OrderAnswer) {
		OrderAnswer orderAnswer = (OrderAnswer) this.getAnswer();
		label = orderAnswer.getVersion().getLabel();
	    } else {
		label = this.getAnswer().getQuestion().getLabel();
	    }

	    aTemplate.setVariable(PREFIX_TAG_QUESTION + "_" + questionName, escape(label));
	}
	return aTemplate;
    }

    private static String escape(String aText) {
	// Null passes through as null.
	return aText == null ? null : Utils.htmlentities(aText);
    }

    /**
     * Nastavuje odpoved pro generovani hodnot tagu
     * 
     * @param anAnswer
     *            Odpoved zakaznika nebo objednavky
     */
    private void setAnswer(Answer anAnswer) {
	answer = anAnswer;
    }
}
