/*
 * Each test runs on a new organization that is dropped after it. Pages are requested through the
 * controller servlet as a browser would request them. generate runs the three pages of the
 * generate wizard and returns the last page. The tests cover creating, editing, filtering and
 * exporting coupons, the cap when a second generation asks for more than is left, and the discount
 * of a coupon that has a minimum sum.
 */
package jalnotia.workspace.marketing.coupon.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jalnotia.orders.Basket;
import jalnotia.orders.BasketSummary;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.controller.ControllerServlet;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * The coupon pages (module Coupon_, coupon.xml): the generate wizard, the list and its filter, the
 * editor, the CSV export, and the 1000 coupons this edition allows.
 */
public class CouponModuleTest {

    private AdminSession admin;
    private ControllerServlet controller;

    @Before
    public void organization() throws Exception {
        admin = new AdminSession("coupontest");
        controller = admin.controller();
    }

    /**
     * JUnit runs this after every test, failed ones too, so no organization is left behind.
     */
    @After
    public void drop() throws Exception {
        admin.drop();
    }

    private String post(String path, String... pairs) throws Exception {
        return admin.request(controller, "POST", path, pairs).toString();
    }

    /**
     * Each post names the page it comes from and the next page, so the wizard moves one step at a
     * time, 1 to 2, 2 to 3, then 3 to 4. The GET comes before the posts, as it would in a browser.
     * Page 2 gives type 0 and a -10% price rule.
     */
    private String generate(String group, String count) throws Exception {
        admin.request(controller, "GET", "Coupon_generalProperties.do");
        post("Coupon_generateCoupons.do", "page", "1", "nextPage", "2", "group", group, "name", group,
            "productExternalNumber", "DISC", "count", count, "codeLength", "8", "codePattern", "ABCDEFGH23456789");
        post("Coupon_generateCoupons.do", "page", "2", "nextPage", "3", "type", "0", "priceRule", "-10%",
            "validUntil", "31.12.2030", "products", "");
        return post("Coupon_generateCoupons.do", "page", "3", "nextPage", "4");
    }

    @Test
    public void generatedCouponsAreListedEditedAndExported() throws Exception {
        String page = generate("Spring", "3");
        assertTrue(page, page.contains("3 coupons were created."));

        page = admin.request(controller, "GET", "Coupon_couponList.do").toString();
        // The list shows the range shown and then the total after the slash.
        assertTrue(page, page.contains("Coupons 1 - 3 / 3"));
        // Coupon 1 gets a new price rule of -15% and is marked as given to one address.
        page = post("Coupon_modifyCoupon.do", "couponId", "1", "couponName", "Spring", "couponPriceRule", "-15%",
            "couponGiven", "on", "couponGivenTo", "matti@example.com");
        assertTrue(page, page.contains("matti@example.com") && page.contains("-15%"));

        // The filter for given coupons leaves only coupon 1.
        page = post("Coupon_configureCouponFilter.do", "given", "true");
        assertTrue(page, page.contains("Coupons 1 - 1 / 1"));
        // The export follows the filter: one line comes before coupon 1's row, so two lines in
        // all.
        String[] csv = admin.request(controller, "GET", "Coupon_couponCSV.do").toString().split("\n");
        assertEquals(2, csv.length);
        // Fields are separated by ";" and include the given flag, the recipient, the price rule
        // and the product number from the wizard.
        assertTrue(csv[1], csv[1].startsWith("1;Spring;Spring;") && csv[1].contains(";true;matti@example.com;-15%;DISC;"));
    }

    @Test
    public void theEditionAllowsAtMost1000Coupons() throws Exception {
        generate("First", "10");
        String page = generate("Second", "1200");
        // 10 coupons already exist, so the second request for 1200 creates only 1000 - 10 = 990.
        assertTrue(page, page.contains("990 coupons were created. This edition allows at most 1000 coupons."));
        // The list total after the slash is then 1000.
        assertTrue(admin.request(controller, "GET", "Coupon_couponList.do").toString().contains("/ 1000"));
    }

    @Test
    public void aCartBelowTheSumAfterActivateGetsNoSurcharge() throws Exception {
        admin.request(controller, "GET", "Coupon_generalProperties.do");
        post("Coupon_generateCoupons.do", "page", "1", "nextPage", "2", "group", "Summer", "name", "Summer",
            "productExternalNumber", "DISC", "count", "1", "codeLength", "8", "codePattern", "ABCDEFGH23456789");
        // This wizard uses type 1 with a minAfter of 30.
        post("Coupon_generateCoupons.do", "page", "2", "nextPage", "3", "type", "1", "priceRule", "-10%",
            "minAfter", "30", "validUntil", "31.12.2030", "products", "");
        post("Coupon_generateCoupons.do", "page", "3", "nextPage", "4");
        // The lambda cannot assign a local variable, so it hands the basket back through a
        // one-element array.
        final Basket[] discount = new Basket[1];
        admin.transaction(() -> {
            Coupon coupon = ManagerFactoryLocator.getManagerFactory().getCouponManager().getCoupon(1L);
            Basket row = new Basket();
            // A single cart row with price 25 and VAT 24 makes the cart's sum 25.
            row.setPrice(25);
            row.setVat(24);
            discount[0] = coupon.getDiscount(new BasketSummary(Arrays.asList(row)));
        });
        // the cart of 25 is already below the coupon's 30: the coupon's row takes nothing off and adds nothing
        assertEquals(0, discount[0].getPrice(), 1e-9);
    }
}
