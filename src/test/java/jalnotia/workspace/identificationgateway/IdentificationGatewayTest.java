package jalnotia.workspace.identificationgateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The bank identification gateway for outside callers (the SOAP servlet IdentificationGateway) on
 * a new organization (CreateOrganization on the local PostgreSQL): the active methods are listed
 * and an identification transaction is started with one of them; messages are checked against the
 * schemas and signed with MD5 of their values and identification_api_hash_key.
 */
public class IdentificationGatewayTest {

    private static final String KEY = "idkey";

    /** SAAJ 1.3 uses the JDK's XML classes, which .mvn/jvm.config exports for the web program. */
    private static String call(String org, String command, String hashKey, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append("<sig:").append(namesAndValues[i]).append('>').append(namesAndValues[i + 1])
                .append("</sig:").append(namesAndValues[i]).append('>');
            values.append(namesAndValues[i + 1]);
        }
        String xml = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
            + "<sig:" + command + " xmlns:sig=\"http://www.jalnotia.com/JalnotiaIdentificationGateway\">" + body
            + "<sig:Hash>" + new MD5(values + hashKey) + "</sig:Hash></sig:" + command + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        SOAPMessage message = MessageFactory.newInstance().createMessage(new MimeHeaders(),
            new ByteArrayInputStream(xml.getBytes("UTF-8")));
        DatabaseTransactionManager.setupTransaction(org);
        try {
            SOAPMessage reply = new IdentificationGateway().processMessage(message,
                ManagerFactoryLocator.getManagerFactory().getIdentificationManager());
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
        Matcher m = Pattern.compile("<sig:" + name + "[^>]*>([^<]*)<").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    @Test
    public void activeMethodsAreListedAndIdentificationIsStarted() throws Exception {
        String org = "identtest" + System.currentTimeMillis();
        DatabaseHandle db = DatabaseAccess.getDatabaseHandle();
        CreateOrganization.main(new String[] {org});
        Connection con = db.getConnection(org);
        try {
            Statement st = con.createStatement();
            st.executeUpdate("update Options set Value = '" + KEY + "' where Name = 'identification_api_hash_key'");
            st.executeUpdate("update Identification set active = true where code = 'nordea'");
            st.close();

            String reply = call(org, "GetIdentificationProviders", KEY, "Organization", org);
            assertEquals("OK", value(reply, "Code"));
            assertEquals("nordea", value(reply, "ProviderId"));
            assertTrue(reply, !reply.contains("sampo"));

            reply = call(org, "InitializeIdentification", KEY, "Organization", org, "CallerId", "caller",
                "ProviderId", "nordea", "ReturnURL", "http://caller.example/back");
            assertEquals("OK", value(reply, "Code"));
            String id = value(reply, "IdentificationId");
            assertEquals(new MD5("OK" + id + KEY).toString(), value(reply, "Hash"));

            // an inactive method and a wrong hash
            reply = call(org, "InitializeIdentification", KEY, "Organization", org, "CallerId", "caller",
                "ProviderId", "sampo", "ReturnURL", "http://caller.example/back");
            assertEquals("unknown_provider", value(reply, "Code"));
            assertEquals("-1", value(reply, "IdentificationId"));
            reply = call(org, "GetIdentificationProviders", "wrongkey", "Organization", org);
            assertEquals("failed_mac", value(reply, "Code"));
        } finally {
            con.close();
            db.dropDatabase(org);
        }
    }
}
