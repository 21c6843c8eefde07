package jalnotia.sse.paymentgateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

import jalnotia.util.MD5;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.create.CreateOrganization;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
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

    /** SAAJ 1.3 uses the JDK's XML classes, which .mvn/jvm.config exports for the web program. */
    /** Sends the command with the values in order and their hash; the answer as text. */
    private static String call(String org, String command, String hashKey, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append("<spg:").append(namesAndValues[i]).append('>').append(namesAndValues[i + 1])
                .append("</spg:").append(namesAndValues[i]).append('>');
            values.append(namesAndValues[i + 1].replaceAll("<[^>]*>", ""));
        }
        String xml = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
            + "<spg:" + command + " xmlns:spg=\"http://www.payment-gateway.example/PaymentGateway\">" + body
            + "<spg:Hash>" + new MD5(values + hashKey) + "</spg:Hash></spg:" + command + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        SOAPMessage message = MessageFactory.newInstance().createMessage(new MimeHeaders(),
            new ByteArrayInputStream(xml.getBytes("UTF-8")));
        DatabaseTransactionManager.setupTransaction(org);
        try {
            SOAPMessage reply = new PaymentGateway().processMessage(message);
            DatabaseTransactionManager.commit();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            reply.writeTo(out);
            return out.toString("UTF-8");
        } catch (Exception e) {
            DatabaseTransactionManager.rollback();
            throw e;
        }
    }

    private static String value(String reply, String name) {
        Matcher m = Pattern.compile("<spg:" + name + "[^>]*>([^<]*)<").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    @Test
    public void purchaseIsInitializedAndCheckedWithTheProvider() throws Exception {
        String org = "gatewaytest" + System.currentTimeMillis();
        DatabaseHandle db = DatabaseAccess.getDatabaseHandle();
        CreateOrganization.main(new String[] {org});
        ServerSocket standIn = PaymentProviderStandIn.start(0);
        System.setProperty("payment.provider.url", "http://localhost:" + standIn.getLocalPort() + "/");
        Connection con = db.getConnection(org);
        try {
            Statement st = con.createStatement();
            st.executeUpdate("update Options set Value = '" + KEY + "' where Name = 'payment_api_hash_key'");
            st.executeUpdate("update Payment set active = true, external = true where paymentId = 'solo'");
            st.close();

            String reply = call(org, "InitializePurchase", KEY, "Organization", org, "CallerId", "caller", "OrderId", "A-7",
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
            reply = call(org, "CheckOrder", KEY, "Organization", org, "TransactionId", id);
            assertEquals("OK", value(reply, "Code"));
            assertEquals("A-7", value(reply, "OrderId"));
            assertEquals("0", value(reply, "TransactionStatus"));
            PaymentProviderStandIn.paid = true;
            PaymentProviderStandIn.paidAmount = 2500;
            reply = call(org, "CheckOrder", KEY, "Organization", org, "TransactionId", id);
            assertEquals("1", value(reply, "TransactionStatus"));
            assertEquals("2500", value(reply, "Amount"));
            reply = call(org, "CompletePurchase", KEY, "Organization", org, "TransactionId", id);
            assertEquals("1", value(reply, "TransactionStatus"));

            // an unknown provider, a wrong hash and a message the schema refuses
            reply = call(org, "InitializePurchase", KEY, "Organization", org, "ProviderId", "nosuch", "Currency", "EUR",
                "AmountExp", "-2", "Items", "<spg:Item><spg:ItemName>X</spg:ItemName><spg:ItemPrice>1</spg:ItemPrice>"
                + "<spg:Quantity>1</spg:Quantity></spg:Item>");
            assertEquals("unknown_provider", value(reply, "Code"));
            reply = call(org, "CheckOrder", "wrongkey", "Organization", org, "TransactionId", id);
            assertTrue(reply, reply.contains("Wrong hash code in SOAP query"));
            reply = call(org, "CheckOrder", KEY, "Organization", org, "TransactionId", "x" + id);
            assertTrue(reply, reply.contains("XML schema validation error"));
        } finally {
            PaymentProviderStandIn.paid = false;
            System.clearProperty("payment.provider.url");
            standIn.close();
            con.close();
            db.dropDatabase(org);
        }
    }
}
