/*
 * Defines a text question with fixed name and type id 15. Its labelled constructor attaches
 * length, whitelist and e-mail address validators, and its defaults add an input size of 20. It
 * counts as customer, order and matching data, and no other type id can be set.
 */
package jalnotia.workspace.question.domain.question;

import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionSetting;
import jalnotia.workspace.question.domain.validator.EMailAddressValidator;
import jalnotia.workspace.question.domain.validator.LengthValidator;
import jalnotia.workspace.question.domain.validator.WhitelistValidator;

public class EInvoiceAddressQuestion extends TextInputQuestion {

	public static final String NAME = "e_invoice_address";
	public static final Long TYPE_ID = 15l;

	@SuppressWarnings("hiding")
	private static final Logger logger =
		Logger.getLogger(EInvoiceAddressQuestion.class);

	/**
	 * No validators are attached on this path; only the labelled constructor below adds them.
	 */
	protected EInvoiceAddressQuestion() {
		super();
	}

	public EInvoiceAddressQuestion(String label) {
		super(label);

		addValidator(new LengthValidator());
		addValidator(new WhitelistValidator());
		addValidator(new EMailAddressValidator());
	}





	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		Set<QuestionSetting> defaults = super.createDefaultSettings();
		// Added on top of the parent's defaults, which all stay in the returned set.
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
		// Accepts only 15L and stores nothing, so setTypeId(15L) does nothing while setTypeId(16L)
		// logs and throws. A null argument fails with NullPointerException from equals.
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
