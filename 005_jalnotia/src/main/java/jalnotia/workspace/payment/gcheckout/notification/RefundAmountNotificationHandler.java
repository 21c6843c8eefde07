/*
 * Records a refund notification on the matching payment transaction. It stores the refunded total,
 * appends an UPDATED history item with the notification text and saves the transaction through the
 * persister's payment session.
 */
package jalnotia.workspace.payment.gcheckout.notification;

import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutPaymentTransaction;
import jalnotia.workspace.payment.gcheckout.message.RefundAmountNotification;

public class RefundAmountNotificationHandler implements NotificationHandler<RefundAmountNotification>{

	public void handleNotification(RefundAmountNotification notification, Persister pers) throws Exception {
		
		PaymentSession paySession = pers.getPaymentSession();
		
		GoogleCheckoutPaymentTransaction gcTr = GoogleCheckoutPaymentTransaction.findPaymentTransaction(
				notification.getGoogleOrderNumber(), paySession);
		
		PaymentTransaction tr = gcTr.getPaymentTransaction();
		
		// Without a linked PaymentTransaction the notification is ignored and nothing is stored.
		if (tr != null) {

			//add history
			TransactionHistoryItem history = new TransactionHistoryItem(TransactionHistoryItem.Type.UPDATED, 
					notification.toString());
			
			//update refunded amount
			double totalrefunded = notification.getTotalRefundAmount().getAmount();
			// The amount is overwritten, not added. For example, two notifications carrying totals
			// 5 and then 8 leave 8 stored, not 13.
			gcTr.setRefundedAmount(totalrefunded);
			
			tr.addHistoryItem(history);
			
			paySession.update(tr);
		}
		
	}
}
