/*
 * Renders and normalises a payment-method answer through the payment container of the current
 * database. Each container call uses its external variant when client info is present and its
 * internal one when it is null. createInput builds a select that displays the method name and
 * carries the escaped raw value as a hidden value. format maps a submission back to a payment id,
 * or to null.
 */
package jalnotia.workspace.question.domain.question;

import org.apache.ecs.html.Select;
import org.apache.log4j.Logger;

import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.util.ECSElementPrinter;
import jalnotia.util.Utils;
import jalnotia.workspace.plugin.PluginServiceLocator;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.question.domain.input.Input;
import jalnotia.workspace.question.domain.input.RenderedInput;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PaymentMethodQuestion extends Question {

    public static final String NAME = "payment_method";
    public static final Long TYPE_ID = 10l;

	@SuppressWarnings("hiding")
	private static final Logger logger = Logger.getLogger(PaymentMethodQuestion.class);


	protected PaymentMethodQuestion() {
		super();
	}

	public PaymentMethodQuestion(String label) {
		super(label);
	}








	@Override
	protected Input createInput(QuestionVersion version, String value, ClientInfo info) {

		PluginServiceLocator plocator = PluginServiceLocator.getInstance();
		PaymentContainer pContainer = plocator.getPaymentContainer(ManagerFactoryLocator.getManagerFactory().getDatabaseName());

		Select paymentSelect;
		try {
			// A failure in either branch is logged and rethrown unchecked, so no input is built
			// without a select.
			if (info != null)
				paymentSelect = pContainer.getExternalPaymentSelect(info, value, null, ManagerFactoryLocator.getManagerFactory().getDatabaseName());
			else
				paymentSelect = pContainer.getInternalPaymentSelect(null, value, null, null, ManagerFactoryLocator.getManagerFactory().getDatabaseName());
		} catch (Exception e) {
            String msg = "PaymentContainer failed to get the Select with external payment methods";
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
		}

		// Try and get the payment method name for the value
		String methodName = value;
		try {
			// Only the lookup key is HTML-escaped. Any exception here is swallowed, leaving
			// methodName as the raw value.
			Payment pMethod = pContainer.getPaymentById(Utils.htmlentities(value), null);
			methodName = pMethod.getName();
		} catch (Exception e) {}


		RenderedInput ri = new RenderedInput();
		ri.setId(getId());
		ri.setLabel(version.getLabel());
		ri.setName(getInputName());
		// The shown value and the hidden value can differ: the name is shown when the lookup
		// succeeded, while the hidden value is always the escaped raw value.
		ri.setValue(methodName);
		ri.setHiddenValue(Utils.htmlentities(value));


		// Get the rendering string
		paymentSelect.setName(getInputName());
		paymentSelect.setID(ri.getHtmlId());
		ri.setInputString( ECSElementPrinter.elementToString(paymentSelect) );



		return ri;
	}


	// This does not add anything to the given value,
	// It just checks that it can still be found from the container
	@Override
	public String format(QuestionVersion version, String[] values, ClientInfo info) {
		// Only the first submitted value is used; for example, {"a","b"} resolves "a", while a
		// null or empty array passes null to the container.
		String value = (values == null || values.length == 0 ? null : values[0]);


		PluginServiceLocator locator = PluginServiceLocator.getInstance();
		PaymentContainer pContainer = locator.getPaymentContainer(ManagerFactoryLocator.getManagerFactory().getDatabaseName());

		Payment pMethod = null;
		try {
			// A PaymentMethodNotAvailableException is swallowed, so pMethod stays null and format
			// returns null. Any other exception is logged and rethrown as RuntimeException.
			if (info != null)	// external
				pMethod = pContainer.resolveSelectedExternalPaymentMethod(info, value, null, ManagerFactoryLocator.getManagerFactory().getDatabaseName(), null);

			else // internal
				pMethod = pContainer.resolveSelectedPaymentMethod(null, value, null, null, ManagerFactoryLocator.getManagerFactory().getDatabaseName(), null);

		} catch (PaymentMethodNotAvailableException e) {}
		catch (Exception ex) {
			String msg = "Failed to get a PaymentMethod from the PaymentContainer";
			logger.error(msg, ex);
			throw new RuntimeException(msg, ex);
		}

		if (pMethod == null) return null;

		return pMethod.getPaymentId();
	}





	@Override
	public Long getInputTypeId() {
		return RenderedInput.TYPE_ID;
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



	/**
	 * @throws IllegalArgumentException if tries to set the
	 * 			type id of the question to something else than
	 * 			the class constant.
	 */
	@Override
	public void setTypeId(Long typeId) {
		// Only 10L passes. Other ids are logged and rejected, and null throws
		// NullPointerException.
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
