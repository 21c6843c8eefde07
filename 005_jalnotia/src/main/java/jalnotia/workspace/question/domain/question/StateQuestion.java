/*
 * Defines a text question with fixed name and type id 13. When built with a label, it attaches
 * length and whitelist validators. It adds an input size of 20 to the inherited defaults, marks
 * itself as customer, order and matching data, and refuses other type ids.
 */
package jalnotia.workspace.question.domain.question;

import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.validator.LengthValidator;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

public class StateQuestion extends TextInputQuestion {
	
    public static final String NAME = "state";
    public static final Long TYPE_ID = 13l;

	@SuppressWarnings("hiding")
	private static final Logger logger =
		Logger.getLogger(StateQuestion.class);
    
	/**
	 * This constructor attaches no validators; only the labelled one does.
	 */
	protected StateQuestion() {
		super();
	}
	
	public StateQuestion(String label) {
		super(label);
		
		addValidator(new LengthValidator());
		addValidator(new WhitelistValidator());
	}
	

	
	
	
	
	
	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		Set<QuestionSetting> defaults = super.createDefaultSettings();
		// Extends the set returned by the parent instead of building a new one.
		defaults.add(new QuestionSetting("inputSize", 20));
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
		return true;
	}

	/**
	 * @throws IllegalArgumentException if tries to set the
	 * 			type id of the question to something else than
	 * 			the class constant.
	 */
	@Override
	public void setTypeId(Long typeId) {
		// Only checks the id: 13L passes silently, and every other value is logged and then
		// rejected. A null argument throws NullPointerException from equals.
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
