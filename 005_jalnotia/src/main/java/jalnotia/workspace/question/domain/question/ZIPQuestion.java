/*
 * Defines a text-input question that attaches length and whitelist validators on construction and
 * always renders a field of size 6. It counts as customer, order and matching data, and its type
 * id is fixed at 14.
 */
package jalnotia.workspace.question.domain.question;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.question.domain.validator.LengthValidator;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

public class ZIPQuestion extends TextInputQuestion {

    public static final String NAME = "zip";

    public static final Long TYPE_ID = 14l;

    private static final Logger logger = Logger.getLogger(ZIPQuestion.class);

    protected ZIPQuestion() {
    }

    public ZIPQuestion(String label) {
        super(label);
        addValidator(new LengthValidator());
        addValidator(new WhitelistValidator());
    }

    @Override
    protected int getInputSize(QuestionVersion version) {
        // Ignores the version, so createInput and getInputSize() both give 6. Any inputSize
        // setting stored through setInputSize does not change the rendered field.
        return 6;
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
        if (typeId.equals(TYPE_ID) == false) {
            String msg = "Illegal value for the typeId: " + typeId;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }
    }

}
