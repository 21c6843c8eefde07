package jalnotia.workspace.identificationgateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jalnotia.util.MD5;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The bank identification gateway for outside callers (the SOAP servlet IdentificationGateway) on
 * a new organization (CreateOrganization on the local PostgreSQL): the active methods are listed
 * and an identification transaction is started with one of them; messages are checked against the
 * schemas and signed with MD5 of their values and identification_api_hash_key.
 */
public class IdentificationGatewayTest {

    private static final String KEY = "idkey";

    private AdminSession admin;

    private String call(String command, String hashKey, String... namesAndValues) throws Exception {
        return admin.soap(message -> new IdentificationGateway().processMessage(message,
            ManagerFactoryLocator.getManagerFactory().getIdentificationManager()), "sig",
            "http://www.jalnotia.com/JalnotiaIdentificationGateway", command, hashKey, namesAndValues);
    }

    private static String value(String reply, String name) {
        Matcher m = Pattern.compile("<sig:" + name + "[^>]*>([^<]*)<").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    @Test
    public void activeMethodsAreListedAndIdentificationIsStarted() throws Exception {
        admin = new AdminSession("identtest");
        String org = admin.database;
        try {
            admin.update("update Options set Value = '" + KEY + "' where Name = 'identification_api_hash_key'",
                "update Identification set active = true where code = 'nordea'");

            String reply = call("GetIdentificationProviders", KEY, "Organization", org);
            assertEquals("OK", value(reply, "Code"));
            assertEquals("nordea", value(reply, "ProviderId"));
            assertTrue(reply, !reply.contains("sampo"));

            reply = call("InitializeIdentification", KEY, "Organization", org, "CallerId", "caller",
                "ProviderId", "nordea", "ReturnURL", "http://caller.example/back");
            assertEquals("OK", value(reply, "Code"));
            String id = value(reply, "IdentificationId");
            assertEquals(new MD5("OK" + id + KEY).toString(), value(reply, "Hash"));

            // an inactive method and a wrong hash
            reply = call("InitializeIdentification", KEY, "Organization", org, "CallerId", "caller",
                "ProviderId", "sampo", "ReturnURL", "http://caller.example/back");
            assertEquals("unknown_provider", value(reply, "Code"));
            assertEquals("-1", value(reply, "IdentificationId"));
            reply = call("GetIdentificationProviders", "wrongkey", "Organization", org);
            assertEquals("failed_mac", value(reply, "Code"));
        } finally {
            admin.drop();
        }
    }
}
