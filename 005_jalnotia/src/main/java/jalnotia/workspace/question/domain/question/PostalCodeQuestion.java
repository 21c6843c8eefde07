/*
 * Defines a text question with fixed name and type id 2. When labelled, it attaches length and
 * whitelist validators, and it reports itself as customer, order and matching data. Unlike the
 * sibling text questions it adds no input-size setting and instead overrides the size lookup.
 */
package jalnotia.workspace.question.domain.question;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.question.domain.validator.LengthValidator;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

public class PostalCodeQuestion extends TextInputQuestion {
	
    public static final String NAME = "postal_code";
    public static final Long TYPE_ID = 2l;

	@SuppressWarnings("hiding")
	private static final Logger logger =
		Logger.getLogger(PostalCodeQuestion.class);
    
	protected PostalCodeQuestion() {
		super();
	}
	
	public PostalCodeQuestion(String label) {
		super(label);
		
		addValidator(new LengthValidator());
		addValidator(new WhitelistValidator());
	}
	
	
	
	@Override
	protected int getInputSize(QuestionVersion version) {
		// The version argument is ignored, so every version gets 5 regardless of any stored
		// setting.
		return 5;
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
		// Only 2L passes. Other values are logged and rejected, and null throws
		// NullPointerException.
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
