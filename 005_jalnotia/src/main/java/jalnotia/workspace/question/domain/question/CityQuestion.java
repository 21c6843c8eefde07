/*
 * Defines a single-line text question for a city with the fixed name "city" and type id 3. It
 * reports true for customer, order and matching use. The label constructor adds a length check and
 * a whitelist check to the validators. The default settings add an input size of 20.
 */
package jalnotia.workspace.question.domain.question;

import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.validator.LengthValidator;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

/**
 * City question.
 */
public class CityQuestion extends TextInputQuestion {
	private static final Logger logger = Logger.getLogger(CityQuestion.class);
	public static final String NAME = "city";
	public static final Long TYPE_ID = Long.valueOf(3L);
	
	protected CityQuestion() {
	}
	
	/**
	 * Validators are attached only here. The protected no-argument constructor adds none of its
	 * own.
	 */
	public CityQuestion(String label) {
		super(label);
		addValidator(new LengthValidator());
		addValidator(new WhitelistValidator());
		
	}
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.question.domain.Question#createDefaultSettings()
	 */
	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		// Starts from the superclass defaults, so every text setting it defines is kept, and adds
		// the field width on top.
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
		return TYPE_ID;
	}

	@Override
	public boolean isCustomer() {
		return true;
	}
	
	@Override
	public boolean isOrder() {
		return true;
	}
	
	@Override
	public boolean isUsedInMatching() {
		return true;
	}
	
	@Override
	public void setTypeId(Long typeId) {
		// The type id is fixed, so any other value is logged and rejected with an
		// IllegalArgumentException. A null argument fails earlier, with a NullPointerException
		// from equals.
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
