package jalnotia.workspace.question.domain.question;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.question.domain.input.CheckboxInput;
import jalnotia.workspace.question.domain.input.Input;

/**
 * Checkbox input question.
 */
public abstract class CheckboxInputQuestion extends Question {
	protected static final String SETTING_CHECKBOX_DEFAULT_VALUE = "checkboxDefaultValue";
	
	protected CheckboxInputQuestion() {
	}
	
	public CheckboxInputQuestion(String label) {
		super(label);
	}
	
	@Override
	protected Input createInput(QuestionVersion version, 
			String value, ClientInfo clientInfo) {
		// With no submitted value the checkbox falls back to this version's stored default,
		// written as "yes" or "no".
		if (value == null) {
			if (getDefaultValue(version)) {
				// Use default value
				value = "yes";
			}
			else {
				// Use default value
				value = "no";
			}
		}
      
		
		return new CheckboxInput(!isRequired())
			.setValue(value)
			.setId(getId())
			.setLabel(version.getLabel())
			.setName(getInputName());
	}

	/**
	 * Returns default value of the checkbox question.
	 * @return default value
	 */
	public boolean getDefaultValue() {
		// Reads the current version, while createInput reads whichever version it is given, so the
		// two can differ.
		return getDefaultValue(getCurrentVersion());
	}
	
	/**
	 * Returns default value of the checkbox question.
	 * @param version question version
	 * @return default value
	 */
	private boolean getDefaultValue(QuestionVersion version) {
		// Subclasses must add this setting to their default settings, as CustomCheckboxQuestion
		// does with false.
		return version.getSetting(SETTING_CHECKBOX_DEFAULT_VALUE).getBoolean();
	}
	
	
	@Override
	public Long getInputTypeId() {
		return CheckboxInput.TYPE_ID;
	}


	/**
	 * Sets default value of the checkbox question.
	 * @param value default value
	 */
	public void setDefaultValue(boolean value) {
		setSetting(new QuestionSetting(SETTING_CHECKBOX_DEFAULT_VALUE, value));
	}
}
