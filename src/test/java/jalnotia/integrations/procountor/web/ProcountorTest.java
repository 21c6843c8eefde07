/*
 * Saves a Procountor configuration (id, key, labels and a placeholder template) through
 * ProcountorConfigurator, then calls ProcountorLogin three times with the same organization,
 * address and username. The calls use a bad hash, then the matching hash alone, then the matching
 * hash with new user credentials. The client_url option stored at class setup is the base of the
 * redirect that the final registration answers with.
 */
package jalnotia.integrations.procountor.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.util.MD5;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The Procountor configuration saved by the admin lets a Procountor user with the right hash
 * register to the shop through ProcountorLogin; a wrong hash is refused.
 */
public class ProcountorTest {

    /**
     * Created once for both the setup and the test, and released after the class.
     */
    private static AdminSession admin;

    @BeforeClass
    public static void login() throws Exception {
        admin = new AdminSession("procountortest");
        // The option is written inside a transaction on the session's database and committed, so
        // ProcountorLogin can read it when it builds the redirect.
        DatabaseTransactionManager.setupTransaction(admin.database);
        ManagerFactoryLocator.getManagerFactory().getSystemManager().setOptionValue("client_url", "http://localhost/");
        DatabaseTransactionManager.commit();
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    @Test
    public void configuredShopRegistersProcountorUser() throws Exception {
        // The template uses only placeholders, so the registration page shows exactly the form
        // parts the later assertions look for.
        String page = admin.request(AdminSession.init(new ProcountorConfigurator()), "POST", "ProcountorConfigurator",
            "action", "1", "id", "PC-77", "key", "s3cret", "submit_label", "Register", "error_message", "Taken",
            "template", "$FORM_START$ $NAME$ $PASSWORD$ $IN_USE_MESSAGE$ $SUBMIT$ $FORM_END$").toString();
        // the options are added with descriptions holding quotes
        assertTrue(page, page.contains("value='PC-77' name='id'") && page.contains("value='Register'"));

        // The accepted hash is the MD5 of organization, e-invoice address, username and configured
        // key joined by '&', in upper case.
        String hash = MD5.getAsString("acme&0037123&jdoe&s3cret").toUpperCase();
        // Same parameters with a hash that does not match: the answer is status 400.
        AdminSession.Answer refused = admin.request(new ProcountorLogin(), "GET", "ProcountorLogin", "organization", "acme",
            "e_invoice_address", "0037123", "username", "jdoe", "hash", "BAD", "id", "PC-77");
        assertEquals(400, refused.status);
        // A matching hash without user credentials shows the registration form built from the
        // saved template and submit label.
        page = admin.request(new ProcountorLogin(), "GET", "ProcountorLogin", "organization", "acme",
            "e_invoice_address", "0037123", "username", "jdoe", "hash", hash, "id", "PC-77").toString();
        assertTrue(page, page.contains("name='user_id' type='text'") && page.contains("type='submit' value='Register'"));
        // Adding user_id and user_password completes the registration, which redirects rather than
        // rendering a page.
        AdminSession.Answer registered = admin.request(new ProcountorLogin(), "GET", "ProcountorLogin", "organization",
            "acme", "e_invoice_address", "0037123", "username", "jdoe", "hash", hash, "id", "PC-77",
            "user_id", "jdoe1", "user_password", "pw123");
        // The redirect is client_url followed by PublishedService with an empty theme.
        assertEquals("http://localhost/PublishedService?theme=", registered.location);
    }
}
