/*
 * Base for questions answered through a single text field. createInput turns a question version
 * and the current value into a TextInput whose size comes from that version's inputSize setting.
 * setInputSize writes that setting after checking that it is present and that the new size is
 * positive. Subclasses may override getInputSize(version) to ignore the setting, and the final
 * no-argument form applies such an override to the current version.
 */
package jalnotia.workspace.question.domain.question;

import org.apache.log4j.Logger;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.question.domain.input.TextInput;

public abstract class TextInputQuestion extends Question {

    protected static final String SETTING_INPUT_SIZE = "inputSize";

    private static final Logger logger = Logger.getLogger(TextInputQuestion.class);

    protected TextInputQuestion() {
    }

    public TextInputQuestion(String label) {
        super(label);
    }

    @Override
    public Input createInput(QuestionVersion version, String value, ClientInfo info) {
        // Size and label come from the version passed in, not the current version, so an answer is
        // rendered as that version defined it.
        return new TextInput().setSize(getInputSize(version))
            .setId(getId())
            .setLabel(version.getLabel())
            .setName(getInputName())
            .setValue(value);
    }

    public final int getInputSize() {
        // Goes through the overridable version form, so a subclass that fixes the size is honoured
        // here too.
        return getInputSize(getCurrentVersion());
    }

    protected int getInputSize(QuestionVersion version) {
        return version.getSetting(SETTING_INPUT_SIZE).getInt();
    }

    @Override
    public Long getInputTypeId() {
        return TextInput.TYPE_ID;
    }

    public boolean isInputSizeConfigurable() {
        return getCurrentVersion().hasSetting(SETTING_INPUT_SIZE);
    }

    public void setInputSize(int inputSize) {
        // The configurable check runs first, so on a question without the setting even a size of 0
        // or -5 gives IllegalStateException rather than IllegalArgumentException.
        if (isInputSizeConfigurable() == false) {
            String msg = "The inputSize cannot be configured";
            logger.error(msg);
            throw new IllegalStateException(msg);
        }

        if (inputSize <= 0) {
            String msg = "InputSize cannot be non-positive";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        setSetting(new QuestionSetting(SETTING_INPUT_SIZE, inputSize));
    }
}
