/*
 * Stores a risk-information notification on the matching payment transaction. It appends an
 * UPDATED history item holding the notification text and saves the transaction through the
 * persister's payment session.
 */
package jalnotia.workspace.payment.gcheckout.notification;

import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.workspace.Persister;
import jalnotia.workspace.payment.gcheckout.GoogleCheckoutPaymentTransaction;
import jalnotia.workspace.payment.gcheckout.message.RiskInformationNotification;

public class RiskInformationNotificationHandler implements NotificationHandler<RiskInformationNotification> {

	@Override
	public void handleNotification(RiskInformationNotification notification, Persister pers) throws Exception {

		PaymentSession paySession = pers.getPaymentSession();
	    
		GoogleCheckoutPaymentTransaction gcTr = GoogleCheckoutPaymentTransaction.findPaymentTransaction(
				notification.getGoogleOrderNumber(), paySession);
		
		PaymentTransaction tr = gcTr.getPaymentTransaction();
		
		// If no PaymentTransaction is linked, the notification is dropped without error.
		if (tr != null) {
			
			// The whole notification object is kept as the risk information, so a later
			// notification replaces an earlier one.
			gcTr.setRiskInformation(notification);
			
			//add history
			TransactionHistoryItem history = new TransactionHistoryItem(TransactionHistoryItem.Type.UPDATED, 
					notification.toString());
			tr.addHistoryItem(history);
			
			paySession.update(tr);
			
		}
		
	}
}
