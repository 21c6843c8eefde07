/*
 * Checks the payment settings servlets against a fresh organization for each test, created in
 * setUp and dropped in tearDown. page() initializes the given servlet, sends the pairs and returns
 * only the answer's page text. Tests that must check the redirect location call admin.request
 * directly instead. Results are read with admin.query, whose strings, as the expected values show,
 * join a row's columns with ',' and end each row with ';'.
 */
package jalnotia.sse.web.admin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jalnotia.sse.web.admin.settings.DIBSPaymentSettings;
import jalnotia.sse.web.admin.settings.P636;
import jalnotia.sse.web.admin.settings.P671;
import jalnotia.sse.web.admin.settings.PaymentSelectSettings;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.payment.identification.view.IdentificationSelectSettingsPage;

/**
 * The payment administration of a new organization (CreateOrganization on the local PostgreSQL):
 * every payment method's settings page, adding a method and choosing how the shop offers it, the
 * payment transactions, the MVC settings of Kreditor and the bank identification methods.
 */
public class PaymentAdminTest {

    private AdminSession admin;

    @Before
    public void setUp() throws Exception {
        admin = new AdminSession("paymentadmintest");
    }

    @After
    public void tearDown() throws Exception {
        // setUp may fail before admin is assigned, and then there is nothing to drop.
        if (admin != null) {
            admin.drop();
        }
    }

    /**
     * The pairs are parameter names and values in turn. The Answer's location is dropped, and only
     * its page text is returned.
     */
    private String page(HttpServlet servlet, String method, String path, String... pairs) throws Exception {
        return admin.request(AdminSession.init(servlet), method, path, pairs).page.toString();
    }

    @Test
    public void everyPaymentMethodHasItsSettingsPage() throws Exception {
        // Every name is a class in jalnotia.sse.web.admin.settings, created by reflection from its
        // simple name through a public no-argument constructor.
        String[] pages = {"P622", "P623", "P624", "P625", "P626", "P628", "P629", "P631", "P632", "P633", "P634", "P635",
            "P637", "P638", "P643", "P644", "P645", "P663", "P664", "P665", "P666", "P667", "P668", "P669", "P670", "P671",
            "DIBSPaymentSettings", "EstcardPaymentSettingsServlet", "GoogleCheckoutPaymentSettings",
            "OgonePaymentSettingsServlet", "TwoCheckoutPaymentSettings"};
        for (String p : pages) {
            HttpServlet servlet = (HttpServlet) Class.forName("jalnotia.sse.web.admin.settings." + p).getConstructor().newInstance();
            String html = page(servlet, "GET", p);
            // the page's own card of the tab set, holding the form of the method's settings
            assertTrue(p + ": " + html, html.contains("class='tabselected'") && html.contains("<form") && !html.contains("Internal Error"));
        }

        // a settings page with a template saves the provider's parameters
        page(new DIBSPaymentSettings(), "POST", "DIBSPaymentSettings", "action", "1", "merchant", "90012345",
            "account", "ACC1", "language", "fi", "hashKey1", "k1", "hashKey2", "k2", "testMode", "true", "colour", "blue");
        // Only three of the saved names are read, ordered by name, which gives account, colour and
        // merchant as name,value rows.
        assertEquals("account,ACC1;colour,blue;merchant,90012345;", admin.query("select Name, Value from PaymentParameters"
            + " where paymentId = (select id from Payment where paymentId = 'dibs') and Name in ('merchant', 'account', 'colour')"
            + " order by Name"));
        // The saved merchant number must be shown back in the form.
        assertTrue(page(new DIBSPaymentSettings(), "GET", "DIBSPaymentSettings").contains("value='90012345'"));
    }

    @Test
    public void methodIsAddedAndOfferedInTheShop() throws Exception {
        String popup = page(new P636(), "GET", "P636");
        assertTrue(popup, popup.contains("<option value=\"dibs\">INTERNATIONAL - DIBS Payment Window"));
        // Action 4 with payment_select dibs adds the method, whose display name then appears in
        // PaymentSelectSettings.
        page(new P636(), "POST", "P636", "action", "4", "payment_select", "dibs");
        assertTrue(page(new PaymentSelectSettings(), "GET", "PaymentSelectSettings").contains("value='DIBS Payment Window'"));

        // Row 0 of the form gives the dibs method the name Card, the code CARD and the cost 1.5.
        // The saved row then reads dibs,Card,CARD,1.5 with Active t, External t and Internal f,
        // and show_payment_cost 1 is stored as y.
        AdminSession.Answer answer = admin.request(AdminSession.init(new PaymentSelectSettings()), "POST", "PaymentSelectSettings",
            "action", "4", "paymentid0", "CARD", "paymentnames0", "Card", "paymentcost0", "1.5", "paymentvat0", "1",
            "paymentextra0", "on", "show_payment_cost", "1", "payment_cost_label", "Fee");
        // A successful save redirects back to the same page under the admin root.
        assertEquals(BuildConstants.getAdminRoot() + "PaymentSelectSettings", answer.location);
        assertEquals("dibs,Card,CARD,1.5,t,t,f;", admin.query("select paymentId, Name, PaymentCode, Cost, Active, External, Internal"
            + " from Payment where Active"));
        assertEquals("y;", admin.query("select Value from Options where Name = 'show_payment_cost'"));

        // a negative cost is refused with a message
        answer = admin.request(AdminSession.init(new PaymentSelectSettings()), "POST", "PaymentSelectSettings",
            "action", "4", "paymentid0", "CARD", "paymentnames0", "Card", "paymentcost0", "-1", "paymentvat0", "1");
        // The refusal redirects with nfError, and the cost saved earlier, 1.5, stays unchanged.
        assertTrue(answer.location, answer.location.contains("PaymentSelectSettings?nfError="));
        assertEquals("1.5;", admin.query("select Cost from Payment where paymentId = 'dibs'"));
    }

    @Test
    public void transactionsAreListedShownAndCounted() throws Exception {
        // Inserts by SQL a transaction with id 7 and status 1, one item of 12.5 with quantity 2,
        // and one history event at position 0.
        admin.update("insert into PaymentTransaction(id, time, orderId, callerId, reference, paymentMethod, currencyCode,"
            + " timedOut, statusId, payerFirstName) values (7, now(), '1001', 'WORKSPACE', '1009', 'solo', 'EUR', false, 1, 'Matti')",
            "insert into PaymentTransactionItem(code, name, price, quantity, weight, transactionId, position)"
            + " values ('W1', 'Widget', 12.5, 2, 0, 7, 0)",
            "insert into TransactionHistoryItem(time, typeId, transactionStatusId, details, transactionId, position)"
            + " values (now(), 2, 1, 'SOLOPMT_RETURN_PAID=PAID1', 7, 0)");

        String list = page(new PaymentTransactionList(), "GET", "PaymentTransactionList");
        assertTrue(list, list.contains("PaymentTransactionView?trid=7") && list.contains("Matti") && list.contains("Paid"));
        String view = page(new PaymentTransactionView(), "GET", "PaymentTransactionView", "trid", "7");
        // 25.0 matches the item's 12.5 times its quantity of 2.
        assertTrue(view, view.contains("Widget") && view.contains("25.0") && view.contains("Received from the provider"));
        // index 0 selects the first history event, the one inserted with position 0, whose details
        // must be shown.
        assertTrue(page(new EventDetailsView(), "GET", "EventDetailsView", "transactionId", "7", "index", "0")
            .contains("SOLOPMT_RETURN_PAID=PAID1"));
        String stats = page(new PaymentTransactionStats(), "GET", "PaymentTransactionStats", "payment", "solo");
        // The one inserted transaction must be counted once under Paid for solo.
        assertTrue(stats, stats.contains("<td>Paid</td><td align=\"right\">1</td>"));
    }

    @Test
    public void kreditorAndIdentificationSettingsAreSaved() throws Exception {
        // Posted through the controller. The query leaves out kreditor_proxy_url and compares the
        // other three saved names.
        admin.request(admin.controller(), "POST", "payment_modifyKreditorPayment", "kreditor_eid", "1234",
            "kreditor_secret", "abc123", "kreditor_proxy_url", "KreditorProxy/KreditorProxy", "kreditor_shop_default_language", "SV");
        assertEquals("kreditor_eid,1234;kreditor_secret,abc123;kreditor_shop_default_language,SV;", admin.query("select Name, Value"
            + " from PaymentParameters where paymentId = (select id from Payment where paymentId = 'kreditor')"
            + " and Name like 'kreditor_%' and Name <> 'kreditor_proxy_url' order by Name"));
        // An eid of x and a secret containing a space must be answered with the letters-and-digits
        // message.
        String refused = admin.request(admin.controller(), "POST", "payment_modifyKreditorPayment", "kreditor_eid", "x",
            "kreditor_secret", "a b", "kreditor_proxy_url", "", "kreditor_shop_default_language", "SV").page.toString();
        assertTrue(refused, refused.contains("Only letters and digits are allowed."));

        // the identification methods: the nordea method (second) is activated
        page(new IdentificationSelectSettingsPage(), "POST", "IdentificationSelectSettingsPage", "action", "1",
            "name_1", "Nordea", "description_1", "Nordea e-identification", "active_1", "1");
        // Field index 1 is posted active, and nordea must then be the only active identification
        // code.
        assertEquals("nordea;", admin.query("select code from Identification where active"));
    }

    @Test
    public void refusedReferenceNumberShowsItsMessage() throws Exception {
        // 12a45 contains a letter, so the page refuses it and shows the entered value back in the
        // field along with the rule's message.
        String refused = page(new P671(), "POST", "P671", "action", "1", "reference_number", "12a45");
        assertTrue(refused, refused.contains("value='12a45'") && refused.contains("The reference number must be 3 to 19 digits."));
    }
}
