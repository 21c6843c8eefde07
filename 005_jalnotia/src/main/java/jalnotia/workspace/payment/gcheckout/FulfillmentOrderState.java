package jalnotia.workspace.payment.gcheckout;

/**
 * <p>
 * This <code>FulfillmentOrderState</code> enum represents the possible Fulfillment Order State values.
 * Some state changes are initiated via Google Checkout and some must be initiated here.
 * </p>
 *
 */
public enum FulfillmentOrderState {

	/** We initially receive all orders in this state. */
	NEW,

	/** We either chose to manually set the order to this state, or receive a PROCESSING
	 * notification from Google Checkout. This is the only state from which we can send certain
	 * fulfillment commands (eg, deliver order, add tracking data).
	 */
	PROCESSING,

	/** When we initiate a delivery, or on receipt of the DELIVERED state from Google Checkout. */
	DELIVERED,

	/**
	 * Set as a direct result of declining or cancelling the order. Also may be set when Google
	 * cancelled it for us or when a cancellation was requested on our behalf (for example, a rules
	 * violation).
	 */
	WILL_NOT_DELIVER;
}
