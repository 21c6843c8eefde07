package jalnotia.sse.paymentgateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jalnotia.util.MD5;
import jalnotia.workspace.AdminSession;
import paymentprovider.PaymentProviderStandIn;

/**
 * The payment gateway for outside callers (the SOAP servlet PaymentGateway) on a new organization
 * (CreateOrganization on the local PostgreSQL): InitializePurchase creates a payment transaction,
 * CheckOrder asks the provider (Nordea Solo, here the stand-in of payment.provider.url) whether it
 * is paid. Messages are checked against the schemas and signed with MD5 of their values and the
 * organization's payment_api_hash_key.
 */
public class PaymentGatewayTest {

    private static final String KEY = "gatewaykey";

    private AdminSession admin;

    /** Sends the command with the values in order and their hash; the answer as text. */
    private String call(String command, String hashKey, String... namesAndValues) throws Exception {
        return admin.soap(message -> new PaymentGateway().processMessage(message), "spg",
            "http://www.payment-gateway.example/PaymentGateway", command, hashKey, namesAndValues);
    }

    private static String value(String reply, String name) {
        Matcher m = Pattern.compile("<spg:" + name + "[^>]*>([^<]*)<").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    @Test
    public void purchaseIsInitializedAndCheckedWithTheProvider() throws Exception {
        admin = new AdminSession("gatewaytest");
        String org = admin.database;
        ServerSocket standIn = PaymentProviderStandIn.start(0);
        System.setProperty("payment.provider.url", "http://localhost:" + standIn.getLocalPort() + "/");
        try {
            admin.update("update Options set Value = '" + KEY + "' where Name = 'payment_api_hash_key'",
                "update Payment set active = true, external = true where paymentId = 'solo'");

            String reply = call("InitializePurchase", KEY, "Organization", org, "CallerId", "caller", "OrderId", "A-7",
                "ProviderId", "solo", "Currency", "EUR", "Language", "fi", "ReturnURL", "http://caller.example/back",
                "FirstName", "Matti", "AmountExp", "-2", "Items",
                "<spg:Item><spg:ItemCode>W1</spg:ItemCode><spg:ItemName>Widget</spg:ItemName>"
                + "<spg:ItemPrice>1250</spg:ItemPrice><spg:Quantity>2</spg:Quantity></spg:Item>");
            assertEquals("OK", value(reply, "Code"));
            String id = value(reply, "TransactionId");
            String ref = value(reply, "ReferenceNumber");
            // the answer is signed the same way
            assertEquals(new MD5("OKOK" + id + ref + KEY).toString(), value(reply, "Hash"));

            // the provider has no payment yet, then (test only) it has one of 25.00
            reply = call("CheckOrder", KEY, "Organization", org, "TransactionId", id);
            assertEquals("OK", value(reply, "Code"));
            assertEquals("A-7", value(reply, "OrderId"));
            assertEquals("0", value(reply, "TransactionStatus"));
            PaymentProviderStandIn.paid = true;
            PaymentProviderStandIn.paidAmount = 2500;
            reply = call("CheckOrder", KEY, "Organization", org, "TransactionId", id);
            assertEquals("1", value(reply, "TransactionStatus"));
            assertEquals("2500", value(reply, "Amount"));
            reply = call("CompletePurchase", KEY, "Organization", org, "TransactionId", id);
            assertEquals("1", value(reply, "TransactionStatus"));

            // an unknown provider, a wrong hash and a message the schema refuses
            reply = call("InitializePurchase", KEY, "Organization", org, "ProviderId", "nosuch", "Currency", "EUR",
                "AmountExp", "-2", "Items", "<spg:Item><spg:ItemName>X</spg:ItemName><spg:ItemPrice>1</spg:ItemPrice>"
                + "<spg:Quantity>1</spg:Quantity></spg:Item>");
            assertEquals("unknown_provider", value(reply, "Code"));
            reply = call("CheckOrder", "wrongkey", "Organization", org, "TransactionId", id);
            assertTrue(reply, reply.contains("Wrong hash code in SOAP query"));
            reply = call("CheckOrder", KEY, "Organization", org, "TransactionId", "x" + id);
            assertTrue(reply, reply.contains("XML schema validation error"));
        } finally {
            PaymentProviderStandIn.paid = false;
            System.clearProperty("payment.provider.url");
            standIn.close();
            admin.drop();
        }
    }

    @Test
    public void providerListIsSignedOverTheTextsItSends() throws Exception {
        admin = new AdminSession("gatewaytest");
        try {
            admin.update("update Options set Value = '" + KEY + "' where Name = 'payment_api_hash_key'",
                "update Payment set active = true, external = true where paymentId = 'solo'");
            String reply = call("GetPaymentProviders", KEY, "Organization", admin.database);
            assertEquals("solo", value(reply, "ProviderId"));
            // the hash covers the values in order as they stand in the answer, an empty one as ""
            StringBuilder values = new StringBuilder();
            Matcher m = Pattern.compile("<spg:(\\w+)[^>]*>([^<]*)</spg:\\1>").matcher(reply.replaceAll("<spg:Hash[^>]*>[^<]*</spg:Hash>", ""));
            while (m.find()) {
                values.append(m.group(2));
            }
            assertEquals(reply, new MD5(values + KEY).toString(), value(reply, "Hash"));
        } finally {
            admin.drop();
        }
    }
}
