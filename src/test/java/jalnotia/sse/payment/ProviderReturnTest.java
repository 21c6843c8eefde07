/*
 * Feeds hand-built return requests to several providers' readPaymentResult and checks the code
 * each gives back; one test also checks the form page KreditorProxy writes. request builds a mock
 * servlet request from alternating names and values. Every transaction has one item at 12.50 × 2 =
 * 25.00, the amount the notifications state. readPaymentResult is always called with null as its
 * last argument.
 */
package jalnotia.sse.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import jalnotia.sse.payment.transaction.OrderItem;
import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.HttpServletRequestMock;
import jalnotia.util.MD5;
import jalnotia.workspace.payment.domain.KreditorPayment;
import jalnotia.workspace.payment.kreditor.paymentproxy.KreditorProxy;
import jalnotia.workspace.payment.kreditor.xmlrpcclient.KreditorXMLRPCCallResult;

/**
 * How providers read the customer's return from the bank or payment service (CompletePayment):
 * 0 paid, 1 failed, 2 cancelled, 4 the return's MAC is wrong.
 */
public class ProviderReturnTest {

    /**
     * Arguments alternate between a name and its value; an odd count throws
     * ArrayIndexOutOfBoundsException at i + 1.
     */
    private static HttpServletRequest request(String... namesAndValues) {
        HttpServletRequestMock mock = new HttpServletRequestMock();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            mock.setParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        return (HttpServletRequest) mock.getMockRequest();
    }

    @Test
    public void signedReturnsAreReadAndForgedOnesRefused() throws Exception {
        PaymentTransaction tx = PaymentTransaction.create();
        tx.setItems(Arrays.asList(new OrderItem("W1", "Widget", 12.5, 2, 0)));

        // Nordea Norway: a valid MAC gives the bank's result
        NorwegianSoloPayment solo = new NorwegianSoloPayment();
        solo.getParameters().put(NorwegianSoloPayment.CHECK_KEY, "KEY");
        // The expected MAC is the uppercase MD5 hex of version, stamp, ref, paid and the check
        // key, each followed by "&".
        String mac = MD5.getAsString("0003&STAMP&REF&PAID1&KEY&").toUpperCase();
        assertEquals(0, solo.readPaymentResult(tx, request("result", "0", "SOLOPMT-RETURN-VERSION", "0003",
            "SOLOPMT-RETURN-STAMP", "STAMP", "SOLOPMT-RETURN-REF", "REF", "SOLOPMT-RETURN-PAID", "PAID1", "SOLOPMT-RETURN-MAC", mac), null));
        // The same MAC with PAID2 in place of PAID1 no longer matches the recomputed one, so the
        // code is 4.
        assertEquals(4, solo.readPaymentResult(tx, request("result", "0", "SOLOPMT-RETURN-VERSION", "0003",
            "SOLOPMT-RETURN-STAMP", "STAMP", "SOLOPMT-RETURN-REF", "REF", "SOLOPMT-RETURN-PAID", "PAID2", "SOLOPMT-RETURN-MAC", mac), null));

        // WebMoney: the payment notification with the shop's secret key is accepted, another key is not
        WebMoneyPayment webMoney = new WebMoneyPayment();
        webMoney.getParameters().put(WebMoneyPayment.LMI_PAYEE_PURSE, "Z123");
        webMoney.getParameters().put(WebMoneyPayment.LMI_SECRET_KEY, "SECRET");
        assertEquals(0, webMoney.readPaymentResult(tx, request("LMI_PREREQUEST", "1", "LMI_PAYEE_PURSE", "Z123",
            "LMI_PAYMENT_AMOUNT", "25.00", "LMI_SECRET_KEY", "SECRET"), null));
        // A wrong secret key gives 1 (failed), not 4, for this provider.
        assertEquals(1, webMoney.readPaymentResult(tx, request("LMI_PREREQUEST", "1", "LMI_PAYEE_PURSE", "Z123",
            "LMI_PAYMENT_AMOUNT", "25.00", "LMI_SECRET_KEY", "OTHER"), null));

        // Kreditor's proxy posts every field back, signed with the shop's Kreditor secret: an invoice means paid,
        // a fault (with an empty stat) failed
        KreditorPayment kreditor = new KreditorPayment();
        kreditor.setSecret("abc123");
        // mac_key is MD5 over stat, inv_no, fault_code, fault_string and the secret joined in that
        // order: "1" + "77" + "" + "" + "abc123" = "177abc123".
        assertEquals(0, kreditor.readPaymentResult(tx, request("stat", "1", "inv_no", "77", "fault_code", "", "fault_string", "",
            "mac_key", MD5.getAsString("177abc123", "ISO-8859-1")), null));
        // "" + "" + "-99" + "refused" + "abc123" gives "-99refusedabc123"; the signature is valid,
        // but the fault makes the result 1.
        assertEquals(1, kreditor.readPaymentResult(tx, request("stat", "", "inv_no", "", "fault_code", "-99", "fault_string", "refused",
            "mac_key", MD5.getAsString("-99refusedabc123", "ISO-8859-1")), null));
        // The fault fields are left out and "00" matches no digest, so the code is 4.
        assertEquals(4, kreditor.readPaymentResult(tx, request("stat", "1", "inv_no", "78", "mac_key", "00"), null));
    }

    @Test
    public void kreditorProxySignsItsResultWithTheShopsSecret() throws Exception {
        KreditorXMLRPCCallResult refused = new KreditorXMLRPCCallResult();
        refused.setFaultCode(-99);
        refused.setFaultString("refused");
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("SECRET", "abc123");
        parameters.put("DEFAULT_LANG", "EN");
        parameters.put("RETURN_URL", "http://shop.example/CompletePayment/kreditor/1/");
        StringWriter page = new StringWriter();
        // The proxy signs its result with the SECRET parameter, over the same string a failed
        // return is checked against above.
        new KreditorProxy().showPaymentResult(refused, request(), parameters, page);
        assertTrue(page.toString(), page.toString().contains(
            "name=\"mac_key\" value=\"" + MD5.getAsString("-99refusedabc123", "ISO-8859-1") + "\""));
    }

    @Test
    public void webMoneyPaymentNotificationWithoutPreRequestFlagIsRead() throws Exception {
        PaymentTransaction tx = PaymentTransaction.create();
        tx.setItems(Arrays.asList(new OrderItem("W1", "Widget", 12.5, 2, 0)));
        // Same purse and secret as before, so only the missing LMI_PREREQUEST differs.
        WebMoneyPayment webMoney = new WebMoneyPayment();
        webMoney.getParameters().put(WebMoneyPayment.LMI_PAYEE_PURSE, "Z123");
        webMoney.getParameters().put(WebMoneyPayment.LMI_SECRET_KEY, "SECRET");

        // the payment notification itself carries no LMI_PREREQUEST
        assertEquals(0, webMoney.readPaymentResult(tx, request("LMI_PAYEE_PURSE", "Z123",
            "LMI_PAYMENT_AMOUNT", "25.00", "LMI_SECRET_KEY", "SECRET"), null));
    }

    @Test
    public void chronoPayRefundAndChargebackAreNotPayments() throws Exception {
        PaymentTransaction tx = PaymentTransaction.create();
        tx.setItems(Arrays.asList(new OrderItem("W1", "Widget", 12.5, 2, 0)));
        ChronoPayPayment chronoPay = new ChronoPayPayment();
        chronoPay.getParameters().put(ChronoPayPayment.CHRONOPMT_PRODUCT_ID, "P-1");

        // the gateway's notifications of the order's transaction: the sale pays it, its refund and chargeback do not
        assertEquals(0, chronoPay.readPaymentResult(tx, request("transaction_type", "onetime", "product_id", "P-1", "total", "25.00"), null));
        // A refund or chargeback notification gives 1 even though the amount matches.
        assertEquals(1, chronoPay.readPaymentResult(tx, request("transaction_type", "refund", "product_id", "P-1", "total", "25.00"), null));
        assertEquals(1, chronoPay.readPaymentResult(tx, request("transaction_type", "chargeback", "product_id", "P-1", "total", "25.00"), null));
    }
}
