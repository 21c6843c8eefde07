package jalnotia.sse.web.admin.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.orders.Order;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.MD5;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Refunds and payment checks of an order paid with Nordea Solo: RefundConfirm gives the bank's
 * refund form for a sum up to what was paid, and the bank's signed answers come back to
 * PaymentRefund/<method>/<transaction> and PaymentCheck/<method>/<transaction>, which set the
 * order's payment status through the order events (Refunded, Paid).
 */
public class PaymentRefundAndCheckTest {

    private static AdminSession admin;
    private static String transactionId;

    @BeforeClass
    public static void orderPaidWithSolo() throws Exception {
        admin = new AdminSession("refundtest");
        update("update Payment set active = true, internal = true, external = true, position = 1 where paymentId = 'solo'");
        admin.request(admin.controller(), "POST", "Order_createOrder.do", "first_name", "Maija", "name", "Meikalainen",
            "payment_method", "solo");
        // the transaction the shop's checkout makes for the order
        DatabaseTransactionManager.setupTransaction(admin.database);
        try {
            PaymentSession payments = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
            Order order = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession().loadOrderByOrderNumber(1L);
            transactionId = payments.saveTransaction(order.createPaymentTransaction(DBModel.getInstance(admin.database))).toString();
            DatabaseTransactionManager.commit();
        } catch (Exception e) {
            DatabaseTransactionManager.rollback();
            throw e;
        }
        // what was paid: a chair of 49,90
        update("insert into PaymentTransactionItem (transactionId, code, name, price, quantity, weight, position)"
            + " values (" + transactionId + ", 'GC-1', 'Garden chair', 49.9, 1, 0, 0)");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    private static void update(String sql) throws Exception {
        Connection con = DatabaseAccess.getDatabaseHandle().getConnection(admin.database);
        try {
            con.createStatement().executeUpdate(sql);
        } finally {
            con.close();
        }
    }

    private static String paymentStatus() throws Exception {
        Connection con = DatabaseAccess.getDatabaseHandle().getConnection(admin.database);
        try {
            ResultSet rs = con.createStatement().executeQuery(
                "select s.name from Ordr o left join OrderStatus s on s.id = o.paymentStatus");
            rs.next();
            return rs.getString(1);
        } finally {
            con.close();
        }
    }

    /** The bank's answer at the path, signed with the Solo check key of the default settings unless unsigned. */
    private static String answer(boolean refund, String pathInfo, boolean signed, String... pairs) throws Exception {
        final Map<String, String> params = new HashMap<String, String>();
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
            mac.append(pairs[i + 1]).append('&');
        }
        params.put("SOLOPMT_MAC", signed ? MD5.getAsString(mac + "LEHTI&").toUpperCase() : "00");
        final String path = pathInfo;
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(PaymentRefundAndCheckTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) {
                    if (m.getName().equals("getPathInfo")) return path;
                    if (m.getName().equals("getParameter")) return params.get(a[0]);
                    if (m.getName().equals("getParameterValues")) return new String[] {params.get(a[0])};
                    if (m.getName().equals("getParameterNames")) return java.util.Collections.enumeration(params.keySet());
                    if (m.getName().equals("getRequestURL")) return new StringBuffer("http://localhost/PaymentRefund" + path);
                    return null;
                }
            });
        DatabaseTransactionManager.setupTransaction(admin.database);
        try {
            DBModel model = DBModel.getInstance(admin.database);
            String message = refund ? new PaymentRefund().handleRequest(req, model, "en")
                : new PaymentCheck().handleRequest(req, model, "en");
            DatabaseTransactionManager.commit();
            return message;
        } catch (Exception e) {
            DatabaseTransactionManager.rollback();
            throw e;
        }
    }

    @Test
    public void aRefundIsConfirmedAndTheBanksSignedAnswerMarksTheOrderRefunded() throws Exception {
        RefundConfirm confirm = AdminSession.init(new RefundConfirm());
        String page = admin.request(confirm, "GET", "RefundConfirm", "transaction", transactionId, "sum", "1000").toString();
        assertTrue(page, page.contains("The refunded amount is higher than what was paid."));
        page = admin.request(confirm, "GET", "RefundConfirm", "transaction", transactionId, "sum", "10.00").toString();
        assertTrue(page, page.contains("SOLOPM09") && page.contains("Amount to refund 10,00 EUR")
            && page.contains("PaymentRefund/solo/" + transactionId));

        String[] ok = {"SOLOPMT_VERSION", "0001", "SOLOPMT_RESPCODE", "OK", "SOLOPMT_KEYVERS", "0002", "SOLOPMT_ALG", "01"};
        assertEquals(".", answer(true, null, true, ok));
        assertEquals("The refund answer has an invalid MAC.", answer(true, "/solo/" + transactionId, false, ok));
        assertNull(answer(true, "/solo/" + transactionId, true, ok));
        assertEquals("Refunded", paymentStatus());
    }

    @Test
    public void aSignedCheckOfTheWholeSumMarksTheOrderPaid() throws Exception {
        assertEquals("..", answer(false, "/solo", true));
        String[] notPaid = {"SOLOPMT_VERSION", "0001", "SOLOPMT_RESPCODE", "OK", "SOLOPMT_AMOUNT", "1", "SOLOPMT_ALG", "01"};
        assertEquals("The paid amount does not match the order.", answer(false, "/solo/" + transactionId, true, notPaid));
        String[] paid = {"SOLOPMT_VERSION", "0001", "SOLOPMT_RESPCODE", "OK", "SOLOPMT_AMOUNT", "4990", "SOLOPMT_ALG", "01"};
        assertNull(answer(false, "/solo/" + transactionId, true, paid));
        assertEquals("Paid", paymentStatus());
    }
}
