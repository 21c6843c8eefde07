/*
 * Abstract base for events about one order: it passes the database name up to Event and keeps the
 * order number, and ALL lists order-related event id strings.
 */
package jalnotia.event;

/**
 * This is the base class for all order related events.
 * 
 * @see Event
 * @see WorkspaceEventListener
 */
public abstract class OrderEvent extends Event {

	
	private Long orderNumber;
	
	/**
	 * Entries that use a subclass ID constant follow that constant if it changes, while the plain
	 * string literals must be kept in step by hand; the array can contain the same id more than
	 * once.
	 */
	public static final String[] ALL = new String[] {
		OrderReceivedEvent.ID,
		"order_received_online_payment",
		"order_received_offline_payment",
		OrderPaidEvent.ID,
		"order_cancelled",
		OrderRestoredEvent.ID,
		OrderRefundedEvent.ID,
		"elogi_order_processed",
		"elogi_order_sent",
		"elogi_customer_order_cancelled",
		SampoPaymentEvent.ID,
		"nordea_payment_event",
		OsuuspankkiPaymentEvent.ID,
		SpPopPaymentEvent.ID,
		"luottokunta_payment_event",
		PayPalPaymentEvent.ID,
		"itransact_payment_event",
		"hanza_payment_event",
		"eyp_payment_event",
		"creditbank_payment_event",
		"estsampo_payment_event",
		"estnordea_payment_event",
		"estcard_payment_event",
		"handelsbanken_payment_event",
		"alandsbanken_payment_event",
		"ogone_payment_event",
		"handelsbanken_payment_event",
		"latvian_hanza_payment_event",
		"latvian_solo_payment_event",
		SwedenSoloPaymentEvent.ID,
		"finland_sonera_payment_event",
		"danish_nordea_payment_event",
		"norwegian_solo_payment_event",
		WebMoneyPaymentEvent.ID,
		"chronopay_payment_event",
		TwoCheckoutPaymentEvent.ID,
		"dibs_payment_event",
		TapiolaPaymentEvent.ID,
		"okoduedate_payment_event",
		"ecredit_payment_event",
		"kreditor_payment_event",
		SOKPaymentEvent.ID,
		"nordeaduedate_payment_event",
		"online_payment_timeout_event",
		"click_and_buy_payment_event"
	};

	/**
	 * The order number is stored as given; null is accepted here.
	 */
	public OrderEvent(String database, Long orderNumber) {
		super(database);
		this.orderNumber = orderNumber;
	}
	
	public Long getOrderNumber() {
		return this.orderNumber;
	}

}
