package jalnotia.workspace.payment.gcheckout;

/**
 * <p>
 * This <code>FinancialOrderState</code> enum represents the possible Financial Order State values.
 * Most state changes are initiated via Google Checkout.
 * </p>
 *
 */
public enum FinancialOrderState {

	/** We initially receive all orders in this state. */
	REVIEWING,

	/** We either chose to manually set the order to this state, or receive a CHARGEABLE
	 * notification from Google Checkout. We can initiate a charge-order command if the order is in
	 * this state.
	 */
	CHARGEABLE,

	/** When the charge-order command has been issued to Google Checkout and we are expecting a
	 * CHARGED notification.
	 */
	CHARGING,

	/** A CHARGED notification has been received from Google Checkout. No further financial actions
	 * (eg charge, update merchant order id) can be performed.
	 */
	CHARGED,

	/** Set as a direct result when a charge-order command is executed successfully but the card has
	 * declined.
	 */
	PAYMENT_DECLINED,

	/** Set when we initiate a cancellation and is set on receipt of a CANCELLED notification from
	 * Google Checkout. At this point the order cannot be charged.
	 */
	CANCELLED,

	/** Set when Google cancelled it for us or when a cancellation was requested on our behalf
	 * (for example, a rules violation).
	 */
	CANCELLED_BY_GOOGLE;
}
