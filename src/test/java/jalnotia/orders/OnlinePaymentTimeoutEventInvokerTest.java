package jalnotia.orders;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The background job that times out online payments, as BackgroundWorkerThread runs it on an
 * organization (a new one on the local PostgreSQL, .ci/run): a payment left pending for over two
 * hours is timed out, and its event gives the order the status bound to it (EventInvoker,
 * OrderStatusChanger).
 */
public class OnlinePaymentTimeoutEventInvokerTest {

    @Test
    public void stalePendingPaymentIsTimedOutAndItsOrderGetsTheBoundStatus() throws Exception {
        AdminSession admin = new AdminSession("timeouttest");
        try {
            // order 1001 paid online (solo, of the create data): one payment started 3 h ago, one 1 h ago
            admin.update("insert into AnswerCollection(id) values (1)");
            admin.update("insert into Ordr(id, orderNumber, paymentMethod, total, deliveryCost, deliveryVat, paymentCost,"
                    + " paymentVat, interestCost, interestRate, creationTime, cancelled, currPrimaryCode, currSecondaryCode,"
                    + " currPrimaryDecimals, currSecondaryDecimals, currPrimaryRoundingDecimals, currSecondaryRoundingDecimals,"
                    + " currRelation, currClientFormat, currAdminFormat)"
                    + " values (1, 1001, 'solo', 10, 0, 0, 0, 0, 0, 0, now(), false, 'EUR', 'EUR', 2, 2, 2, 2, 1, 0, 0)");
            for (int hours = 1; hours <= 3; hours += 2) {
                admin.update("insert into PaymentTransaction(id, time, orderId, callerId, paymentMethod, timedOut, statusId)"
                        + " values (" + hours + ", now() - interval '" + hours + " hours', '1001', 'WORKSPACE', 'solo', false, 0)");
                admin.update("insert into TransactionHistoryItem(time, typeId, transactionStatusId, details, transactionId, position)"
                        + " values (now() - interval '" + hours + " hours', 0, 0, '', " + hours + ", 0)");
            }
            admin.update("insert into OrderStatus(id, name, eventId, type) values (100, 'Payment timed out', 'online_payment_timeout_event', 1)");

            admin.transaction(() -> new OnlinePaymentTimeoutEventInvoker()
                .doWork(ManagerFactoryLocator.getManagerFactory()));

            assertEquals("1,f;3,t;", admin.query("select id, timedOut from PaymentTransaction order by id"));
            // created, then timed out (type 7)
            assertEquals("0;7;", admin.query("select typeId from TransactionHistoryItem where transactionId = 3 order by position"));
            assertEquals("100;", admin.query("select paymentStatus from Ordr"));
        } finally {
            admin.drop();
        }
    }
}
