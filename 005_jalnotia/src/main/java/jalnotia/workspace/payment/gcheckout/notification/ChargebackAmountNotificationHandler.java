/*
 * Records a chargeback notification on the payment transaction found by Google order number. It
 * stores the total charged back, appends the notification text as an UPDATED history item and
 * saves the transaction. The status is left unchanged, and nothing happens when the wrapper holds
 * no transaction.
 */
package jalnotia.workspace.payment.gcheckout.notification;

import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutPaymentTransaction;
import jalnotia.workspace.payment.gcheckout.message.ChargebackAmountNotification;

public class ChargebackAmountNotificationHandler implements NotificationHandler<ChargebackAmountNotification> {
	
	@Override
	public void handleNotification(ChargebackAmountNotification notification, Persister pers) throws Exception {
		PaymentSession paySession = pers.getPaymentSession();
		GoogleCheckoutPaymentTransaction gcTr = GoogleCheckoutPaymentTransaction.findPaymentTransaction(notification.getGoogleOrderNumber(), paySession);
		PaymentTransaction tr = gcTr.getPaymentTransaction();
		
		if (tr != null) {
			TransactionHistoryItem history = new TransactionHistoryItem(TransactionHistoryItem.Type.UPDATED, notification.toString());
			// Replaces the stored charged-back amount with the notification's total rather than
			// adding to it.
			double totalChargedBack = notification.getTotalChargebackAmount().getAmount();
			gcTr.setChargedBackAmount(totalChargedBack);
			tr.addHistoryItem(history);
			paySession.update(tr);
		}
	}
}
