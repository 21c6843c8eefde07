/*
 * Defines a checkbox question with fixed name and type id 9. It adds an unchecked checkbox default
 * to the inherited settings. It reports itself as customer and order data that is kept out of
 * matching, and it refuses any other type id.
 */
package jalnotia.workspace.question.domain.question;

import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionSetting;

public class DirectMarketingQuestion extends CheckboxInputQuestion {
	
    public static final String NAME = "direct_marketing";
    public static final Long TYPE_ID = 9l;

	@SuppressWarnings("hiding")
	private static final Logger logger =
		Logger.getLogger(DirectMarketingQuestion.class);
    
	protected DirectMarketingQuestion() {
		super();
	}
	
	public DirectMarketingQuestion(String label) {
		super(label);
	}

	
	
	
	
	
	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		// The inherited default set is extended, not replaced, so whatever settings the parent
		// creates stay in the returned set.
		Set<QuestionSetting> defaults = super.createDefaultSettings();
		defaults.add(new QuestionSetting("checkboxDefaultValue", false));
		return defaults;
	}

	
	
	
	
	/**
	 * '@return' the NAME.
	 */
	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * '@return' the TYPE_ID.
	 */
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
		return false;
	}

	/**
	 * @throws IllegalArgumentException if tries to set the
	 * 			type id of the question to something else than
	 * 			the class constant.
	 */
	@Override
	public void setTypeId(Long typeId) {
		// The argument is only compared and never stored. A null argument throws
		// NullPointerException from equals before anything is logged.
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
