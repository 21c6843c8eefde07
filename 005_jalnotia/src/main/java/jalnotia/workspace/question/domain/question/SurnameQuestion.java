/*
 * Defines a text-input question whose constructor attaches a length check and a character
 * whitelist, and whose default settings give an input size of 20. It counts as customer data,
 * order data and matching data, and its type id is fixed at 0.
 */
package jalnotia.workspace.question.domain.question;

import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.validator.LengthValidator;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

public class SurnameQuestion extends TextInputQuestion {

    public static final String NAME = "name";

    public static final Long TYPE_ID = 0l;

    private static final Logger logger = Logger.getLogger(SurnameQuestion.class);

    /**
     * Adds no label and no validators, unlike the public constructor.
     */
    protected SurnameQuestion() {
    }

    public SurnameQuestion(String label) {
        super(label);
        // A fresh LengthValidator has null minimum and maximum, so it accepts any length until
        // limits are set. A fresh WhitelistValidator has an empty set, so it rejects every
        // non-empty value until characters are added.
        addValidator(new LengthValidator());
        addValidator(new WhitelistValidator());
    }

    @Override
    protected Set<QuestionSetting> createDefaultSettings() {
        Set<QuestionSetting> defaults = super.createDefaultSettings();
        // Gives the inputSize setting read by TextInputQuestion.getInputSize a default of 20.
        defaults.add(new QuestionSetting(SETTING_INPUT_SIZE, 20));
        return defaults;
    }

    public String getName() {
        return NAME;
    }

    public Long getTypeId() {
        return TYPE_ID;
    }

    public boolean isCustomer() {
        return true;
    }

    public boolean isOrder() {
        return true;
    }

    public boolean isUsedInMatching() {
        return true;
    }

    public void setTypeId(Long typeId) {
        // Stores nothing and only rejects any id other than 0. A null id throws
        // NullPointerException from equals.
        if (typeId.equals(TYPE_ID) == false) {
            String msg = "Illegal value for the typeId: " + typeId;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
    }
}
