/*
 * Defines a user-defined single-select question named "custom_select" with an externally assigned
 * type id. It is custom, customer and order data, but not matching. Its default select values
 * start as an empty LinkedHashMap.
 */
package jalnotia.workspace.question.domain.question;

import java.util.LinkedHashMap;
import java.util.Set;

import jalnotia.workspace.question.domain.QuestionSetting;

/**
 * Custom select question.
 */
public class CustomSelectQuestion extends SelectInputQuestion {

	public static final String NAME = "custom_select";
	/**
	 * Null until setTypeId is called; getTypeId returns whatever was stored last.
	 */
	private Long typeId;
	
	protected CustomSelectQuestion() {
	}
	
	public CustomSelectQuestion(String label) {
		super(label);
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.question.domain.Question#createDefaultSettings()
	 */
	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		Set<QuestionSetting> defaultSettings = 
			super.createDefaultSettings();
		// The options start empty, and insertion order decides the order in which they are kept.
		defaultSettings.add(new QuestionSetting("selectValues", 
				new LinkedHashMap<String, String>()));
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
	 * No check is made, so null or any other id replaces the stored value.
	 */
	@Override
	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}
}
