/*
 * Drives PublishedService as a customer would and checks the pages it returns. Each test that
 * needs data creates its own AdminSession database and drops it in finally. product stores a group
 * tree and a visible product in a committed transaction. get requests a page and requires a
 * complete HTML document. join appends name/value pairs to a fixed set. The error-page test needs
 * no database, because ClientErrorHandlerFilter handles an exception thrown in the chain.
 */
package jalnotia.sse.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.web.admin.settings.P636;
import jalnotia.sse.web.admin.settings.PaymentSelectSettings;
import jalnotia.util.HttpServletRequestMock;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.AdminSession.Answer;
import jalnotia.workspace.webapp.ClientErrorHandlerFilter;
import jalnotia.workspace.webapp.DatabaseTransactionManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * A customer in the shop of a new organization (the default theme, questions and order statuses of
 * the create data): pages, basket, registration and login, and the order form up to the post to
 * RedirectPayment. Runs on the local PostgreSQL with a database of its own.
 */
public class PublishedServiceTest {

    private static void product(String database, String itemCode, double price) throws Exception {
        // Binds the test database to this thread. Nothing is stored until the commit at the end.
        DatabaseTransactionManager.setupTransaction(database);
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
        ProductGroup root = new ProductGroup();
        root.setName("Products");
        pSession.save(root);
        ProductGroup group = new ProductGroup();
        group.setName("Tools");
        // Tools becomes a child of the Products root before it is saved.
        root.addChildGroup(group);
        pSession.save(group);
        // Uses the first VAT category of the fresh database. The product is saved before it is
        // added to Tools.
        Product product = new Product(ManagerFactoryLocator.getManagerFactory().getProductManager().getVatCategories().get(0), pSession);
        product.setItemCode(itemCode);
        product.setName("Hammer");
        product.setPrice(price);
        product.setVisible(true);
        pSession.save(product);
        group.addProduct(product);
        DatabaseTransactionManager.commit();
    }

    /**
     * pairs alternate parameter names and values.
     */
    private static String get(AdminSession s, PublishedService shop, String... pairs) throws Exception {
        Answer page = s.request(shop, "GET", "PublishedService", pairs);
        // A page that doesn't reach "</html>" fails with the page text as the message, which
        // catches pages cut off by an error.
        assertTrue(page.toString(), page.toString().contains("</html>"));
        return page.toString();
    }

    @Test
    public void customerFindsAProductRegistersAndFillsTheOrderForm() throws Exception {
        AdminSession s = new AdminSession("shoptest");
        try {
            product(s.database, "HAM-1", 19.9);
            PublishedService shop = AdminSession.init(new PublishedService());
            assertTrue(get(s, shop).contains("Welcome"));
            // These pages are only requested so that get checks each one renders completely.
            for (String page : new String[] {"3", "4", "13", "15", "16", "19", "21"}) {
                get(s, shop, "pageID", page);
            }
            // The DOTALL replace keeps just the captured digits of the hidden element_id on page
            // 7. If the field is missing, the whole page comes back unchanged.
            String element = get(s, shop, "pageID", "7").replaceAll("(?s).*name='element_id' type='HIDDEN' value='(\\d+)'.*", "$1");
            // The search post answers with a redirect, and only its location is checked here.
            String search = s.request(shop, "POST", "PublishedService", "formName", "search", "pageID", "20",
                "action", "search", "searchPattern", "hammer").location;
            assertTrue(search, search.contains("pageID=20"));
            String found = get(s, shop, "file", "page", "pageID", "20");
            // 19.9 is shown with two decimals and a decimal comma: "19,90EUR".
            assertTrue(found, found.contains("<b>Hammer</b>") && found.contains("19,90EUR"));
            // The product's id is read from the name of its add button, add<id>.
            String id = found.replaceAll("(?s).*name='add(\\d+)'.*", "$1");

            // An image button posts its click as name.x, so "add<id>.x" is how the add button is
            // pressed for 2 pieces.
            s.request(shop, "POST", "PublishedService", "formName", "productList", "amount" + id, "2", "add" + id + ".x", "1");
            assertTrue(get(s, shop, "pageID", "4").contains("<td>HAM-1</td>"));

            String[] customer = {"formName", "customerRegistrationForm", "registerFormSent", "true", "first_name", "Matti",
                "name", "Virtanen", "street", "Katu 1", "postal_code", "00100", "city", "Helsinki", "email", "matti@example.com",
                "required_0", "matti", "required_1", "secret", "required_2", "secret", "element_id", element};
            // register_hidden_request with page 11 only approves the data. The redirect shows
            // RegistrationApproved without saving the customer.
            String next = s.request(shop, "POST", "PublishedService", join(customer, "register_hidden_request", "1", "pageID", "11")).location;
            assertTrue(next, next.contains("RegistrationApproved=true") && next.contains("pageID=11"));
            // The same data with regNewCustomer saves the customer, which the thank-you page and
            // page 10 then show.
            s.request(shop, "POST", "PublishedService", join(customer, "regNewCustomer", "true", "pageID", "12"));
            assertTrue(get(s, shop, "pageID", "12").contains("Thank you for registering"));
            assertTrue(get(s, shop, "pageID", "10").contains("Matti Virtanen"));

            // payment and delivery as the admin sets them up
            s.request(AdminSession.init(new P636()), "POST", "P636", "action", "4", "payment_select", "invoice");
            s.request(AdminSession.init(new PaymentSelectSettings()), "POST", "PaymentSelectSettings", "action", "4",
                "paymentnames0", "Invoice", "paymentid0", "", "paymentcost0", "0", "paymentvat0", "1", "paymentextra0", "on");
            s.request(s.controller(), "POST", "Delivery_createDefaultDeliveryMethod.do", "name", "Pick-up");

            String[] order = {"formName", "orderForm", "orderFormSent", "true", "first_name", "Matti", "name", "Virtanen",
                "street", "Katu 1", "postal_code", "00100", "city", "Helsinki", "delivery_method", "Pick-up",
                "payment_method", "invoice"};
            // An invalid e-mail redirects back to page 5, which then shows the validation message.
            assertEquals("http://localhost:8080/PublishedService?file=page&pageID=5",
                s.request(shop, "POST", "PublishedService", join(order, "email", "not an address")).location);
            assertTrue(get(s, shop, "file", "page", "pageID", "5").contains("The e-mail address is not valid."));
            // The same form with a valid address is approved.
            next = s.request(shop, "POST", "PublishedService", join(order, "email", "matti@example.com")).location;
            assertNotNull(next);
            assertTrue(next, next.contains("OrderApproved=true"));
            String confirm = get(s, shop, "OrderApproved", "true", "file", "page", "pageID", "8");
            // The confirmation page posts to RedirectPayment and carries the entered e-mail.
            assertTrue(confirm, confirm.contains("action='http://localhost:8080/RedirectPayment'")
                && confirm.contains("name=\"email\"value=\"matti@example.com\""));
        } finally {
            s.drop();
        }
    }

    @Test
    public void aClosedGroupWithSubgroupsIsClosedInTheListTreeBeforeItsSibling() throws Exception {
        AdminSession s = new AdminSession("shoptest");
        try {
            DatabaseTransactionManager.setupTransaction(s.database);
            ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
            ProductGroup root = new ProductGroup();
            root.setName("Products");
            pSession.save(root);
            // Tools and Garden are added in that order, so Tools is the first child.
            for (String name : new String[] {"Tools", "Garden"}) {
                ProductGroup group = new ProductGroup();
                group.setName(name);
                root.addChildGroup(group);
                pSession.save(group);
            }
            ProductGroup hammers = new ProductGroup();
            hammers.setName("Hammers");
            ((ProductGroup) root.getChildGroups().get(0)).addChildGroup(hammers);
            pSession.save(hammers);
            DatabaseTransactionManager.commit();
            // the group tree element drawn as ul lists
            s.update("update Elements set Structure = '15\u00a4\u00a4true' where TypeID = 5");
            // Requested with no parameters, which gives the front page with the group tree
            // element.
            String page = get(s, AdminSession.init(new PublishedService()));
            // Tools' list item must close right after its own link and be followed directly by
            // Garden's. So the closed Tools does not list Hammers before its sibling.
            assertTrue(page, page.matches("(?s).*>Tools</a></li>\\s*<li[^>]*><a [^>]*>Garden</a></li>.*"));
        } finally {
            s.drop();
        }
    }

    @Test
    public void anErrorOfTheShopShowsTheErrorPage() throws Exception {
        // the shop's servlets run outside ManagerFactoryFilter, so their errors come without a database
        Answer page = new Answer();
        // A bare mock request is enough. The chain throws at once and the filter writes its error
        // page into the Answer.
        new ClientErrorHandlerFilter().doFilter((HttpServletRequest) new HttpServletRequestMock().getMockRequest(),
            AdminSession.response(page), new FilterChain() {
                public void doFilter(ServletRequest req, ServletResponse res) {
                    throw new IllegalStateException("broken page");
                }
            });
        assertTrue(page.toString(), page.toString().contains("An internal error has occured"));
    }

    private static String[] join(String[] pairs, String... more) {
        // copyOf pads the new slots with nulls, and arraycopy then fills them: {"a","1"} joined
        // with "b","2" gives {"a","1","b","2"}.
        String[] all = java.util.Arrays.copyOf(pairs, pairs.length + more.length);
        System.arraycopy(more, 0, all, pairs.length, more.length);
        return all;
    }
}
