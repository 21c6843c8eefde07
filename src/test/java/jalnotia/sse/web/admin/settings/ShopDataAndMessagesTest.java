/*
 * Checks the shop contact data page and the message templates through their admin servlets, each
 * made anew and passed through AdminSession.init for every request. Both tests share one
 * organization, which is created once before the class and dropped after it. The template test
 * reads the new template's id and the event row's number out of the returned HTML with regular
 * expressions and puts them in the requests that follow.
 */
package jalnotia.sse.web.admin.settings;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.workspace.AdminSession;

/**
 * The shop's contact data (ShopDataServlet) and the message templates: a new template is edited
 * through MessageTemplateForm and mapped to an event in MessageEventMapping.
 */
public class ShopDataAndMessagesTest {

    private static AdminSession admin;

    @BeforeClass
    public static void login() throws Exception {
        admin = new AdminSession("shopdatatest");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    @Test
    public void shopDataIsSavedOnlyWithOk() throws Exception {
        // Action 1 saves: the 25-character postal code is cut to 20 and the apostrophe comes back
        // as &#39;. The action 0 request after it must change nothing.
        admin.request(AdminSession.init(new ShopDataServlet()), "POST", "ShopDataServlet", "action", "1",
            "Name", "O'Neil Shop", "PostalCode", "0123456789012345678901234", "Country", "SE");
        admin.request(AdminSession.init(new ShopDataServlet()), "POST", "ShopDataServlet", "action", "0", "Name", "Other");
        String page = admin.request(AdminSession.init(new ShopDataServlet()), "GET", "ShopDataServlet").toString();
        // the postal code is cut to its 20 characters
        assertTrue(page, page.contains("value='O&#39;Neil Shop'") && page.contains("value='01234567890123456789'")
            && page.contains("<option selected value='SE'>"));
    }

    @Test
    public void templateIsEditedAndMappedToAnEvent() throws Exception {
        // Action 1 adds a template to the order module; its name shows as UNNAMED.
        admin.request(AdminSession.init(new MessageTemplateBrowser()), "POST", "MessageTemplateBrowser", "mdl", "order",
            "action", "1");
        String page = admin.request(AdminSession.init(new MessageTemplateBrowser()), "GET", "MessageTemplateBrowser",
            "mdl", "order").toString();
        String id = page.replaceAll("(?s).*DefaultMessageTemplateEditor\\?id=(\\d+).*", "$1");
        assertTrue(page, page.contains("UNNAMED") && id.matches("\\d+"));

        admin.request(AdminSession.init(new DefaultMessageTemplateEditor()), "POST", "DefaultMessageTemplateEditor",
            "id", id, "action", "1", "defaultpage", "1", "name", "Order confirmation", "from", "shop@shop.test",
            "subject", "Order $order_number$", "tocustomer", "on");
        admin.request(AdminSession.init(new PlainMessageTemplateEditor()), "POST", "PlainMessageTemplateEditor",
            "id", id, "action", "1", "messageplain", "Thank you!");
        page = admin.request(AdminSession.init(new DefaultMessageTemplateEditor()), "GET", "DefaultMessageTemplateEditor",
            "id", id).toString();
        assertTrue(page, page.contains("value='Order confirmation'") && page.contains("value='Order $order_number$'")
            && page.contains("name='tocustomer'"));
        page = admin.request(AdminSession.init(new PlainMessageTemplateEditor()), "GET", "PlainMessageTemplateEditor",
            "id", id).toString();
        assertTrue(page, page.contains(">Thank you!</textarea>"));

        admin.request(AdminSession.init(new MessageEventMapping()), "POST", "MessageEventMapping", "mdl", "order",
            "action", "2");
        page = admin.request(AdminSession.init(new MessageEventMapping()), "GET", "MessageEventMapping", "mdl", "order").toString();
        String event = page.replaceAll("(?s).*name='(\\d+)\\.event_key'.*", "$1");
        admin.request(AdminSession.init(new MessageEventMapping()), "POST", "MessageEventMapping", "mdl", "order",
            "action", "1", event + ".event_key", "order_received", event + ".message_template_id", id);
        page = admin.request(AdminSession.init(new MessageEventMapping()), "GET", "MessageEventMapping", "mdl", "order").toString();
        assertTrue(page, page.contains("<option selected value='order_received'>")
            && page.contains("<option selected value='" + id + "'>Order confirmation</option>"));
    }
}
