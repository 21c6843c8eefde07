/*
 * Renders the Google Checkout order panel from an HTML template that is loaded once for the class.
 * printAll builds the full panel, and printControlDivContents builds only the inner control block
 * that GoogleCheckoutControls returns after a command. Both copy the shared template structure and
 * fill it through setControlDivContents. That method uses the order's financial and fulfillment
 * states and its amounts to choose which command button, amount rows, risk details and option
 * forms appear. Checked exceptions thrown while filling the block are rethrown as
 * RuntimeException.
 */
package jalnotia.workspace.payment.gcheckout.controls;

import jalnotia.sse.LabelValueSource;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.tools.template.Template;
import jalnotia.util.LabelResource;
import jalnotia.workspace.payment.gcheckout.FinancialOrderState;
import jalnotia.workspace.payment.gcheckout.FulfillmentOrderState;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutPaymentTransaction;
import jalnotia.workspace.payment.gcheckout.message.RiskInformationNotification;
import jalnotia.workspace.payment.gcheckout.message.TrackingData;

public class GoogleCheckoutControlsPrinter {
	/**
	 * Resolved by getResourceAsStream relative to this class's package.
	 */
	private static final String TEMPLATE_FILE = 
											"GoogleCheckoutControls.html";
	
	/**
	 * Loaded in the static initializer and shared by all instances; callers must work on
	 * copyStructure copies, never on this object.
	 */
	private static Template template;
	
	/**
	 * Kept apart from the full page so that the partial render copies only this block.
	 */
	private static Template controlDivTemplate;
	
	/**
	 * Each reason is written as both the option's code and its shown text, so the English string
	 * itself is what the form submits.
	 */
	private static final String[] CANCEL_REASONS = new String[]{
			"Not as described/expected",
			"Wrong size",
			"Found better prices elsewhere",
			"Product is missing parts",
			"Product is defective/damaged",
			"Took too long to deliver",
			"Item out of stock",
			"Customer request to cancel",
			"Item discontinued",
			"Other (describe below)" };

	static {
		template = Template.load(GoogleCheckoutControlsPrinter.class
				.getResourceAsStream(TEMPLATE_FILE), "UTF-8");
		controlDivTemplate = template.getBlock("control_div_contents");
	}
	
	public String printAll(PaymentTransaction tr, LabelResource labels) {
		Template t = template.copyStructure();
		GoogleCheckoutPaymentTransaction gcTr = 
									new GoogleCheckoutPaymentTransaction(tr);
		// The order number comes from a transaction property and is filled for every payment
		// method.
		t.setVariable("google_order_number",
				tr.getProperty("GoogleOrderNumber"));
		t.setVariable("transaction_id", tr.getId().toString());
		
		// For other payment methods only the order number and id are filled, and the control block
		// is left unwritten.
		if (tr.getPaymentMethod().equals("googlecheckout")) {
			try {
				t.setVariablesFromSource(new LabelValueSource(labels));
				
				Template controlDivContents = t.getBlock("control_div_contents");
				setControlDivContents(gcTr, controlDivContents, labels);
				controlDivContents.write();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		t.write();
		return t.toString();
	}
	
	public String printControlDivContents(PaymentTransaction tr,
				String successMessage, String failureMessage, boolean waitRefresh, 
				LabelResource labels) { 
		Template t = controlDivTemplate.copyStructure();
		
		// GoogleCheckoutControls sets at most one of the two messages, so at most one notice block
		// is written.
		if (successMessage != null) {
			Template block = t.getBlock("success_message");
			block.setVariable("message", successMessage);
			block.write();
		}
		
		if (failureMessage != null) {
			Template block = t.getBlock("failure_message");
			block.setVariable("message", failureMessage);
			block.write();
		}
		
		try {
			setControlDivContents(new GoogleCheckoutPaymentTransaction(tr), t,
					labels);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		t.write();
		return t.toString();
	}
	
	private void setControlDivContents(GoogleCheckoutPaymentTransaction gcTr,
			Template t, LabelResource labels) throws Exception {
		// Either state may be null, and the null case is rendered as "-".
		FinancialOrderState finState = gcTr.getFinancialOrderState();
		FulfillmentOrderState fulState = gcTr.getFulfillmentOrderState();
		
		t.setVariable("financial_state",
				finState != null ? finState.toString() : "-");
		t.setVariable("fulfillment_state", 
				fulState != null ? fulState.toString() : "-");
		
		LabelValueSource labelSource = new LabelValueSource(labels);
		t.setVariablesFromSource(labelSource);
		
		// command buttons
		boolean commandButtonDisabled = false;
		int commandButtonAction = GoogleCheckoutControls.NO_ACTION;
		String commandButtonLabel = "";
		// A charge button is shown until the order is fully charged and is enabled only in
		// CHARGEABLE. After that, a ship button is shown unless the order is DELIVERED or
		// WILL_NOT_DELIVER, and the ship button is never disabled.
		if (!gcTr.isFullyCharged()) {
			commandButtonAction = GoogleCheckoutControls.ACTION_CHARGE; 
			commandButtonDisabled = finState != FinancialOrderState.CHARGEABLE;
			commandButtonLabel = labels.getLabel("gcheckout_charge");
		} else if (fulState != FulfillmentOrderState.DELIVERED
				&& (fulState != FulfillmentOrderState.WILL_NOT_DELIVER)) {
			commandButtonAction = GoogleCheckoutControls.ACTION_SHIP;
			commandButtonLabel = labels.getLabel("gcheckout_ship");
		} else {
			commandButtonAction = GoogleCheckoutControls.NO_ACTION;
		}
		if (commandButtonAction != GoogleCheckoutControls.NO_ACTION) {
			Template btn = t.getBlock("command_button");
			btn.setVariable("command_button_label", commandButtonLabel);
			if (commandButtonDisabled) {
				btn.getBlock("command_button_disabled").write();
			} else {
				Template block = btn.getBlock("command_button_enabled");
				// Only the enabled button carries the action code, so a disabled button cannot
				// submit a command.
				block.setVariable("action", String.valueOf(commandButtonAction));
				block.write();
			}
			btn.write();
		}

		// The currency is appended after a space; for example, a charged amount of 12.5 with
		// currency code EUR renders as "12.5 EUR".
		String currencyLabel = " "
						+ gcTr.getPaymentTransaction().getCurrencyCode();
		t.setVariable("charged_amount",
				String.valueOf(gcTr.getChargedAmount()) + currencyLabel);
		
		double refundedAmount = gcTr.getRefundedAmount();
		// The refund row appears only for a positive refunded amount; the chargeback row below
		// follows the same rule.
		if (refundedAmount > 0) {
			Template refundedBlock = t.getBlock("refunded_block");
			refundedBlock.setVariablesFromSource(labelSource);
			refundedBlock.setVariable("refunded_amount",
											   String.valueOf(refundedAmount)
													+ currencyLabel);
			refundedBlock.write();
		}
		
		double chargedBackAmount = gcTr.getChargedBackAmount();
		if (chargedBackAmount > 0) {
			Template chargedBackBlock = t.getBlock("chargedback_block");
			chargedBackBlock.setVariablesFromSource(labelSource);
			chargedBackBlock.setVariable("chargedback_amount",
											  String.valueOf(chargedBackAmount)
													+ currencyLabel);
			chargedBackBlock.write();
		}
		
		// The total uses getActuallyChargedAmount and is always shown, even when there are no
		// refunds or chargebacks.
		t.setVariable("total_amount",
				String.valueOf(gcTr.getActuallyChargedAmount())
				+ currencyLabel);
		
		// Risk information
		RiskInformationNotification ri = gcTr.getRiskInformation();
		// The risk block is written only once a risk notification is stored for the transaction.
		if (ri != null) {
			Template riBlock = t.getBlock("risk_information");
			riBlock.setVariablesFromSource(labelSource);

			riBlock.setVariable("eligible_for_protection",
					ri.isEligibleForProtection() ? labels
							.getLabel("yes") : labels.getLabel("no"));
			riBlock.setVariable("avs_response", 
									ri.getAVSResponseDescription());
			riBlock.setVariable("cvn_response", 
									ri.getCVNResponseDescription());
			riBlock.setVariable("partial_cc_nr", ri.getPartialCcNumber());
			riBlock.setVariable("buyer_ip_address", ri.getIpAddress());
			riBlock.setVariable("buyer_account_age", 
									String.valueOf(ri.getBuyerAccountAge()));
			riBlock.write();
		}
		// options
		{
			// The tracking option and its form are rendered for every order state.
			Template oBlock = t.getBlock("tracking_option");
			oBlock.setVariable("label", labels.getLabel("gcheckout_add_tracking"));
			oBlock.write();

			Template dBlock = t.getBlock("tracking");
			Template carrierBlock = dBlock.getBlock("tracking_carrier");

			// One option is written per carrier constant, showing the label "gcheckout_carrier_"
			// plus the constant name. The code is the constant name itself, which
			// GoogleCheckoutControls parses back with valueOf.
			for (TrackingData.Carrier carrier : TrackingData.Carrier.values()) {
				carrierBlock.setVariable("carrier_code", carrier.toString());
				carrierBlock.setVariable("carrier_name",
						labels.getLabel("gcheckout_carrier_"
								+ carrier.toString()));
				carrierBlock.write();
			}
			dBlock.setVariablesFromSource(labelSource);
			dBlock.write();
		}
		// Cancelling is offered only while the order is chargeable, charged or has a declined
		// payment.
		if (finState == FinancialOrderState.CHARGEABLE
				|| finState == FinancialOrderState.CHARGED
				|| finState == FinancialOrderState.PAYMENT_DECLINED) { 
			Template oBlock = t.getBlock("cancel_option");
			oBlock.setVariable("label", labels.getLabel("gcheckout_cancel"));
			oBlock.write();

			Template dBlock = t.getBlock("cancel");
			dBlock.setVariablesFromSource(labelSource);

			Template reasonBlock = dBlock.getBlock("cancel_reason");
			for (String reason : CANCEL_REASONS) {
				reasonBlock.setVariable("reason_code", reason);
				reasonBlock.setVariable("reason_description", reason);
				reasonBlock.write();
			}
			dBlock.write();
		}
		{
			// The buyer message option, like tracking, is offered in every state.
			Template oBlock = t.getBlock("message_option");
			oBlock.setVariable("label", labels.getLabel("gcheckout_send_message"));
			oBlock.write();

			Template dBlock = t.getBlock("message");
			dBlock.setVariablesFromSource(labelSource);
			dBlock.write();
		}
		
	}
}
