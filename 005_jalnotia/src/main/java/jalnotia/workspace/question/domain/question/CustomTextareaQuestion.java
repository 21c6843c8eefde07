package jalnotia.workspace.question.domain.question;

import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.question.domain.input.TextareaInput;
import jalnotia.workspace.question.domain.validator.EMailAddressValidator;
import jalnotia.workspace.question.domain.validator.LengthValidator;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

/**
 * Custom multiline text input question.
 * 
 * Customer: Yes
 * Order: Yes
 * Matching: No
 */
public class CustomTextareaQuestion extends Question {
	private static final Logger logger = 
		Logger.getLogger(CustomTextareaQuestion.class);
	
	public static final String NAME = "custom_textarea";

	private static final String SETTING_INPUT_COLUMNS = "inputColumns";
	private static final String SETTING_INPUT_ROWS = "inputRows";

	/**
	 * The type id is held per instance. setTypeId accepts any value, including null.
	 */
	private Long typeId;
	
	protected CustomTextareaQuestion() {
	}
	
	/**
	 * Uses the same three validators as CustomTextQuestion, although this class extends Question
	 * directly rather than TextInputQuestion.
	 */
	public CustomTextareaQuestion(String label) {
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
		// Columns and rows take the place of the inputSize setting used by the text questions. The
		// default size is 20 columns by 10 rows.
		defaultSettings.add(new QuestionSetting(SETTING_INPUT_COLUMNS, 20));
		defaultSettings.add(new QuestionSetting(SETTING_INPUT_ROWS, 10));
		return defaultSettings;
	}
	
	@Override
	protected Input createInput(QuestionVersion version, 
			String value, ClientInfo clientInfo) {
		// Size comes from the version passed in, so each version renders with its own columns and
		// rows.
		return new TextareaInput(
				version.getSetting(SETTING_INPUT_COLUMNS).getInt(), 
				version.getSetting(SETTING_INPUT_ROWS).getInt())
			.setId(getId())
			.setLabel(version.getLabel())
			.setName(getInputName())
			.setValue(value);
	}
	
	/**
	 * Returns the number of columns (physical width) of the field.
	 * @return number of columns
	 */
	public int getInputColumns() {
		// Reads the current version only.
		return getCurrentVersion().getSetting(SETTING_INPUT_COLUMNS).getInt();
	}
	
	/**
	 * Returns the number of rows (physical height) of the field.
	 * @return number of rows
	 */
	public int getInputRows() {
		return getCurrentVersion().getSetting(SETTING_INPUT_ROWS).getInt();
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.question.domain.Question#getInputTypeId()
	 */
	@Override
	public Long getInputTypeId() {
		// Must match the TextareaInput that createInput builds.
		return TextareaInput.TYPE_ID;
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
	 * Sets the number of columns (physical width) of the field.
	 * @param inputColumns number of columns
	 */
	public void setInputColumns(int inputColumns) {
		// Zero and negative widths are logged and rejected before anything is stored, so the
		// previous setting remains.
		if (inputColumns <= 0) {
			String msg = "InputColumns cannot be non-positive";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		setSetting(new QuestionSetting(SETTING_INPUT_COLUMNS, inputColumns));
	}
	
	/**
	 * Sets the number of rows (physical height) of the field.
	 * @param inputRows number of rows
	 */
	public void setInputRows(int inputRows) {
		// Rows follow the same rule: values of zero or below are rejected and nothing is stored.
		if (inputRows <= 0) {
			String msg = "InputRows cannot be non-positive";
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		setSetting(new QuestionSetting(SETTING_INPUT_ROWS, inputRows));
	}
	
	@Override
	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}
}
