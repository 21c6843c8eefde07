package jalnotia.sse.payment.transaction;

import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ecs.html.Form;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import jalnotia.sse.DBModel;
import jalnotia.sse.Options;
import jalnotia.sse.payment.CheckablePayment;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentCheckResult;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.sse.payment.PaymentMethodNotAvailableException;
import jalnotia.sse.payment.refund.FormRefundingPayment;
import jalnotia.sse.payment.refund.PaymentRefundResult;
import jalnotia.workspace.plugin.PluginServiceLocator;

/**
 * Loads and saves the payment transactions.
 * 
 * <p>
 * This class should always be used when working with PaymentTransaction objects
 * in order to record the history events correctly.
 * 
 */
public class PaymentSession {

    private static Logger logger = Logger.getLogger(PaymentSession.class);

    /**
     * The site's database model.
     */
    private DBModel model;

    /**
     * Hibernate session.
     */
    private Session session;

    /**
     * Container of the available payment methods.
     */
    private PaymentContainer pContainer;

    /**
     * Option name of the Payment API hash key.
     */
    private static final String HASH_KEY_OPTION = "payment_api_hash_key";


    /**
     * Constructor.
     * 
     * @param model the site's database model
     * @param session Hibernate session
     */
    public PaymentSession(DBModel model, Session session) {
        this.model = model;
        this.session = session;

        // The container is resolved once, by database name. Every payment method used below comes
        // from it.
        pContainer = PluginServiceLocator.getInstance().getPaymentContainer(model.getDatabaseName());
    }
    
    /**
     * Return the Payment Hash Key option.
     */
    public String getPaymentAPIHashKey() {
        return Options.get(model, HASH_KEY_OPTION);
    }
    
    /**
     * Store the Payment Hash Key option.
     * @param hashKey Payment Hash Key
     */
    public void setPaymentAPIHashKey(String hashKey) {
        Options.set(model, HASH_KEY_OPTION, hashKey);
    }

    /**
     * Save object into database using current Hibernate session.
     * 
     * 
     * @param o object to be saved
     * @return Long primary key as returned by session.save()
     */
    private Long save(Object o) {
        // Flushing right away sends the insert now, so database errors surface in this call rather
        // than at commit.
        Long id = (Long) session.save(o);
        session.flush();
        return id;
    }

    /**
     * Update object status in database using current Hibernate session.
     * 
     * @param o object to be saved
     */
    private void update(Object o) {
        // Flushed immediately for the same reason as save().
        session.update(o);
        session.flush();
    }

    /**
     * Update object status in database using current Hibernate session.
     * 
     * 
     * @param tr payment transaction to update 
     */
    public void update(PaymentTransaction tr) {
        // The cast picks the private update(Object) overload. Without it this call would invoke
        // itself forever.
        update((Object) tr);
    }

    /**
     * Save payment transaction to database using the current Hibernate session.
     * Adds a history event with type CREATED.
     * 
     * 
     * @param pTransaction payment transaction to save
     * @return Long primary key as returned by session.save()
     */
    public Long saveTransaction(PaymentTransaction pTransaction) {
        // The CREATED event is attached before saving, so it is part of the object being
        // persisted.
        pTransaction.addHistoryItem(new TransactionHistoryItem(TransactionHistoryItem.Type.CREATED, ""));

        return save(pTransaction);
    }

    /**
     * Get a payment transaction by its ID.
     * 
     * @param id payment transaction ID
     * @return PaymentTransaction or null if not found
     */
    public PaymentTransaction loadTransaction(Long id) {
        // A null ID gives the same answer as a missing row, without querying.
        if (id == null) {
            return null;
        }
        return (PaymentTransaction) session.get(PaymentTransaction.class, id);
    }

    /**
     * Get a transaction history event with a given ID.
     * 
     * @param id history event ID
     * @return TransactionHistoryItem or null if not found
     */
    public TransactionHistoryItem loadTransactionHistoryItem(Long id) {
        if (id == null) {
            return null;
        }

        return (TransactionHistoryItem) session.get(TransactionHistoryItem.class, id);
    }

    /**
     * Find payment transactions for an order using the caller ID, order ID and
     * reference number. In addition, only the transactions with a total sum 
     * equal to the given value are returned.
     * 
     * @param callerId caller ID associated with the order, for example the public key 
     *       assigned to the developer
     * @param orderId order ID assigned to the transaction, needed for status callbacks
     * @param referenceNr unique reference number assigned for the transaction
     * @param totalCost total sum of the transaction to find; only transactions with 
     *        this total sum are add to the result
     * @return List of PaymentTransactions matching the condition
     */
    public List<PaymentTransaction> findTransactionsForOrder(String callerId,
            String orderId, String referenceNr, double totalCost) {
        try {
            Query q = session.createQuery(
                    "from PaymentTransaction t where t.callerId=:cid and orderId=:oid and reference=:ref");
            q.setString("cid", callerId);
            q.setString("oid", orderId);
            q.setString("ref", referenceNr);
            List<PaymentTransaction> transactions = q.list();

            List<PaymentTransaction> matching = new LinkedList<PaymentTransaction>();
            for (PaymentTransaction tr : transactions) {
                // Totals match when they differ by at most one unit in the last place, so a stored
                // 0.3 matches a computed 0.1 + 0.2 (0.30000000000000004).
                double storedCost = tr.getTotalCost();
                if (Math.abs(storedCost - totalCost)
                        <= Math.max(Math.ulp(storedCost), Math.ulp(totalCost))) {
                    matching.add(tr);
                }
            }
            return matching;
        } catch (HibernateException he) {
            logger.error("Searching transactions threw an exception", he);
            // Logged here, then rethrown unchecked, so callers need not declare
            // HibernateException.
            throw new RuntimeException(he);
        }
    }

    /**
     * Load transactions with the specified property value.
     * 
     * @param propName property name
     * @param propValue property value
     * @return list of transactions matching the property condition
     */
    public List<PaymentTransaction> findTransactionsByProperty(String propName, String propValue) {
        // Matches transactions whose allProperties map holds the given value under the given key.
        Query q = session.createQuery("from PaymentTransaction tr where tr.allProperties[:name]=:value");
        q.setString("name", propName);
        q.setString("value", propValue);
        return q.list();
    }

    /**
     * Count the total number of payment records.
     * 
     * @return number of payment records
     * @throws IllegalStateException if database session is closed
     */
    public int getTotalNumberOfTransactions() throws IllegalStateException {
        Integer total = (Integer) session.createCriteria(PaymentTransaction.class)
                .setProjection(Projections.rowCount())
                .uniqueResult();
        return total;
    }

    /**
     * Generates an HTML form which redirects the customer to the 
     * payment provider's payment page using the information provided by
     * the payment transaction. 
     * 
     * @param transaction payment transaction containing the necessary data
     * @param returnUrl web address to return to after the payment is complete,
     *        can be used by the payment provider to generate the URL where
     *        the client is redirected at the end of the checkout
     * @return Form object with the necessary hidden fields and the action URL
     * @throws PaymentMethodNotAvailableException if the payment ID of the
     *       transaction is not found
     */
    public Form getPaymentForm(PaymentTransaction transaction, String returnUrl) throws PaymentMethodNotAvailableException, Exception {
        Payment method = pContainer.getPaymentById(transaction.getPaymentMethod(), returnUrl);
        Form form = method.getPaymentForm(transaction);

        // A null form still produces a SENT event, with empty details. The event is persisted by
        // the update below.
        String details = form != null ? form.toString() : "";
        transaction.addHistoryItem(new TransactionHistoryItem(TransactionHistoryItem.Type.SENT, details));

        update(transaction);

        return form;
    }

    /**
     * Finds the payment provider from the payment transaction.
     * 
     * <br/><br/>Note
     * The payment transaction method must be saved before trying to locate
     * the payment provider.
     *
     * 
     * @param transaction payment transaction containing the necessary data 
     * @return Payment object used by the payment transaction
     * @throws PaymentMethodNotAvailableException if the payment ID of the
     *       transaction is not found
     */
    public Payment getPaymentById(PaymentTransaction transaction) throws PaymentMethodNotAvailableException, Exception {
        Payment method = pContainer.getPaymentById(transaction.getPaymentMethod(), null);
        return method;
    }

    /**
     * Performs refunding an HTML form which redirects the customer to the 
     * payment provider's reimbursement page using the information provided by
     * the payment transaction.
     * 
     * @param transaction payment transaction containing the necessary data
     * @param returnUrl web address to return notified when performing request to pay system.
     *        can be used by the payment provider to generate the URL where
     *        the client remains at the end of the checkout
     * @param sum sum to refund
     * @return Form object with the necessary hidden fields and the action URL,
     *        or null if the payment method doesn't support refunding
     * @throws PaymentMethodNotAvailableException
     * @throws Exception 
     */
    public Form getRefundForm(PaymentTransaction transaction, String returnUrl, double sum, HttpServletRequest req) 
    throws PaymentMethodNotAvailableException, Exception {
        // use type of the Payment which has made the transaction.
        Payment method = pContainer.getPaymentById(transaction.getPaymentMethod(), returnUrl);
        // Methods that are not FormRefundingPayment get null back, and no REFUND_SENT event is
        // written.
        if (method instanceof FormRefundingPayment) {
            Form form = ((FormRefundingPayment) method).getRefundForm(transaction, returnUrl, sum);
            // The details hold the full HTML of the form that was sent.
            String details = form != null ? form.toString() : "";
            transaction.addHistoryItem(new TransactionHistoryItem(
                TransactionHistoryItem.Type.REFUND_SENT, details));

            update(transaction);
            return form;
        }
        return null;
    }

    /**
     * The payment method decides how the transaction ID is read from the request. A null ID makes
     * this return null.
     */
    public PaymentTransaction loadTransactionFromRequest(String paymentMethod, HttpServletRequest request) throws Exception {
        Payment method = pContainer.getPaymentById(paymentMethod, null);
        return loadTransaction(method.getTransactionId(request));
    }

    /**
     * Read the payment result from an HTTP request and save the results into 
     * the PaymentTransaction object. The outcome will be saved in the object's
     * status. A new history element of type RECEIVED is added to the object and
     * the object is updated in the database.
     * 
     * <br/><br/>NOTE: If the transaction object has been modified only in memory and not 
     * yet saved to the database, it will be saved now. This could happen if this method
     * is called directly after saveTransaction(), without a commit between them.
     *
     * 
     * @param transaction payment object corresponding to the PaymentTransaction
     * @param request HTTP request of the payment provider. Result may be in form
     *      parameters or in cookies.
     * @param response Optional HTTP response to store payment cookies
     * @return status code of the payment, see Payment
     * @throws PaymentMethodNotAvailableException 
     */
    public int readPaymentResult(PaymentTransaction transaction, HttpServletRequest request, HttpServletResponse response) throws PaymentMethodNotAvailableException, Exception {
        Payment method = pContainer.getPaymentById(transaction.getPaymentMethod(), null);
        int resultCode = method.readPaymentWithCheck(transaction, request, response);

        // The details are read before the switch so that the MAC note can be appended to them.
        String details = getParameterString(request);

        // The status of an already paid transaction is never changed here. Only the RECEIVED event
        // is added.
        if (!transaction.hasBeenPaid()) {
            // result codes: 0 = ok, 1 = failed, 2 = cancelled, 4 = MAC check failed
            switch (resultCode) {
                case Payment.ORDER_ACCEPTED:
                    transaction.setStatus(PaymentTransaction.Status.PAID);
                    break;
                case Payment.ORDER_FAILED:
                    transaction.setStatus(PaymentTransaction.Status.FAILED);
                    break;
                case Payment.ORDER_CANCELLED:
                    transaction.setStatus(PaymentTransaction.Status.CANCELLED);
                    break;
                // A failed MAC check, and any unlisted code, leave the status as it was. Only code
                // 4 is noted in the details.
                case Payment.FAILED_RETURN_MAC:
                    details = details + " (MAC check failed)";
                    break;
            }
        }

        transaction.addHistoryItem(
                new TransactionHistoryItem(TransactionHistoryItem.Type.RECEIVED, details));

        update(transaction);

        return resultCode;
    }
    
    /**
     * Records a refund outcome. OK sets REFUNDED. Any other result sets FAILED and appends the
     * constant name, e.g. " (FAILED_MAC)". A method that cannot refund throws before the
     * transaction is touched.
     */
    public void saveRefundResultHistory(PaymentTransaction transaction, HttpServletRequest req, 
        PaymentRefundResult result) throws Exception {
        // use type of the Payment which has made the transaction.
        Payment method = pContainer.getPaymentById(transaction.getPaymentMethod(), null);
        if (method instanceof FormRefundingPayment) {
            String details = getParameterString(req);

            if(result == PaymentRefundResult.OK) transaction.setStatus(PaymentTransaction.Status.REFUNDED);
            else {
                transaction.setStatus(PaymentTransaction.Status.FAILED);
                // result must not be null here, or toString() throws.
                details += " (" + result.toString() + ")";
            }
            transaction.addHistoryItem(new TransactionHistoryItem(
                    TransactionHistoryItem.Type.REFUNDED, details));

            update(transaction);
        }
        else {
            throw new UnsupportedOperationException("Payment method '" + method.getName() + "' doesn't support refunding.");
        }
    }
    
    /**
     * Runs the provider check. Only an OK result sets PAID, and other results leave the status
     * unchanged. A CHECKED event is written for every result. Methods that are not
     * CheckablePayment throw without changing the transaction.
     */
    public PaymentCheckResult checkPayment(PaymentTransaction transaction) throws PaymentMethodNotAvailableException, UnsupportedOperationException, Exception {
        // Payment which was used in the transaction 
        Payment method = pContainer.getPaymentById(transaction.getPaymentMethod(), null);
        if (method instanceof CheckablePayment) {
            PaymentCheckResult result = ((CheckablePayment) method).checkPayment(transaction);
            if (result.getResultCode() == PaymentCheckResult.Code.OK) {
                transaction.setStatus(PaymentTransaction.Status.PAID);
            }
            transaction.addHistoryItem(new TransactionHistoryItem(
                    TransactionHistoryItem.Type.CHECKED, result.toString()));
            update(transaction);
            return result;
            
        } else {
            throw new UnsupportedOperationException(
                    "Payment method '" + method.getName() + "' doesn't support checking.");
        }
    }

    /**
     * Returns the parameters of an HttpRequest as a String.
     * 
     * @param request HTTP request
     * @return parameter string
     */
    private String getParameterString(HttpServletRequest request) {
        // handle parameters
        StringBuffer buffer = request.getRequestURL();
        buffer.append("?");
        Enumeration enumeration = request.getParameterNames();
        while (enumeration.hasMoreElements()) {
            buffer.append("\n");
            String name = (String) enumeration.nextElement();
            buffer.append(name).append('=');
            String[] values = request.getParameterValues(name);
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    buffer.append(',');
                }
                buffer.append(values[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * Get Hibernate criteria for accessing payment transactions.
     * 
     * @return Hibernate criteria
     */
    public Criteria getCriteria() {
        return session.createCriteria(PaymentTransaction.class);
    }

    /**
     * Create an object for searching PaymentTransactions.
     * 
     * @see PaymentTransactionSearch
     * @return PaymentTransactionSearch object
     */
    public PaymentTransactionSearch createTransactionSearch() {
        return new PaymentTransactionSearch(session);
    }

    /**
     * Create an object for searching PaymentTransactions statistics.
     * 
     * @see PaymentTransactionStatsSearch
     * @return PaymentTransactionStatsSearch object
     */
    public PaymentTransactionStatsSearch createTransactionStatsSearch() {
        return new PaymentTransactionStatsSearch(session);
    }

    /**
     * Find pending transactions older than the specified timeout value.
     * 
     * 
     * @param minTimeoutTime timeout value in milliseconds, is subtracted from the
     *      current system time to find the timeout limit
     * @return List of PaymentTransactions older than the timeout limit
     */
    public List<PaymentTransaction> findTimeoutCandidates(long minTimeoutTime) {
        // With now at 1,000,000 ms and minTimeoutTime 300,000, the limit is 700,000. Only
        // transactions strictly older than that are returned.
        long timeoutLimit = System.currentTimeMillis() - minTimeoutTime;

        Criteria c = getCriteria();
        c.add(Restrictions.eq("statusId", PaymentTransaction.Status.PENDING.getId()));
        // Transactions already marked as timed out are excluded, so none is returned twice.
        c.add(Restrictions.eq("timedOut", false));
        c.add(Restrictions.lt("time", new Date(timeoutLimit)));

        return c.list();
    }
}
