/*
 * Defines a user-defined checkbox question named "custom_checkbox" whose type id is assigned from
 * outside. It is a custom question used for customers and orders but not in matching. Its defaults
 * set the checkbox default value to false.
 */
package jalnotia.workspace.question.domain.question;

import java.util.Set;

import jalnotia.workspace.question.domain.QuestionSetting;

/**
 * Custom checkbox question.
 */
public class CustomCheckboxQuestion extends CheckboxInputQuestion {

	public static final String NAME = "custom_checkbox";
	/**
	 * Stays null until setTypeId is called, and getTypeId returns it as is.
	 */
	private Long typeId;
	
	protected CustomCheckboxQuestion() {
	}
	
	public CustomCheckboxQuestion(String label) {
		super(label);
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.question.domain.Question#createDefaultSettings()
	 */
	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		Set<QuestionSetting> defaultSettings = 
			super.createDefaultSettings();
		// CheckboxInputQuestion.createInput reads this setting when no value is given, so a new
		// question renders unchecked as "no" until setDefaultValue(true) is called.
		defaultSettings.add(
			new QuestionSetting(SETTING_CHECKBOX_DEFAULT_VALUE, false));
		return defaultSettings;
	}
	
	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public Long getTypeId() {
		return typeId;
	}

	@Override
	public boolean isCustomer() {
		return true;
	}
	
	@Override
	public boolean isCustom() {
		return true;
	}
	
	@Override
	public boolean isOrder() {
		return true;
	}
	
	@Override
	public boolean isUsedInMatching() {
		return false;
	}

	/**
	 * Unlike the fixed question types, any id, including null, is stored without a check.
	 */
	@Override
	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}
}
