/*
 * Defines a user-defined multi-select question named "custom_multiselect" with an externally
 * assigned type id. It is marked custom, customer and order but not matching. Its default select
 * values start as an empty LinkedHashMap, which keeps the options in the order they are added.
 * createInput builds a MultiSelectInput from the version's options. getInputTypeId reports the
 * matching multi-select input type.
 */
package jalnotia.workspace.question.domain.question;

import java.util.LinkedHashMap;
import java.util.Set;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.question.domain.input.MultiSelectInput;

/**
 * Custom multi-select question.
 */
public class CustomMultiSelectQuestion extends SelectInputQuestion {

	public static final String NAME = "custom_multiselect";
	/**
	 * Null until setTypeId assigns it; no value is checked or fixed for this type.
	 */
	private Long typeId;
	
	protected CustomMultiSelectQuestion() {
	}
	
	public CustomMultiSelectQuestion(String label) {
		super(label);
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.question.domain.Question#createDefaultSettings()
	 */
	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		Set<QuestionSetting> defaultSettings = 
			super.createDefaultSettings();
		// A LinkedHashMap keeps the options in insertion order, whereas a HashMap would not
		// preserve any order.
		defaultSettings.add(new QuestionSetting("selectValues", 
				new LinkedHashMap<String, String>()));
		return defaultSettings;
	}
	
	/**
	 * Reads the label and options from the given version, not the current one, so older versions
	 * render as they were. The value is passed through unchanged, including null, with no default
	 * applied.
	 */
	@Override
	public Input createInput(QuestionVersion version, String value,
			ClientInfo clientInfo) {
		// Create multiselect input with options
		return new MultiSelectInput()
			.setOptions(getOptions(version))
			.setValue(value)
			.setId(getId())
			.setLabel(version.getLabel())
			.setName(getInputName());
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.question.domain.Question#getInputTypeId()
	 */
	@Override
	public Long getInputTypeId() {
		// Overrides the inherited input type so the reported type matches the MultiSelectInput
		// built in createInput.
		return MultiSelectInput.TYPE_ID;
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
	 * Any id is accepted as given, with no validation and no logging.
	 */
	@Override
	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}
}
