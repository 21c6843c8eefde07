/*
 * Defines a text question with fixed name and type id 8. When built with a label, it attaches a
 * single e-mail address validator. It sets a default input size of 20 and marks itself as
 * customer, order and matching data.
 */
package jalnotia.workspace.question.domain.question;

import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.validator.EMailAddressValidator;

public class EMailQuestion extends TextInputQuestion {
	
    public static final String NAME = "email";
    public static final Long TYPE_ID = 8l;

	@SuppressWarnings("hiding")
	private static final Logger logger =
		Logger.getLogger(EMailQuestion.class);
    
	/**
	 * No validator is attached on this path; only the labelled constructor adds one.
	 */
	protected EMailQuestion() {
		super();
	}
	
	public EMailQuestion(String label) {
		super(label);
		addValidator(new EMailAddressValidator());		
	}
	
		
	
	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		Set<QuestionSetting> defaults = super.createDefaultSettings();
		// Extends the inherited defaults rather than replacing them.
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
		// Acts purely as a guard: 8L passes silently, and any other value is logged and rejected.
		// A null argument throws NullPointerException from equals.
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
