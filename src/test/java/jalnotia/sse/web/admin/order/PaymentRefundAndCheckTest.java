/*
 * Sets up, once for the class, an organization with solo made active, an order that uses it, a
 * saved payment transaction and one item of 49.9 on that transaction. Both tests build bank
 * answers with answer() and pass them to the handleRequest method of PaymentRefund or
 * PaymentCheck. They then read the order's payment status with paymentStatus(). answer() appends
 * SOLOPMT_MAC to the given pairs, either signed or as 00, and returns the handler's message, which
 * is null when the answer is accepted. The order and transaction are shared, so a status set by
 * one test remains for the other.
 */
package jalnotia.sse.web.admin.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.orders.Order;
import jalnotia.sse.DBModel;
import jalnotia.sse.payment.transaction.PaymentSession;
import jalnotia.util.MD5;
import jalnotia.workspace.AdminSession;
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
        // Sets solo active, internal and external, so the order made through the admin can use it.
        admin.update("update Payment set active = true, internal = true, external = true, position = 1 where paymentId = 'solo'");
        admin.request(admin.controller(), "POST", "Order_createOrder.do", "first_name", "Maija", "name", "Meikalainen",
            "payment_method", "solo");
        // the transaction the shop's checkout makes for the order
        admin.transaction(() -> {
            // Builds a payment transaction from order number 1 and saves it. Its id, as text, is
            // used in the item insert and in the bank paths.
            PaymentSession payments = ManagerFactoryLocator.getManagerFactory().getPersister().getPaymentSession();
            Order order = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession().loadOrderByOrderNumber(1L);
            transactionId = payments.saveTransaction(order.createPaymentTransaction(DBModel.getInstance(admin.database))).toString();
        });
        // what was paid: a chair of 49,90
        admin.update("insert into PaymentTransactionItem (transactionId, code, name, price, quantity, weight, position)"
            + " values (" + transactionId + ", 'GC-1', 'Garden chair', 49.9, 1, 0, 0)");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    private static String paymentStatus() throws Exception {
        // The left join yields an empty name when the order has no payment status. Removing every
        // ';' leaves just the name for a one-row result.
        return admin.query("select s.name from Ordr o left join OrderStatus s on s.id = o.paymentStatus").replace(";", "");
    }

    /** The bank's answer at the path, signed with the Solo check key of the default settings unless unsigned. */
    private static String answer(final boolean refund, String pathInfo, boolean signed, String... pairs) throws Exception {
        // The array is two slots longer than the given pairs, for SOLOPMT_MAC and its value.
        String[] all = Arrays.copyOf(pairs, pairs.length + 2);
        StringBuilder mac = new StringBuilder();
        // The MAC input is each given value followed by '&', in the order passed, then the key
        // literal and one more '&'. The result is hashed with MD5 and upper-cased. For example,
        // the ok pairs give 0001&OK&0002&01& before the key.
        for (int i = 0; i < pairs.length; i += 2) {
            mac.append(pairs[i + 1]).append('&');
        }
        all[pairs.length] = "SOLOPMT_MAC";
        all[pairs.length + 1] = signed ? MD5.getAsString(mac + "LEHTI&").toUpperCase() : "00";
        final String[] message = new String[1];
        // The lambda is the request handler: it calls handleRequest with the organization's
        // DBModel and en, and keeps the returned message for the caller.
        admin.request((req, res) -> {
            DBModel model = DBModel.getInstance(admin.database);
            message[0] = refund ? new PaymentRefund().handleRequest(req, model, "en")
                : new PaymentCheck().handleRequest(req, model, "en");
        }, "GET", (refund ? "PaymentRefund" : "PaymentCheck") + (pathInfo == null ? "" : pathInfo), all);
        return message[0];
    }

    @Test
    public void aRefundIsConfirmedAndTheBanksSignedAnswerMarksTheOrderRefunded() throws Exception {
        RefundConfirm confirm = AdminSession.init(new RefundConfirm());
        // 1000 is more than the 49.9 paid, so it is refused. 10.00 is accepted, shown with a
        // decimal comma, in a form that posts to PaymentRefund/solo/<transaction>.
        String page = admin.request(confirm, "GET", "RefundConfirm", "transaction", transactionId, "sum", "1000").toString();
        assertTrue(page, page.contains("The refunded amount is higher than what was paid."));
        page = admin.request(confirm, "GET", "RefundConfirm", "transaction", transactionId, "sum", "10.00").toString();
        assertTrue(page, page.contains("SOLOPM09") && page.contains("Amount to refund 10,00 EUR")
            && page.contains("PaymentRefund/solo/" + transactionId));

        String[] ok = {"SOLOPMT_VERSION", "0001", "SOLOPMT_RESPCODE", "OK", "SOLOPMT_KEYVERS", "0002", "SOLOPMT_ALG", "01"};
        // Without path info the message is '.'. An unsigned answer fails on its MAC. Only the
        // signed answer at /solo/<id> returns null and sets the status to Refunded.
        assertEquals(".", answer(true, null, true, ok));
        assertEquals("The refund answer has an invalid MAC.", answer(true, "/solo/" + transactionId, false, ok));
        assertNull(answer(true, "/solo/" + transactionId, true, ok));
        assertEquals("Refunded", paymentStatus());
    }

    @Test
    public void aSignedCheckOfTheWholeSumMarksTheOrderPaid() throws Exception {
        // With only the method in the path and no pairs, the check answers '..'.
        assertEquals("..", answer(false, "/solo", true));
        // SOLOPMT_AMOUNT counts cents: 4990 matches the 49,90 item, so it is accepted, while 1 is
        // refused as a mismatch.
        String[] notPaid = {"SOLOPMT_VERSION", "0001", "SOLOPMT_RESPCODE", "OK", "SOLOPMT_AMOUNT", "1", "SOLOPMT_ALG", "01"};
        assertEquals("The paid amount does not match the order.", answer(false, "/solo/" + transactionId, true, notPaid));
        String[] paid = {"SOLOPMT_VERSION", "0001", "SOLOPMT_RESPCODE", "OK", "SOLOPMT_AMOUNT", "4990", "SOLOPMT_ALG", "01"};
        assertNull(answer(false, "/solo/" + transactionId, true, paid));
        assertEquals("Paid", paymentStatus());
    }
}
