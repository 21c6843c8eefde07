/*
 * Defines a single-line text question for a coupon code, with the fixed name "coupon_code" and
 * type id 18. It is flagged for orders only, not as customer data and not for matching. The label
 * constructor attaches a single CouponCodeValidator. The default settings add an input size of 20.
 */
package jalnotia.workspace.question.domain.question;

import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.validator.CouponCodeValidator;

/**
 * Coupon code question.
 */
public class CouponCodeQuestion extends TextInputQuestion {
	private static final Logger logger = Logger.getLogger(CouponCodeQuestion.class);
	public static final String NAME = "coupon_code";
	public static final Long TYPE_ID = Long.valueOf(18L);
	
	protected CouponCodeQuestion() {
	}
	
	/**
	 * Unlike the other fixed text questions, this one uses only the coupon code validator, with no
	 * length or whitelist check.
	 */
	public CouponCodeQuestion(String label) {
		super(label);
		addValidator(new CouponCodeValidator());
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
		return TYPE_ID;
	}

	/**
	 * Both customer and matching flags are false here, so only isOrder reports true.
	 */
	@Override
	public boolean isCustomer() {
		return false;
	}
	
	@Override
	public boolean isOrder() {
		return true;
	}
	
	@Override
	public boolean isUsedInMatching() {
		return false;
	}
	
	@Override
	public void setTypeId(Long typeId) {
		// Any id other than 18 is logged and rejected. A null argument throws NullPointerException
		// from equals.
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
