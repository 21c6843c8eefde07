/*
 * Exercises the customer administration pages through the controller servlet with form posts and
 * checks the returned HTML by substring or regular expression. All tests share one organization
 * created before the class and dropped after it, so customers, groups and filter settings made by
 * one test remain for the others. The tests use different customer numbers and logins, and a test
 * that changes the list order sets it back. Ids the server assigns are scraped from the pages with
 * find and sent in later posts.
 */
package jalnotia.workspace.customer.controller;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;
import jalnotia.workspace.controller.ControllerServlet;

/**
 * The customer pages of the administration (module Customer_, customer.xml) as an admin uses them:
 * groups, a new customer, the list and its filter, the editor, comments and settings.
 */
public class CustomerModuleTest {

    private static AdminSession admin;
    /**
     * Taken once in setup and used by every post.
     */
    private static ControllerServlet controller;

    @BeforeClass
    public static void organization() throws Exception {
        admin = new AdminSession("customertest");
        controller = admin.controller();
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    /**
     * Pairs alternate name and value; the reply page comes back as a string.
     */
    private static String post(String path, String... pairs) throws Exception {
        return admin.request(controller, "POST", path, pairs).toString();
    }

    /**
     * Returns the first capture group of the first match and fails the test, with the pattern as
     * its message, when nothing matches; a pattern without a group would make group(1) throw.
     */
    private static String find(String regex, String page) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    @Test
    public void adminAddsFiltersEditsAndCommentsCustomers() throws Exception {
        String page = post("Customer_createModifyCustomerGroup.do", "action", "addGroup", "name", "Gold", "priceGroup", "2");
        // The group's id is read from the field name group_<id> whose value is Gold.
        String gold = find("name=\"group_(\\d+)\" value=\"Gold\"", page);

        page = post("Customer_createCustomer.do", "number", "100", "accountLogin", "matti", "accountPassword", "pw",
            "accountPasswordConfirm", "pw", "first_name", "Matti", "name", "Virtanen", "city", "Espoo",
            "email", "matti@example.com", "groupIds", gold, "primaryGroupId", gold);
        assertTrue(page, page.contains(">100</a>") && page.contains("Espoo"));
        // The new customer's id is taken from its comment editor link and used for the editor, the
        // change and the comment.
        String id = find("Customer_commentEditor.do\\?id=(\\d+)", page);

        // the filter: contact information and group
        assertTrue(post("Customer_configureCustomerFilter.do", "answer", "Tampere").contains("Customers found: 0"));
        // No customer answers Tampere; Espoo within the Gold group matches the one customer just
        // created.
        assertTrue(post("Customer_configureCustomerFilter.do", "answer", "Espoo", "groupId", gold).contains("Customers found: 1"));

        // the editor shows the stored values; a change is saved
        page = admin.request(controller, "GET", "Customer_editor.do", "id", id).toString();
        // The editor must show the login and the Gold option selected, with the attribute on the
        // line after the value.
        assertTrue(page, page.contains("value=\"matti\"") && page.contains("value=\"" + gold + "\"\n selected"));
        // The change resends every field with only the city altered; the reply must show the new
        // city.
        page = post("Customer_modifyCustomer.do", "id", id, "number", "100", "accountLogin", "matti",
            "first_name", "Matti", "name", "Virtanen", "city", "Vantaa", "email", "matti@example.com");
        assertTrue(page, page.contains("value=\"Vantaa\""));

        // The comment is attached through the customerId taken from the page, and the reply must
        // list its text.
        page = post("Customer_createCustomerComment.do", "customerId", id, "comment", "Wants the catalogue.");
        assertTrue(page, page.contains("Wants the catalogue."));

        // The value on switches the setting; the reply must show the checkbox checked.
        assertTrue(post("Customer_updateCustomerSettings.do", "customer_automatic_login", "on").contains("checked"));
    }

    @Test
    public void takenNumbersAndNamesAndUnequalPasswordsAreRefused() throws Exception {
        // Number 200 and login liisa are taken here, so the next create breaks both uniqueness
        // checks and the password check, and the page must report all three together.
        post("Customer_createCustomer.do", "number", "200", "accountLogin", "liisa", "first_name", "Liisa");
        String page = post("Customer_createCustomer.do", "number", "200", "accountLogin", "liisa",
            "accountPassword", "a", "accountPasswordConfirm", "b");
        assertTrue(page, page.contains("The customer number 200 is already in use.")
            && page.contains("The user ID liisa is already in use.") && page.contains("The passwords do not match."));

        post("Customer_createModifyCustomerGroup.do", "action", "addGroup", "name", "Silver");
        // The same group name a second time must be refused.
        page = post("Customer_createModifyCustomerGroup.do", "action", "addGroup", "name", "Silver");
        assertTrue(page, page.contains("A group with this name already exists."));
    }

    @Test
    public void listSortedByContactPersonKeepsCustomersWithoutOne() throws Exception {
        // Semicolons in the query reply are removed to leave the bare id.
        String adminId = admin.query("select ID from Users where UserID = 'admin'").replace(";", "");
        post("Customer_createCustomer.do", "number", "300", "accountLogin", "pekka", "first_name", "Pekka",
            "contactPersonId", adminId);
        post("Customer_createCustomer.do", "number", "301", "accountLogin", "anna", "first_name", "Anna");
        // Customer 301 has no contact person; sorting by the contact person's name must still list
        // it beside 300.
        String page = post("Customer_configureCustomerFilter.do", "orderProperty", "contactPerson.name");
        // the list's own order again (newest first), as the other cases expect
        post("Customer_configureCustomerFilter.do", "orderProperty", "created");
        assertTrue(page, page.contains(">300</a>") && page.contains(">301</a>"));
    }
}
