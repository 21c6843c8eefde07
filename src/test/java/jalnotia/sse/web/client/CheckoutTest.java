/*
 * Runs checkouts end to end on a fresh organization database. setUp activates the 'solo' payment,
 * sets the shop's client_url, adds a 'Post' transport and starts a local payment provider server
 * on a free port, naming it in payment.provider.url. basket gives a customer session a product and
 * a basket row. checkout posts the order form to RedirectPayment and scrapes the provider form
 * from the page. call turns a query string into parameters and runs a servlet in its own
 * transaction. The tests then drive CompletePayment, GoogleCheckoutCallback and RedirectPayment
 * and check the rows through admin.query.
 */
package jalnotia.sse.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.web.admin.order.StatusSelector;
import jalnotia.sse.client.ParameterStore;
import jalnotia.util.HttpSessionMock;
import jalnotia.util.MD5;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.AdminSession.Answer;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import paymentprovider.PaymentProviderStandIn;

/**
 * The checkout of the shop on a new organization (CreateOrganization on the local PostgreSQL):
 * the approved order form posts to RedirectPayment, which creates the order and its payment
 * transaction and sends the customer on to the bank (Nordea Solo, here the stand-in of
 * payment.provider.url); the bank sends the customer back to CompletePayment, which reads the
 * signed result and shows the shop's payment result page.
 */
public class CheckoutTest {

    /**
     * Owns the database of one test: created in setUp and dropped in tearDown.
     */
    private AdminSession admin;
    private ServerSocket standIn;

    @Before
    public void setUp() throws Exception {
        admin = new AdminSession("checkouttest");
        // update runs each statement in turn. The transport row is what makes delivery_method=Post
        // valid in checkout.
        admin.update("update Payment set active = true, external = true, position = 1 where paymentId = 'solo'",
            "update Options set Value = 'http://shop.example/' where Name = 'client_url'",
            "insert into Transport (ID, Name, Code, Cost, Position, Active, External, Internal, vatCategoryId)"
            + " values (1, 'Post', 'POST', 0, 1, true, true, true, 1)");
        // Port 0 lets the system choose a free port, which is read back with getLocalPort wherever
        // an address is needed.
        standIn = PaymentProviderStandIn.start(0);
        // Payment redirects are built against this property, as the asserted form actions
        // containing the local port show.
        System.setProperty("payment.provider.url", "http://localhost:" + standIn.getLocalPort() + "/");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before the server closes, so that later tests never see an address for a closed
        // port.
        System.clearProperty("payment.provider.url");
        standIn.close();
        admin.drop();
    }

    /** A customer's session with two pieces of a product in the basket. */
    private HttpSession basket() throws Exception {
        // The mock session's id is the key of the Basket row inserted below.
        HttpSession session = (HttpSession) new HttpSessionMock().getMockSession();
        // The product is saved through the persister inside a transaction and uses the first VAT
        // category returned.
        admin.transaction(() -> {
            ProductSession products = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
            Product product = new Product(ManagerFactoryLocator.getManagerFactory().getProductManager()
                .getVatCategories().iterator().next(), products);
            product.setItemCode("W1");
            product.setName("Widget");
            product.setPrice(12.5);
            product.setVisible(true);
            products.save(product);
        });
        // The basket row is written with SQL and takes the product id from the saved product.
        // Quantity 2 at 12.5 gives the total of 25 that the provider form later shows as "25,00".
        admin.update("insert into Basket (sessionId, itemCode, productId, productName, quantity, price, weight,"
            + " totalweight, vat, total, theme, created) select '" + session.getId() + "', 'W1', id, 'Widget', 2, 12.5,"
            + " 0, 0, 22, 25, 1, now() from Product where itemCode = 'W1'");
        // the approved order form keeps the address of the shop for the return
        session.setAttribute("shopurl", "http://shop.example/PublishedService?");
        // The session now holds a basket and a return address, and is ready for checkout.
        return session;
    }

    /** The servlet's answer to a request of the session, in a transaction of its own. */
    private Answer call(HttpServlet servlet, HttpSession session, String pathInfo, String query) throws Exception {
        return call(servlet, session, pathInfo, query, null, null);
    }

    /** A request with a body and an Authorization header, as Google's notifications come. */
    private Answer call(HttpServlet servlet, HttpSession session, String pathInfo, String query, String body,
            String authorization) throws Exception {
        // Each '&'-separated pair becomes a name followed by its URL-decoded value. "Katu+1"
        // becomes "Katu 1", and "x=" gives "x" with an empty value. Names are not decoded.
        List<String> pairs = new ArrayList<String>();
        for (String pair : query.split("&")) {
            String[] nv = pair.split("=", 2);
            pairs.add(nv[0]);
            pairs.add(nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
        }
        // The request is always a POST, and its path is the servlet's simple class name followed
        // by pathInfo.
        return admin.request(session, servlet::service, "POST", servlet.getClass().getSimpleName()
            + (pathInfo == null ? "" : pathInfo), body, authorization, pairs.toArray(new String[0]));
    }

    /** The customer's order form, approved and posted to RedirectPayment: the page sending to the bank. */
    private Map<String, String> checkout(HttpSession session) throws Exception {
        // The same order form fields are used by every solo checkout. Only payment_method picks
        // the provider.
        Answer page = call(new RedirectPayment(), session, null, "first_name=Matti&name=Meikalainen&street=Katu+1"
            + "&postal_code=00100&city=Helsinki&phone=0401234567&email=matti%40example.com&delivery_method=Post&payment_method=solo");
        // Only single-quoted action attributes match. The first form on the page is taken.
        Matcher form = Pattern.compile("<form[^>]*action='([^']*)'").matcher(page.page.toString());
        // The failure message includes the redirect location, in case RedirectPayment redirected
        // instead of showing a form.
        assertTrue(page.page.toString() + page.location, form.find());
        // LinkedHashMap keeps the page's field order, which unpaidAnswerOfTheBankCancelsTheOrder
        // uses to post the fields back in that order. The "action" entry comes first and is
        // skipped there.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("action", form.group(1));
        Matcher input = Pattern.compile("<input name='([^']*)' type='HIDDEN' value='([^']*)'").matcher(page.page.toString());
        while (input.find()) {
            // Unescaping &amp; gives the values a browser would post.
            fields.put(input.group(1), input.group(2).replace("&amp;", "&"));
        }
        return fields;
    }


    @Test
    public void signedPaidReturnPaysTheOrder() throws Exception {
        HttpSession session = basket();
        Map<String, String> bank = checkout(session);
        // The provider path is appended to the local server's address.
        assertEquals("http://localhost:" + standIn.getLocalPort() + "/solo3.nordea.fi/cgi-bin/SOLOPM01", bank.get("action"));
        // 2 pieces × 12.5 = 25, written with a decimal comma.
        assertEquals("25,00", bank.get("SOLOPMT_AMOUNT"));
        String returnUrl = bank.get("SOLOPMT_RETURN");
        // The return address carries the payment transaction id, which is captured in group 1 and
        // reused in CompletePayment's path.
        Matcher tx = Pattern.compile("http://shop.example/CompletePayment/solo/(\\d+)/\\?result=0").matcher(returnUrl);
        assertTrue(returnUrl, tx.matches());
        // admin.query joins the columns with commas and ends each row with ';'. Here that is order
        // number 1, paid with solo, not cancelled.
        assertEquals("1,solo,f;", admin.query("select orderNumber, paymentMethod, cancelled from Ordr"));
        // Before any return, the single transaction belongs to order 1 and has status 0.
        assertEquals(tx.group(1) + ",1,0;", admin.query("select id, orderId, statusId from PaymentTransaction"));
        // a new shop sends its order confirmation on order_received (it is tried even without an SMTP server)
        assertTrue(admin.query("select comment from OrderHistory").contains("'Order confirmation'"));

        // the bank signs its return with the check key of the payment's settings
        String stamp = bank.get("SOLOPMT_STAMP");
        String ref = bank.get("SOLOPMT_REF");
        // The MAC is the uppercased MD5 of version, stamp, reference, paid code and key joined by
        // '&', each part followed by '&'. The same paid code must also be sent as
        // SOLOPMT_RETURN_PAID.
        String mac = MD5.getAsString("0003&" + stamp + "&" + ref + "&PAID123&LEHTI&").toUpperCase();
        Answer back = call(new CompletePayment(), session, "/solo/" + tx.group(1) + "/", "result=0&SOLOPMT_RETURN_VERSION=0003"
            + "&SOLOPMT_RETURN_STAMP=" + stamp + "&SOLOPMT_RETURN_REF=" + ref + "&SOLOPMT_RETURN_PAID=PAID123"
            + "&SOLOPMT_RETURN_MAC=" + mac);
        // The customer goes back to the shopurl that basket stored in the session.
        assertEquals("http://shop.example/PublishedService?", back.location);
        // A valid paid return sets status 1 and leaves the transaction not timed out.
        assertEquals("1,f;", admin.query("select statusId, timedOut from PaymentTransaction"));
        assertEquals("f;", admin.query("select cancelled from Ordr"));
        // the shop's next page is the payment result page, which shows text[payment_return] 0
        final ParameterStore[] stored = new ParameterStore[1];
        // Runs the shop's next request through a handler that only captures the ParameterStore
        // built for the session. This shows which parameters the result page would receive.
        admin.request(session, (req, res) -> stored[0] = new ParameterStore(req, session,
            "jalnotia.workspace.PublishedService"), "POST", "PublishedService", null, null);
        assertEquals("0", stored[0].getParameter("payment_return"));

        // a forged return (wrong MAC) changes nothing
        call(new CompletePayment(), session, "/solo/" + tx.group(1) + "/", "result=1&SOLOPMT_RETURN_VERSION=0003"
            + "&SOLOPMT_RETURN_STAMP=" + stamp + "&SOLOPMT_RETURN_REF=" + ref + "&SOLOPMT_RETURN_MAC=00");
        // The forged return is rejected by its MAC, so status 1 from the real return stays.
        assertEquals("1,f;", admin.query("select statusId, timedOut from PaymentTransaction"));
    }

    @Test
    public void unpaidAnswerOfTheBankCancelsTheOrder() throws Exception {
        HttpSession session = basket();
        Map<String, String> bank = checkout(session);

        // the browser posts the form to the bank, which sends it back along the cancel address
        StringBuilder body = new StringBuilder();
        // Rebuilds a form-encoded body from the hidden fields, in their page order, leaving out
        // the scraped action.
        for (Map.Entry<String, String> f : bank.entrySet()) {
            if (!f.getKey().equals("action")) {
                body.append(body.length() > 0 ? "&" : "").append(f.getKey()).append('=').append(URLEncoder.encode(f.getValue(), "UTF-8"));
            }
        }
        // A real HTTP connection to the local provider server. Redirects are not followed, so the
        // 303 and its Location can be read.
        HttpURLConnection c = (HttpURLConnection) new URL(bank.get("action")).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        assertEquals(303, c.getResponseCode());
        String cancel = c.getHeaderField("Location");
        // Group 1 is CompletePayment's path with the transaction id and group 2 is the query,
        // which call expects in separate arguments.
        Matcher m = Pattern.compile("http://shop.example/CompletePayment(/solo/\\d+/)\\?(result=2)").matcher(cancel);
        assertTrue(cancel, m.matches());

        Answer back = call(new CompletePayment(), session, m.group(1), m.group(2));
        assertEquals("http://shop.example/PublishedService?", back.location);
        // The cancel answer (result=2) sets transaction status 2 and cancels the order.
        assertEquals("2;", admin.query("select statusId from PaymentTransaction"));
        assertEquals("t;", admin.query("select cancelled from Ordr"));
    }

    @Test
    public void aPaidReturnAfterTheCancelRestoresTheStatusesOfTheOrder() throws Exception {
        HttpSession session = basket();
        Map<String, String> bank = checkout(session);
        // Only the path is captured, because the test sends its own results to the same
        // transaction.
        Matcher tx = Pattern.compile("http://shop.example/CompletePayment(/solo/\\d+/)\\?result=0").matcher(bank.get("SOLOPMT_RETURN"));
        assertTrue(bank.get("SOLOPMT_RETURN"), tx.matches());
        // the admin sets the payment status Unpaid (5) once more before the customer cancels at the bank
        admin.request(AdminSession.init(new StatusSelector()), "POST", "StatusSelector", "order",
            admin.query("select id from Ordr").replace(";", ""), "type", "1", "status", "5", "comment", "Reminded");
        // The customer's cancel arrives after the admin has changed the payment status.
        call(new CompletePayment(), session, tx.group(1), "result=2");
        // the bank's paid return of the same payment comes later, in a session of its own
        String mac = MD5.getAsString("0003&" + bank.get("SOLOPMT_STAMP") + "&" + bank.get("SOLOPMT_REF") + "&P1&LEHTI&").toUpperCase();
        // A fresh session shows that a paid return is accepted without the customer's session or
        // its shopurl.
        call(new CompletePayment(), (HttpSession) new HttpSessionMock().getMockSession(), tx.group(1), "result=0"
            + "&SOLOPMT_RETURN_VERSION=0003&SOLOPMT_RETURN_STAMP=" + bank.get("SOLOPMT_STAMP") + "&SOLOPMT_RETURN_REF="
            + bank.get("SOLOPMT_REF") + "&SOLOPMT_RETURN_PAID=P1&SOLOPMT_RETURN_MAC=" + mac);
        // The order ends up not cancelled, with handling status New (type 0) and payment status
        // Paid (type 1). The earlier cancel and the admin's Unpaid status are both overridden.
        assertEquals("f,New,0,Paid,1;", admin.query("select o.cancelled, h.name, h.type, p.name, p.type from Ordr o"
            + " join OrderStatus h on h.id = o.handlingStatus join OrderStatus p on p.id = o.paymentStatus"));
    }

    @Test
    public void reloadedReturnPageSendsTheCustomerBackToTheShop() throws Exception {
        HttpSession session = basket();
        Map<String, String> bank = checkout(session);
        Matcher tx = Pattern.compile("http://shop.example/CompletePayment(/solo/\\d+/)\\?result=0").matcher(bank.get("SOLOPMT_RETURN"));
        assertTrue(bank.get("SOLOPMT_RETURN"), tx.matches());
        // a session that has lost the shop's address returns to the shop's own address, also on a reload
        session.removeAttribute("shopurl");
        assertEquals("http://shop.example/", call(new CompletePayment(), session, tx.group(1), "result=2").location);
        // The same cancel is repeated, as a reload of the page would do, and must give the same
        // redirect.
        assertEquals("http://shop.example/", call(new CompletePayment(), session, tx.group(1), "result=2").location);
    }

    @Test
    public void googleCheckoutCartIsSentAndItsNotificationsPayTheOrder() throws Exception {
        // Activates googlecheckout with a merchant id and key. The callback checks both against
        // the Basic credentials below.
        admin.update("update Payment set active = true, external = true, position = 2 where paymentId = 'googlecheckout'",
            "insert into PaymentParameters (paymentId, Name, Value) select id, 'merchant.id', '1234'"
            + " from Payment where paymentId = 'googlecheckout'",
            "insert into PaymentParameters (paymentId, Name, Value) select id, 'merchant.key', 'KEY'"
            + " from Payment where paymentId = 'googlecheckout'");
        HttpSession session = basket();
        // the cart goes to Google (the stand-in), which sends the buyer to its own page
        Answer redirect = call(new GoogleCheckoutRedirect(), session, null, "x=");
        assertEquals("http://localhost:" + standIn.getLocalPort() + "/checkout", redirect.location);

        GoogleCheckoutCallback callback = AdminSession.init(new GoogleCheckoutCallback());
        // Basic credentials are the merchant id and key joined by ':' and Base64-encoded.
        String auth = "Basic " + java.util.Base64.getEncoder().encodeToString("1234:KEY".getBytes("UTF-8"));
        // A shared prefix closes each notification's opening tag and carries the same serial and
        // order number, so both notifications refer to one order.
        String ns = "xmlns=\"http://checkout.google.com/schema/2\" serial-number=\"s1\"><google-order-number>841</google-order-number>";
        Answer ack = call(callback, session, null, "x=", "<new-order-notification " + ns
            + "<buyer-billing-address><contact-name>John Smith</contact-name><email>john@example.com</email></buyer-billing-address>"
            + "<order-total currency=\"EUR\">25.0</order-total><fulfillment-order-state>NEW</fulfillment-order-state>"
            + "<financial-order-state>REVIEWING</financial-order-state><shopping-cart><items><item><item-name>Widget</item-name>"
            + "<unit-price currency=\"EUR\">12.5</unit-price><quantity>2</quantity><merchant-item-id>W1</merchant-item-id>"
            + "<merchant-private-item-data><vat-percent>22.0</vat-percent></merchant-private-item-data></item></items>"
            + "</shopping-cart><timestamp>2026-12-17T03:00:00.000Z</timestamp></new-order-notification>", auth);
        assertTrue(ack.page.toString(), ack.page.toString().contains("<notification-acknowledgment"));
        // A new-order notification creates a googlecheckout transaction with status 0.
        assertEquals("googlecheckout,0;", admin.query("select paymentMethod, statusId from PaymentTransaction"));
        call(callback, session, null, "x=", "<charge-amount-notification " + ns
            + "<latest-charge-amount currency=\"EUR\">25.0</latest-charge-amount><total-charge-amount currency=\"EUR\">25.0"
            + "</total-charge-amount></charge-amount-notification>", auth);
        // The charge notification for the order's full total sets the transaction to status 1.
        assertEquals("1;", admin.query("select statusId from PaymentTransaction"));
        // Credentials that don't match the merchant settings are answered with HTTP 401 before the
        // body is used.
        assertEquals(401, call(callback, session, null, "x=", "<x/>", "Basic eDp5").status);
    }

    @Test
    public void dibsWithoutAnAccountSendsTheCustomerToDibs() throws Exception {
        // the settings page leaves the optional account empty
        admin.update("update Payment set active = true, external = true, position = 2 where paymentId = 'dibs'",
            "insert into PaymentParameters (paymentId, Name, Value) select id, 'merchant', '90012345'"
            + " from Payment where paymentId = 'dibs'");
        HttpSession session = basket();
        // The same order form as in checkout, but the payment chosen is dibs.
        Answer page = call(new RedirectPayment(), session, null, "first_name=Matti&name=Meikalainen&street=Katu+1"
            + "&postal_code=00100&city=Helsinki&phone=0401234567&email=matti%40example.com&delivery_method=Post&payment_method=dibs");
        String html = page.page.toString();
        assertTrue(html + page.location, html.contains("action='http://localhost:" + standIn.getLocalPort()
            + "/payment.architrade.com/payment/start.pml'"));
        // The amount is sent in cents: 2 × 12.5 × 100 = 2500.
        assertTrue(html, html.contains("<input name='amount' type='HIDDEN' value='2500'"));
        // With no account parameter stored, the form leaves out the account field altogether.
        assertTrue(html, !html.contains("<input name='account'"));
    }
}
