/*
 * Applies an order-state-change notification to the stored payment transaction, found by its
 * checkout order number. When the financial state newly becomes CHARGEABLE, it may first trigger
 * an automatic charge. It then records both new states, appends an UPDATED history item holding
 * the notification text, and saves the transaction through the persister's payment session. The
 * charge is attempted before any state is saved, so if it throws, the stored states and history
 * stay unchanged.
 */
package jalnotia.workspace.payment.gcheckout.notification;

import org.apache.log4j.Logger;

import jalnotia.sse.payment.GoogleCheckoutPayment;
import jalnotia.sse.payment.PaymentProvider;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.Commands;
import jalnotia.workspace.payment.gcheckout.FinancialOrderState;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutPaymentTransaction;
import jalnotia.workspace.payment.gcheckout.message.OrderStateChangeNotification;

public class OrderStateChangeNotificationHandler implements NotificationHandler<OrderStateChangeNotification> {

	private static final Logger logger = Logger.getLogger(OrderStateChangeNotificationHandler.class);

	@Override
	public void handleNotification(OrderStateChangeNotification notification, Persister pers) throws Exception {

		logger.info("OrderStateChangeNotification for Google order #" + notification.getGoogleOrderNumber() + 
				"\nNew financial order state: " + notification.getNewFinancialOrderState() +
				"\nNew fulfillment order state: " + notification.getNewFulfillmentOrderState());

		PaymentSession paySession = pers.getPaymentSession();

		GoogleCheckoutPaymentTransaction gcTr = GoogleCheckoutPaymentTransaction.findPaymentTransaction(
				notification.getGoogleOrderNumber(), paySession);

		PaymentTransaction tr = gcTr.getPaymentTransaction();

		// A missing state is only logged and processing continues. A null stored state then
		// differs from any non-null new state below.
		FinancialOrderState currentFinancialState = gcTr.getFinancialOrderState();
		if (currentFinancialState == null) {
			logger.warn("Google Checkout PaymentTransaction #" + tr.getId() + " does not have FinancialOrderState!");
		}

		// Charging depends on this comparison: a repeated CHARGEABLE notification for a
		// transaction already stored as CHARGEABLE skips the switch, so the charge is not sent
		// twice.
		if (currentFinancialState != notification.getNewFinancialOrderState()) {
			//order state changed
			switch(notification.getNewFinancialOrderState()) {
			// Only CHARGEABLE triggers an action here; every other new state falls through to the
			// update below.
			case CHARGEABLE: {
				//order can be charged -> automatically charge?
				PaymentProvider pp = PaymentProvider.getInstance(pers.getModel());
				GoogleCheckoutPayment gcp = (GoogleCheckoutPayment) pp.getPaymentMethod("googlecheckout");  
				// Auto-charge is a setting of the googlecheckout payment method; when it is off,
				// nothing is charged at this point.
				if (gcp.isAutoCharge()) {
					Commands commands = new Commands(gcp.getMessageSender(), pers);
					commands.charge(tr);
				}
				break;
				}
			}
		}

		//update google payment transaction status
		gcTr.setFinancialOrderState(notification.getNewFinancialOrderState());
		gcTr.setFulfillmentOrderState(notification.getNewFulfillmentOrderState());

		//add history
		TransactionHistoryItem history = new TransactionHistoryItem(TransactionHistoryItem.Type.UPDATED, 
				notification.toString());
		tr.addHistoryItem(history);
		paySession.update(tr);
	}
}
