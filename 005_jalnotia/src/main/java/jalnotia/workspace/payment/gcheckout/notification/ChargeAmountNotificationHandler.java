/*
 * Applies a charge-amount notification to the payment transaction found by Google order number. It
 * records the total charged, marks the transaction PAID once the charge reaches its total cost,
 * appends the notification text as history and saves it. If the linked order's total is covered
 * too, an order-paid event is raised.
 */
package jalnotia.workspace.payment.gcheckout.notification;

import jalnotia.event.EventInvoker;
import jalnotia.event.OrderPaidEvent;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutPaymentTransaction;
import jalnotia.workspace.payment.gcheckout.message.ChargeAmountNotification;

public class ChargeAmountNotificationHandler implements NotificationHandler<ChargeAmountNotification> {

	@Override
	public void handleNotification(ChargeAmountNotification notification, Persister pers) throws Exception {

		PaymentSession paySession = pers.getPaymentSession();
		GoogleCheckoutPaymentTransaction gcTr = GoogleCheckoutPaymentTransaction.findPaymentTransaction(notification.getGoogleOrderNumber(), paySession);
		PaymentTransaction tr = gcTr.getPaymentTransaction();
		
		if (tr != null) {
			// The notification's total replaces the stored charged amount rather than adding to
			// it.
			double totalCharged = notification.getTotalChargeAmount().getAmount();
			gcTr.setChargedAmount(totalCharged);
			
			// >= means an exact match, e.g. 49.99 charged against a total cost of 49.99, counts as
			// paid; a smaller charge leaves the status as it was.
			if (totalCharged >= tr.getTotalCost()) {
				tr.setStatus(PaymentTransaction.Status.PAID);
			}
			
			// add history
			
			TransactionHistoryItem history = new TransactionHistoryItem(TransactionHistoryItem.Type.UPDATED, notification.toString());
			tr.addHistoryItem(history);
			
			// save
			
			paySession.update(tr);
			
			// fire the paid event once the order total is covered
			OrderSession oSession = pers.getOrderSession();
			Order order = gcTr.getOrder(oSession);
			// This check uses the order's total, separate from the transaction's total cost, and
			// runs on every notification whose total covers the order.
			if (order != null && totalCharged >= order.getTotal()) {
				EventInvoker.getInstance().invokeEvent(new OrderPaidEvent(pers.getDatabase(), order.getOrderNumber()));
			}
			
		}
	}

}
