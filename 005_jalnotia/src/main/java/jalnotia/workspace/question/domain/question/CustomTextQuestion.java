/*
 * Defines a user-defined single-line text question named "custom_text" whose type id is set from
 * outside. It is flagged custom, customer and order, but not matching. The label constructor adds
 * length, whitelist and e-mail address validators. Its default settings add an input size of 20.
 */
package jalnotia.workspace.question.domain.question;

import java.util.Set;

import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.validator.EMailAddressValidator;
import jalnotia.workspace.question.domain.validator.LengthValidator;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

/**
 * Custom text question.
 */
public class CustomTextQuestion extends TextInputQuestion {

	public static final String NAME = "custom_text";
	/**
	 * Holds the assigned type id; null until setTypeId runs.
	 */
	private Long typeId;
	
	protected CustomTextQuestion() {
	}
	
	/**
	 * The three validators are added in this order, after any the superclass registers. An
	 * instance made through the protected constructor gets none of them.
	 */
	public CustomTextQuestion(String label) {
		super(label);
		addValidator(new LengthValidator());
		addValidator(new WhitelistValidator());
		addValidator(new EMailAddressValidator());
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.question.domain.Question#createDefaultSettings()
	 */
	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		Set<QuestionSetting> defaultSettings = 
			super.createDefaultSettings();
		defaultSettings.add(new QuestionSetting("inputSize", 20));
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
	 * Stores any id as given, in contrast to the fixed text questions, which reject ids other than
	 * their own.
	 */
	@Override
	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}
}
