package jalnotia.orders;

import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.event.EventInvoker;
import jalnotia.event.OnlinePaymentTimeoutEvent;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.sse.payment.transaction.TransactionHistoryItem;
import jalnotia.workspace.background.BackgroundJob;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.plugin.PluginServiceLocator;

/**
 * A background job that checks for expired online payment transactions and
 * marks them timed out. For workspace orders paid online a timeout event is
 * invoked.
 */
public class OnlinePaymentTimeoutEventInvoker implements BackgroundJob {

	private static final Logger logger = Logger.getLogger(OnlinePaymentTimeoutEventInvoker.class);
	
	// max length of time between start payment and success that is accepted
	// 2 h == 7200000 ms
	private static final long TIME_LENGTH = 7200000l;
	
	/**
	 * Times out the expired payment transactions of the organization.
	 *  
	 * @param mngFactory the ManagerFactory for organization.
	 * @throws Exception if an error occurs
	 */
	public void doWork (ManagerFactory mngFactory) throws Exception {
		
		logger.debug("OnlinePaymentTimeoutEventInvoker checking for time out's for organization " + 
				mngFactory.getDatabaseName());
		
		PaymentSession paySession = mngFactory.getPersister().getPaymentSession();
		
		// The session selects candidates using TIME_LENGTH. Each one is rechecked below against
		// the current clock before anything is changed.
		List<PaymentTransaction> transactions = paySession.findTimeoutCandidates(TIME_LENGTH);
		logger.debug("OnlinePaymentTimeoutEventInvoker found " + transactions.size() + 
				" candidates for timeout");
		
		for (PaymentTransaction trans : transactions) {
			
			// The comparison is strict, so a transaction exactly 7200000 ms old is not timed out
			// yet.
			boolean timedOut = System.currentTimeMillis()- trans.getTime().getTime() > TIME_LENGTH;
			
			if (timedOut) {
				// The event is raised before the transaction is marked and saved. An exception
				// from it ends this run without saving that transaction.
				checkForOnlinePaymentTimeoutEvent(mngFactory, trans);
				
				trans.setTimedOut(true);
				trans.addHistoryItem(new TransactionHistoryItem(TransactionHistoryItem.Type.TIMEOUT, ""));
                paySession.update(trans);
                logger.debug("OnlinePaymentTimeoutEventInvoker timed out transaction #" + trans.getId() +
        				" in database " + mngFactory.getDatabaseName());
			} 
			
			
		}
        
	}
	
	/**
	 * Raises the timeout event only for WORKSPACE transactions whose payment method exists and is
	 * online. Other transactions are still marked timed out by doWork.
	 */
	private void checkForOnlinePaymentTimeoutEvent(ManagerFactory mngFactory, 
			PaymentTransaction trans) {
		
		 // only workspace order payments are timeouted and for only online payments
        
		 if (trans.getCallerId().equals("WORKSPACE")) {
		
		    // For WORKSPACE transactions the order id must parse as a long; otherwise
		    // NumberFormatException ends the whole run.
		    long orderId = Long.parseLong(trans.getOrderId());
            
            Payment pMethod = getPaymentMethod(mngFactory, trans);
        
            if (pMethod != null && pMethod.isOnlinePayment()) {

                EventInvoker.getInstance().invokeEvent(
                		new OnlinePaymentTimeoutEvent(mngFactory.getDatabaseName(),orderId));
                logger.debug("OnlinePaymentTimeoutEventInvoker invoked event for transaction #" + trans.getId() +
        				" in database " + mngFactory.getDatabaseName());
                
            }    
        }
		
	}
	
	/**
	 * Returns null when the payment method is not available. Any other failure is rethrown
	 * unchecked and stops doWork.
	 */
	private Payment getPaymentMethod(ManagerFactory mngFactory, PaymentTransaction trans) {
        
        PluginServiceLocator plocator = PluginServiceLocator.getInstance();
        PaymentContainer pContainer = 
            plocator.getPaymentContainer(mngFactory.getDatabaseName());
        
        
        Payment pm = null;
                
        try {
            pm = pContainer.getPaymentById(trans.getPaymentMethod(), null);
        } catch (PaymentMethodNotAvailableException pma) {
            // non-existing payment method, null is returned
        } catch (Exception e) {
            // very unexpected, made to throw unchecked exception
            throw new RuntimeException("unexpected problem when loading payment method", e);
        }
        
        return pm;
    }
	
	
      
}
