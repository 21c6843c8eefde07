package jalnotia.workspace.question.domain.question;

import java.util.Map;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.question.domain.input.SelectInput;

/**
 * Base for questions answered from an option map held in a version's "selectValues" setting.
 */
public abstract class SelectInputQuestion extends Question {

	protected static final String SETTING_SELECT_VALUES = "selectValues";



	protected SelectInputQuestion() {
		super();
	}

	public SelectInputQuestion(String label) {
		super(label);
	}







	/**
	 * The default implementation for selecting options.
	 * If you wan't to add logic like limiting the amount of selections
	 * you need to override this method in your Question class.
	 * @param option
	 * @param optionLabel
	 */
	public void addOption(String option, String optionLabel) {
		// Options are read from the current version and written back whole through setOptions.
		Map<String, String> options = getOptions();
		// The map is keyed by optionLabel, the key AddOptionAction passes second (e.g. the country
		// code), so the duplicate check looks that up.
		if (!options.containsKey(optionLabel)) {
			options.put(optionLabel, option);
			setOptions(options);
		}
	}



	@Override
	protected Input createInput(QuestionVersion version, String value, ClientInfo info) {

		// Options come from the given version, so each version renders with its own choices.
		return new SelectInput()
		.setOptions( getOptions(version) )
		.setValue(value)
		.setId(getId())
		.setLabel( version.getLabel() )
		.setName(getInputName());
	}


	@Override
	public Long getInputTypeId() {
		return SelectInput.TYPE_ID;
	}



	public Map<String, String> getOptions() {
		return getOptions( getCurrentVersion() );
	}

	protected Map<String, String> getOptions(QuestionVersion version) {

		return version.getSetting(SETTING_SELECT_VALUES).getMap();
	}




	public void removeOption(String option) {
		Map<String, String> options = getOptions();
		// Removing an absent option leaves the settings untouched.
		if (options.containsKey(option)) {
			options.remove(option);
			setOptions(options);
		}
	}

	public void setOptions(Map<String, String> options) {
		// This replaces any existing selectValues setting with one holding the given map.
		setSetting( new QuestionSetting(SETTING_SELECT_VALUES, options) );
	}
}
