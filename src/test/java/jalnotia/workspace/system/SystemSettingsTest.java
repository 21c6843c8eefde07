/*
 * Drives the system module's controller through one AdminSession bound to the "systemtest"
 * database, which is opened before the tests and dropped after them. Each test posts or gets form
 * parameters, then checks the returned page text or reads rows back through user() or direct SQL.
 * Every test works on the same database, so rows one test leaves behind are visible to the others.
 */
package jalnotia.workspace.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.system.domain.MalformedDomainNameException;
import jalnotia.workspace.system.domain.OrganizationResolver;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The system module's settings (module file system.xml): webshop options, admin users and their
 * rights, user id change, user deletion and plugin options.
 */
public class SystemSettingsTest {

    /**
     * Created once for the class and shared by every test, together with its database.
     */
    private static AdminSession admin;

    @BeforeClass
    public static void login() throws Exception {
        admin = new AdminSession("systemtest");
        // Seeds the 'greeting' option that pluginOptionIsEdited opens and edits.
        jalnotia.sse.DBModel.getInstance(admin.database).sql.execute(
            "INSERT INTO PluginOption (name, value, description) VALUES ('greeting', 'Hello', 'Greeting text')");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    /**
     * Loads a user inside a transaction on the test database. The result is null when no such user
     * exists, which the deletion check relies on.
     */
    private static User user(String userId) throws Exception {
        DatabaseTransactionManager.setupTransaction(admin.database);
        try {
            return ManagerFactoryLocator.getManagerFactory().getUserManager().loadByUserId(userId);
        } finally {
            // Rolls back in finally so a failed lookup does not leave a transaction set up for the
            // next controller request.
            DatabaseTransactionManager.rollback();
        }
    }

    @Test
    public void webshopSettingsAreSavedAndShown() throws Exception {
        admin.request(admin.controller(), "POST", "system_updateSettings",
            "errorRecipient", "errors@shop.test", "clientUrl", "http://shop.test/");
        String page = admin.request(admin.controller(), "GET", "system_webshopSettings").toString();
        // Passing the page as the message shows the whole page when the check fails.
        assertTrue(page, page.contains("value=\"errors@shop.test\"") && page.contains("value=\"http://shop.test/\""));
        // an invalid address or URL is not stored
        admin.request(admin.controller(), "POST", "system_updateSettings", "errorRecipient", "not an address",
            "clientUrl", "no url");
        // The refused values must not replace the ones saved above.
        page = admin.request(admin.controller(), "GET", "system_webshopSettings").toString();
        assertTrue(page, page.contains("value=\"errors@shop.test\"") && page.contains("value=\"http://shop.test/\""));
    }

    @Test
    public void usersAreCreatedRenamedAndDeleted() throws Exception {
        // Fields ending in "_" fill the new-user row. Existing users' fields carry their user id
        // as the suffix, as in zone_admin_admin here and id_clerk1 below.
        admin.request(admin.controller(), "POST", "system_modifyUserSettings", "zone_admin_admin", "on",
            "id_", "clerk1", "password_", "pw1234", "name_", "Clerk", "zone_product_", "on", "zone_order_", "on");
        User clerk = user("clerk1");
        assertEquals("Clerk", clerk.getName());
        // The new clerk gets the product and order zones that were ticked, and no admin zone.
        assertTrue(clerk.hasAccess(jalnotia.workspace.system.domain.AccessZone.ORDER)
            && !clerk.hasAccess(jalnotia.workspace.system.domain.AccessZone.ADMIN));
        String page = admin.request(admin.controller(), "GET", "system_users").toString();
        // Matches the rendered checkbox markup exactly, including the line break before "checked".
        assertTrue(page, page.contains("name=\"zone_product_clerk1\" id=\"zone_product_clerk1\"\n checked")
            && page.contains("system_deleteUser?removeid=clerk1"));

        // a user id already in use is refused on the new user's row
        page = admin.request(admin.controller(), "POST", "system_modifyUserSettings", "id_", "clerk1").toString();
        assertTrue(page, page.contains("The user id is already in use."));

        // The clerk's internal id, sent as id_, picks the row whose user id and password change.
        String id = clerk.getId().toString();
        page = admin.request(admin.controller(), "POST", "system_modifyUserId", "id_", id, "id_clerk1", "clerk2",
            "password_clerk1", "a", "password2_clerk1", "b").toString();
        assertTrue(page, page.contains("The passwords do not match."));
        page = admin.request(admin.controller(), "POST", "system_modifyUserId", "id_", id, "id_clerk1", "clerk2",
            "password_clerk1", "newpw", "password2_clerk1", "newpw").toString();
        assertTrue(page, page.contains("The user id and the password were changed."));
        assertTrue(user("clerk2").verifyPassword("newpw"));

        // Deletes the renamed user by user id; a later lookup of clerk2 must then find nothing.
        admin.request(admin.controller(), "GET", "system_deleteUser", "removeid", "clerk2");
        assertNull(user("clerk2"));
    }

    @Test
    public void ownUserIdIsNotDeletedNorItsMailingLists() throws Exception {
        // Gives the admin user source container 77 holding one mailing list.
        admin.update("INSERT INTO SourceContainer (id, creationTimestamp, blacklistOn, customerCheckOn, userId) "
            + "SELECT 77, 0, false, false, id FROM Users WHERE UserID = 'admin'",
            "INSERT INTO MailingList (containerId, subject, locked) VALUES (77, 'Letter', false)");
        admin.request(admin.controller(), "GET", "system_deleteUser", "removeid", "admin");
        // The counts come back joined as "count;count;". One user and one list means neither was
        // deleted, and this holds only if no other test left an extra user behind.
        assertEquals("1;1;", admin.query("SELECT count(*) FROM Users UNION ALL SELECT count(*) FROM MailingList"));
    }

    @Test
    public void rejectedDomainNameLeavesTheEarlierNamesUnmapped() throws Exception {
        // A temporary home directory with an empty organizations.properties gives the resolver no
        // mapped names to start from.
        File home = java.nio.file.Files.createTempDirectory("orgs").toFile();
        new File(home, "organizations.properties").createNewFile();
        OrganizationResolver resolver = OrganizationResolver.getInstance();
        // Calls the private initializer through reflection so the singleton resolver reads the
        // temporary directory.
        Method init = OrganizationResolver.class.getDeclaredMethod("initOrganizations", File.class);
        init.setAccessible(true);
        init.invoke(resolver, home);
        Field orgFile = OrganizationResolver.class.getDeclaredField("orgFile");
        orgFile.setAccessible(true);
        try {
            // LinkedHashSet keeps the order, so the valid "shop.test" is handled before "Bad Name"
            // with its space is rejected. The check below requires that even the earlier name
            // stays unmapped.
            resolver.setDomainNames(new LinkedHashSet<String>(Arrays.asList("shop.test", "Bad Name")), "systemtest");
            fail();
        } catch (MalformedDomainNameException expected) {
            assertTrue(resolver.getDomainNames("systemtest").isEmpty());
        } finally {
            // Clears the field afterwards so the shared singleton no longer refers to the
            // temporary file.
            orgFile.set(resolver, null);
        }
    }

    @Test
    public void pluginOptionIsEdited() throws Exception {
        // The editor shows the current value inside a textarea.
        String page = admin.request(admin.controller(), "GET", "system_pluginOptionEditor", "optionName", "greeting").toString();
        assertTrue(page, page.contains(">Hello</textarea>"));
        admin.request(admin.controller(), "POST", "system_modifyPluginOptionValue", "optionName", "greeting",
            "optionValue", "Welcome");
        page = admin.request(admin.controller(), "GET", "system_pluginOptions").toString();
        // After saving, the option list links to the editor showing the new value.
        assertTrue(page, page.contains("optionName=greeting\">Welcome</a>"));
    }
}
