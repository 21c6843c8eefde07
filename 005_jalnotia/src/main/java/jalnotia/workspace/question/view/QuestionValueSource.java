package jalnotia.workspace.question.view;

import jalnotia.util.Utils;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.TemplateFiller;

/**
 * Atributy vlastnosti
 */
public class QuestionValueSource extends TemplateFiller {

    private LabelValueSource labels;
    private static final String PREFIX = "question.";
    private Question question;

    /**
     * Konstruktor
     * 
     * @param aQuestion
     *            Instance vlastnosti
     * @param someLabels
     *            Slovnik popisku
     */
    public QuestionValueSource(Question aQuestion, LabelValueSource someLabels) {

	setLabels(someLabels);
	setQuestion(aQuestion);
    }

    /**
     * Metoda vraci slovnik popisku
     * 
     * @return Slovnik popisku
     */
    private LabelValueSource getLabels() {
	return labels;
    }

    /**
     * Metoda vraci konkretni instanci vlastnosti
     * 
     * @return Instance vlastnosti
     */
    private Question getQuestion() {
	return question;
    }

    public String getValue(String aVariable) {

	// vraci hodnotu promenne

	if (!aVariable.startsWith(PREFIX)) {
	    return null;
	}

	if (aVariable.equals(PREFIX + "id")) {
	    // This assumes the question has a non-null id.
	    return getQuestion().getId().toString();
	}

	if (aVariable.equals(PREFIX + "label")) {
	    // The label is HTML-escaped, but the name below is returned as stored.
	    return Utils.htmlentities(getQuestion().getLabel());
	}

	if (aVariable.equals(PREFIX + "name")) {
	    return getQuestion().getName();
	}

	if (aVariable.equals(PREFIX + "required")) {
	    // Returns "checked" for a required question and null otherwise.
	    return getQuestion().isRequired() ? "checked" : null;
	}

	if (aVariable.equals(PREFIX + "typeName")) {
	    // For example, the name "email" looks up "label.email_question".
	    return getLabels().getValue("label." + getQuestion().getName() + "_question");
	}

	if (aVariable.equals(PREFIX + "number")) {
	    // The number is the type id, which must be non-null here.
	    return getQuestion().getTypeId().toString();
	}

	if (aVariable.equals(PREFIX + "position")) {
	    return new Integer(getQuestion().getPosition()).toString();
	}

	return null;
    }

    /**
     * Nastavuje slovnik popisku
     * 
     * @param someLabels
     *            Slovnik popisku
     */
    private void setLabels(LabelValueSource someLabels) {
	labels = someLabels;
    }

    /**
     * Nastavuje aktualni vlastnost
     * 
     * @param aQuestion
     *            Instance vlastnosti
     */
    private void setQuestion(Question aQuestion) {
	question = aQuestion;
    }
}
