package jalnotia.workspace.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;
import prinetti.PrinettiStandIn;

/**
 * Prinetti shipping labels (module Order_, order.xml): the connection settings, a label template
 * whose fields take the order's values, and printing the label of an order at the label service
 * (its stand-in, at the system property prinetti.url): the order gets the tracking code and the
 * admin the PDF.
 */
public class PrinettiTest {

    private static AdminSession admin;
    private static ServerSocket standIn;

    @BeforeClass
    public static void organizationWithAnOrder() throws Exception {
        // Port 0 lets the system choose a free port, which getLocalPort then reports for the URL.
        standIn = PrinettiStandIn.start(0);
        // The property is set before the organization is created and before any label is printed.
        System.setProperty("prinetti.url", "http://localhost:" + standIn.getLocalPort() + "/");
        admin = new AdminSession("prinettitest");
        admin.request(admin.controller(), "POST", "Order_createOrder.do", "first_name", "Maija", "name", "Meikalainen",
            "street", "Testikatu 1", "postal_code", "00100", "city", "Helsinki");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
        standIn.close();
        System.clearProperty("prinetti.url");
    }

    /** The value of the first row (one column). */
    private static String query(String sql) throws Exception {
        // The result is split at semicolons and only the first piece is kept.
        return admin.query(sql).split(";")[0];
    }

    private static String post(String path, String... pairs) throws Exception {
        return admin.request(admin.controller(), "POST", path, pairs).toString();
    }

    @Test
    public void theLabelOfAnOrderIsPrintedFromATemplate() throws Exception {
        // The two settings posts differ only in prinetti_contract_id, so "x" is the value the page
        // refuses and "12345" the one it accepts.
        String page = post("Order_modifyPrinettiSettings.do", "prinetti_contract_id", "x", "prinetti_source_system_code", "7",
            "prinetti_echannel_code", "123", "prinetti_key", "999", "activated", "true", "test_indicator", "false");
        assertTrue(page, page.contains("The value is not valid."));
        post("Order_modifyPrinettiSettings.do", "prinetti_contract_id", "12345", "prinetti_source_system_code", "7",
            "prinetti_echannel_code", "123", "prinetti_key", "999", "activated", "true", "test_indicator", "false");
        // The activated setting posted as "true" is stored as "1".
        assertEquals("1", query("select Value from Options where Name = 'prinetti_activated'"));

        page = post("Order_modifyPrinettiTemplate.do", "actionName", "create", "name", "Parcel", "parcel_service", "2103",
            "parcel_contents_code", "M", "parcel_contents_text", "Goods", "parcel_return_instruction_code", "H",
            "parcel_invoice", "$order_id$", "parcel_trade_value", "$order_total_no_currency$", "parcel_weight", "1.0",
            "parcel_capacity", "0.1", "sender_name", "Shop Oy", "sender_street_address", "Kauppakatu 2",
            "sender_city", "Espoo", "sender_country_code", "FI", "receiver_name", "$order_answer_name_and_surname$",
            "receiver_street_address", "$order_answer_street$", "receiver_city", "$order_answer_city$",
            "receiver_country_code", "FI");
        // The page's script sets prinettiNoErrors to true only when the template was saved without
        // errors.
        assertTrue(page, page.contains("prinettiNoErrors = (\"true\" == \"true\")"));
        // Only one template exists at this point, so the first row is its id.
        String templateId = query("select id from PrinettiTemplate");

        // printing fills the template with the order's values and sends the label to the service
        page = admin.request(admin.controller(), "GET", "Order_printPrinetti.do", "actionName", "print",
            "templateId", templateId, "orderId", "1", "selectedTab", "parcelDiv", "clientExecuted", "false").toString();
        // "Helsinki" comes from the order's city, filled into the receiver_city placeholder.
        assertTrue(page, page.contains("The label is ready") && page.contains("value=\"Helsinki\""));
        String trackingCode = query("select followUp from Ordr");
        assertTrue(trackingCode, trackingCode.startsWith("JJFI"));
        assertEquals("Prinetti label printed (" + trackingCode + ")",
            query("select comment from OrderHistory where comment like 'Prinetti%'"));

        // The value of the hidden clientResult field is cut out of the page. (?s) lets .* cross
        // line breaks, and if nothing matches, replaceAll returns the whole page.
        String pdf = page.replaceAll("(?s).*name=\"clientResult\" value=\"([^\"]*)\".*", "$1");
        AdminSession.Answer download = admin.request(admin.controller(), "POST", "Order_prinettiTemplate.do",
            "actionName", "getPdf", "templateId", templateId, "orderId", "1", "clientResult", pdf);
        // ISO-8859-1 maps every byte to one character, so the PDF's bytes can be checked as text
        // without loss.
        String file = download.bytes.toString("ISO-8859-1");
        assertTrue(file, file.startsWith("%PDF") && file.contains(trackingCode));

        // a lone dollar sign is plain text, and a placeholder with spaces around it is still filled
        post("Order_modifyPrinettiTemplate.do", "actionName", "create", "name", "Spaced", "parcel_service", "2103",
            "parcel_contents_code", "M", "parcel_contents_text", "$", "parcel_return_instruction_code", "H",
            "parcel_weight", "1.0", "parcel_capacity", "0.1", "sender_name", "Shop Oy", "sender_street_address",
            "Kauppakatu 2", "sender_city", "Espoo", "sender_country_code", "FI", "receiver_name", "Maija",
            "receiver_street_address", "Testikatu 1", "receiver_city", " $order_answer_city$ ", "receiver_country_code", "FI");
        // Two templates exist now, so the id is looked up by the name "Spaced".
        page = admin.request(admin.controller(), "GET", "Order_printPrinetti.do", "actionName", "print",
            "templateId", query("select id from PrinettiTemplate where name = 'Spaced'"), "orderId", "1",
            "selectedTab", "parcelDiv", "clientExecuted", "false").toString();
        assertTrue(page, page.contains("The label is ready") && page.contains("value=\"Helsinki\""));
    }
}
