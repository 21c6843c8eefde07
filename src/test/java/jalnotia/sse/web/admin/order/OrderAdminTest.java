/*
 * Runs the order administration against one organization that is created once for the class, using
 * the single order Order_createOrder.do makes at setup. The static admin and orderId are shared by
 * every test, so a cancellation, restore or status change made by one test remains for the tests
 * that run after it. query() strips the trailing ';' from one-column results. list() posts
 * listchanged=1 ahead of the caller's search pairs. The export tests step one OrderExport instance
 * through its pages in order, and page 4 returns the CSV.
 */
package jalnotia.sse.web.admin.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;

/**
 * The order pages of the administration as an admin uses them, on an order the admin makes
 * (Order_createOrder.do): the list and its search (P106), the order (P111), statuses and their
 * history (StatusSelector, OrderHistory), removing and restoring, the CSV export wizard and the
 * preview of a mail to the customer.
 */
public class OrderAdminTest {

    private static AdminSession admin;
    private static String orderId;

    @BeforeClass
    public static void organizationWithAnOrder() throws Exception {
        admin = new AdminSession("orderadmintest");
        AdminSession.Answer created = admin.request(admin.controller(), "POST", "Order_createOrder.do",
            "first_name", "Maija", "name", "Meikalainen", "street", "Testikatu 1", "postal_code", "00100",
            "city", "Helsinki", "email", "maija@example.com");
        // The redirect ends with an empty order parameter, so the id is read from the Ordr table
        // instead. That only works while the table holds this one row.
        assertTrue(created.location, created.location.endsWith("P111?order="));
        orderId = query("select id from Ordr");
        // the list shows the orders made before the second of its search time
        Thread.sleep(1100);
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    /** The values of the rows (one column) joined by ';'. */
    private static String query(String sql) throws Exception {
        // Removes one trailing ';', so '1;' becomes '1', while several rows keep their inner
        // separators.
        return admin.query(sql).replaceAll(";$", "");
    }

    private static String list(String... search) throws Exception {
        // The array is two slots longer than the search: listchanged and 1 come first, then the
        // caller's pairs are copied from index 2. For example, list("information", "Helsinki")
        // posts listchanged, 1, information, Helsinki.
        String[] pairs = new String[search.length + 2];
        System.arraycopy(search, 0, pairs, 2, search.length);
        pairs[0] = "listchanged";
        pairs[1] = "1";
        return admin.request(AdminSession.init(new P106()), "POST", "P106", pairs).toString();
    }

    @Test
    public void theAdminsOrderIsListedFoundByItsAnswersAndShown() throws Exception {
        // With no search pair, the list must count the one order.
        String page = list();
        assertTrue(page, page.contains("1 orders found"));
        // the information search looks in the answers, the reference number and the products
        page = list("information", "Helsinki");
        assertTrue(page, page.contains("1 orders found"));
        page = list("information", "Tampere");
        assertTrue(page, page.contains("0 orders found"));
        // Creating the order from the admin writes one history row, whose whole comment is
        // compared.
        assertEquals("Order created from Admin", query("select comment from OrderHistory"));

        page = admin.request(AdminSession.init(new P111()), "GET", "P111", "order", orderId).toString();
        assertTrue(page, page.contains("Order # 1") && page.contains("value=\"Testikatu 1\""));

        // removing cancels the order, which the list then shows only among the cancelled ones (the
        // list keeps its search in the session)
        page = list("information", "", "toBeRemoved", orderId);
        assertTrue(page, page.contains("0 orders found"));
        page = list("showCancelled", "on");
        assertTrue(page, page.contains("1 orders found"));
        // The restore parameter name is used as it stands. The cancelled column must then read f,
        // the way the query prints a false boolean.
        list("toBeRestoerd", orderId, "viewCancelled", "0");
        assertEquals("f", query("select cancelled from Ordr"));
    }

    @Test
    public void aPostWithoutTheFormTokenLeavesTheAnswers() throws Exception {
        try {
            // Sent through service without the form token. Whether it throws or returns a page,
            // the city answer must stay Helsinki.
            admin.request(admin.session, AdminSession.init(new P111())::service, "POST", "P111", null, null,
                "order", orderId, "city", "Espoo");
        } catch (Exception refused) {
            // the token check refuses the post
        }
        // Both values are selected, so a saved Espoo would show up in the result as a second row.
        assertEquals("Helsinki", query("select value from Answer where value in ('Helsinki', 'Espoo')"));
    }

    @Test
    public void aStatusChangeIsTheOrdersStatusAndEntersItsHistory() throws Exception {
        // The status id is looked up by name rather than written as a literal.
        String inProcess = query("select id from OrderStatus where name = 'In process'");
        String page = admin.request(AdminSession.init(new StatusSelector()), "GET", "StatusSelector",
            "order", orderId, "type", "0").toString();
        assertTrue(page, page.contains(">In process</option>"));
        admin.request(AdminSession.init(new StatusSelector()), "POST", "StatusSelector", "order", orderId,
            "type", "0", "status", inProcess, "comment", "Packed");
        // With type 0, the chosen status must become the order's handlingStatus, and the history
        // page must show it with the comment.
        assertEquals(inProcess, query("select handlingStatus from Ordr"));
        page = admin.request(AdminSession.init(new OrderHistory()), "GET", "OrderHistory", "order", orderId).toString();
        assertTrue(page, page.contains("In process") && page.contains("Packed"));
    }

    @Test
    public void theExportWizardWritesTheChosenColumnsOfTheOrders() throws Exception {
        // The same instance and session carry the wizard through pages 1 to 4 in order. Page 4
        // returns the CSV of what pages 2 and 3 chose.
        OrderExport export = AdminSession.init(new OrderExport());
        admin.request(export, "GET", "OrderExport", "page", "1");
        // Empty start and end dates, with ';' as the delimiter, must still select the single
        // order.
        admin.request(export, "POST", "OrderExport", "page", "2", "date_start", "", "date_end", "", "delimiter", ";");
        String page = admin.request(export, "POST", "OrderExport", "page", "3", "bcolumns", "ORDER_ID",
            "bcolumns", "ORDER_REFERENCE").toString();
        assertTrue(page, page.contains("1 orders chosen"));
        String csv = admin.request(export, "GET", "OrderExport", "page", "4").toString().replace("\r", "");
        // Carriage returns are dropped so the expected text uses plain newlines: the header of the
        // chosen columns, then order 1 with its reference number.
        assertEquals("ORDER_ID;ORDER_REFERENCE\n1;" + query("select referenceNumber from Ordr") + "\n", csv);
    }

    @Test
    public void theExportOfAnOrderWithoutProductsKeepsItsAnswersUnderTheirHeaders() throws Exception {
        OrderExport export = AdminSession.init(new OrderExport());
        admin.request(export, "GET", "OrderExport", "page", "1");
        String columns = admin.request(export, "POST", "OrderExport", "page", "2", "date_start", "", "date_end", "",
            "delimiter", ";").toString();
        // Finds the option on page 2 whose label starts with a non-breaking space and CITY, and
        // takes its numeric value to send as acolumns.
        java.util.regex.Matcher city = java.util.regex.Pattern.compile("value='(\\d+)'[^>]*>&#160;CITY ").matcher(columns);
        assertTrue(columns, city.find());
        admin.request(export, "POST", "OrderExport", "page", "3", "bcolumns", "ORDER_ID", "bcolumns", "OPENFIELD_1",
            "acolumns", city.group(1));
        String csv = admin.request(export, "GET", "OrderExport", "page", "4").toString().replace("\r", "");
        // OPENFIELD_1 has no value for this order, hence the two adjacent ';'. The CITY column
        // follows with the answer Helsinki.
        assertEquals("ORDER_ID;OPENFIELD_1;CITY\n1;;Helsinki\n", csv);
    }

    @Test
    public void theMailToTheCustomerIsPreviewedWithTheOrdersValues() throws Exception {
        // the editor starts from a message template (action 2) and sends the edited copy on to the preview
        DefaultCustomerEmailEditor editor = AdminSession.init(new DefaultCustomerEmailEditor());
        // Action 2 loads message template 1 into the editor for this order.
        admin.request(editor, "GET", "DefaultCustomerEmailEditor", "order", orderId, "id", "1", "action", "2");
        AdminSession.Answer sent = admin.request(editor, "POST", "DefaultCustomerEmailEditor", "order", orderId,
            "customer", "", "action", "1", "subject", "Your order $order_id$", "tocustomer", "true", "defaultpage", "1");
        // The post redirects to the preview with the order id. customer is empty both here and in
        // the preview request.
        assertTrue(sent.location, sent.location.startsWith("CustomerEmailPreview?order=" + orderId));
        String page = admin.request(AdminSession.init(new CustomerEmailPreview()), "GET", "CustomerEmailPreview",
            "order", orderId, "customer", "").toString();
        // The subject's $order_id$ must become the order number 1, and the email given at creation
        // must appear in the preview.
        assertTrue(page, page.contains("Your order 1") && page.contains("maija@example.com"));
    }
}
