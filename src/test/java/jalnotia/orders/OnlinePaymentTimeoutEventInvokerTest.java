package jalnotia.orders;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.create.CreateOrganization;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The background job that times out online payments, as BackgroundWorkerThread runs it on an
 * organization (a new one on the local PostgreSQL, .ci/run): a payment left pending for over two
 * hours is timed out, and its event gives the order the status bound to it (EventInvoker,
 * OrderStatusChanger).
 */
public class OnlinePaymentTimeoutEventInvokerTest {

    private static String query(Connection con, String sql) throws Exception {
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery(sql);
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                rows.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
            }
        }
        st.close();
        return rows.toString();
    }

    @Test
    public void stalePendingPaymentIsTimedOutAndItsOrderGetsTheBoundStatus() throws Exception {
        String org = "timeouttest" + System.currentTimeMillis();
        DatabaseHandle db = DatabaseAccess.getDatabaseHandle();
        CreateOrganization.main(new String[] {org});
        Connection con = db.getConnection(org);
        try {
            Statement st = con.createStatement();
            // order 1001 paid online (solo, of the create data): one payment started 3 h ago, one 1 h ago
            st.executeUpdate("insert into AnswerCollection(id) values (1)");
            st.executeUpdate("insert into Ordr(id, orderNumber, paymentMethod, total, deliveryCost, deliveryVat, paymentCost,"
                    + " paymentVat, interestCost, interestRate, creationTime, cancelled, currPrimaryCode, currSecondaryCode,"
                    + " currPrimaryDecimals, currSecondaryDecimals, currPrimaryRoundingDecimals, currSecondaryRoundingDecimals,"
                    + " currRelation, currClientFormat, currAdminFormat)"
                    + " values (1, 1001, 'solo', 10, 0, 0, 0, 0, 0, 0, now(), false, 'EUR', 'EUR', 2, 2, 2, 2, 1, 0, 0)");
            for (int hours = 1; hours <= 3; hours += 2) {
                st.executeUpdate("insert into PaymentTransaction(id, time, orderId, callerId, paymentMethod, timedOut, statusId)"
                        + " values (" + hours + ", now() - interval '" + hours + " hours', '1001', 'WORKSPACE', 'solo', false, 0)");
                st.executeUpdate("insert into TransactionHistoryItem(time, typeId, transactionStatusId, details, transactionId, position)"
                        + " values (now() - interval '" + hours + " hours', 0, 0, '', " + hours + ", 0)");
            }
            st.executeUpdate("insert into OrderStatus(id, name, eventId, type) values (100, 'Payment timed out', 'online_payment_timeout_event', 1)");
            st.close();

            DatabaseTransactionManager.setupTransaction(org);
            try {
                new OnlinePaymentTimeoutEventInvoker().doWork(ManagerFactoryLocator.getManagerFactory());
                DatabaseTransactionManager.commit();
            } catch (Exception e) {
                DatabaseTransactionManager.rollback();
                throw e;
            }

            assertEquals("1,f;3,t;", query(con, "select id, timedOut from PaymentTransaction order by id"));
            // created, then timed out (type 7)
            assertEquals("0;7;", query(con, "select typeId from TransactionHistoryItem where transactionId = 3 order by position"));
            assertEquals("100;", query(con, "select paymentStatus from Ordr"));
        } finally {
            con.close();
            db.dropDatabase(org);
        }
    }
}
