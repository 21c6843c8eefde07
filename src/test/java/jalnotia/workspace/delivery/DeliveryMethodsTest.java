/*
 * Drives the delivery administration pages with form posts and checks the returned HTML for the
 * list order, stored values and error messages, then builds a delivery method in memory and checks
 * the cost it computes for three baskets. The page test posts method ids 1 and 2 for the two
 * methods it creates, and rule ids are scraped from the page. The cost test builds its objects in
 * memory and does not use the admin session.
 */
package jalnotia.workspace.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jalnotia.orders.Basket;
import jalnotia.products.domain.PriceRule;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.workspace.AdminSession;
import jalnotia.workspace.delivery.domain.OrderPriceBasedCostCalculatorRule;
import jalnotia.workspace.delivery.domain.WeightBasedCostCalculatorRule;
import jalnotia.workspace.product.domain.Vat;
import jalnotia.workspace.product.domain.VatCategory;
import jalnotia.workspace.product.domain.VatRegion;

/**
 * The delivery methods of the administration (module Delivery_, delivery.xml): the list of methods
 * with its settings and order, and a method's base price and its rules by weight and order total;
 * and the cost those rules give an order.
 */
public class DeliveryMethodsTest {

    /**
     * Holds the organization created before the class and dropped after it.
     */
    private static AdminSession admin;

    @BeforeClass
    public static void organization() throws Exception {
        admin = new AdminSession("deliverytest");
    }

    @AfterClass
    public static void drop() throws Exception {
        admin.drop();
    }

    private static String post(String path, String... pairs) throws Exception {
        // Pairs alternate name and value; the reply page comes back as a string.
        return admin.request(admin.controller(), "POST", path, pairs).toString();
    }

    @Test
    public void theAdminSetsUpDeliveryMethodsAndTheirPrices() throws Exception {
        post("Delivery_createDefaultDeliveryMethod.do", "name", "Posti");
        String page = post("Delivery_createDefaultDeliveryMethod.do", "name", "Matkahuolto");
        // New methods are listed in the order they were created, shown by where each name appears
        // in the page.
        assertTrue(page, page.indexOf("value=\"Posti\"") < page.indexOf("value=\"Matkahuolto\""));
        page = post("Delivery_createDefaultDeliveryMethod.do", "name", "Posti");
        assertTrue(page, page.contains("A delivery method with this name exists already."));

        // Each field name ends in the id of its method; the reply must show the code and the
        // internal flag checked, with the attribute on the next line.
        page = post("Delivery_modifyDefaultDeliveryMethods.do", "name_1", "Posti", "code_1", "P1", "description_1", "Parcel",
            "active_1", "true", "internal_1", "true", "name_2", "Matkahuolto", "code_2", "", "description_2", "",
            "costLabel", "Cost", "vatLabel", "VAT");
        assertTrue(page, page.contains("name=\"code_1\" value=\"P1\"") && page.contains("name=\"internal_1\" value=\"true\"\n checked"));
        // Moving method 2 by -1 puts it ahead of method 1 in the list.
        page = post("Delivery_moveDefaultDeliveryMethod.do", "id", "2", "move", "-1");
        assertTrue(page, page.indexOf("value=\"Matkahuolto\"") < page.indexOf("value=\"Posti\""));

        // The base price is sent with a decimal comma, 5,90, and shown back as 5.90.
        post("Delivery_modifyDeliveryMethod.do", "id", "1", "basePrice", "5,90", "vatCategoryId", "1");
        post("Delivery_addNewWeightRule.do", "id", "1", "weightMatchingCondition", "10", "weightPriceRule", "+4");
        page = post("Delivery_addNewOrderPriceRule.do", "id", "1", "priceMatchingCondition", "100", "pricePriceRule", "0");
        // Each rule row shows its condition and its price rule: the weight rule adds 4 and the
        // order-total rule gives 0.
        assertTrue(page, page.contains("value=\"5.90\"") && page.contains("<td>10.00</td><td>+ 4,00EUR</td>")
            && page.contains("<td>100.00</td><td>0,00EUR</td>"));
        // The weight rule's id is taken from the delete button's script: with (?s) the pattern
        // spans the whole page and the replacement leaves only the captured digits. If nothing
        // matches, replaceAll returns the page unchanged.
        page = post("Delivery_deleteWeightRule.do", "id", "1", "ruleId", page.replaceAll("(?s).*ruleId.value='(\\d+)'; this.form.action='Delivery_deleteWeightRule.*", "$1"));
        assertTrue(page, !page.contains("+ 4,00EUR") && page.contains("0,00EUR"));
    }

    /**
     * Builds a basket for the cost test; the cases below treat price and weight as per-unit values
     * that the quantity multiplies.
     */
    private static Basket basket(double price, int quantity, double weight) throws Exception {
        Basket basket = new Basket();
        basket.setPrice(price);
        basket.setQuantity(quantity);
        basket.setWeight(weight);
        return basket;
    }

    @Test
    public void theRuleOfTheWeightOrOfTheOrderTotalSetsTheCost() throws Exception {
        // The VAT category exists only in memory; the cost test touches no database.
        DefaultDeliveryMethod method = new DefaultDeliveryMethod("Posti", new VatCategory("Normal", new VatRegion("Finland"), new Vat(22)));
        method.setCost(5.9);
        method.getWeightBasedCalculator().addRule(new WeightBasedCostCalculatorRule(new PriceRule("+4"), 10.0));
        method.getOrderPriceBasedCostCalculator().addRule(new OrderPriceBasedCostCalculatorRule(new PriceRule("0"), 100.0));

        // up to 10 kg the base price, over it 4 more; over 100 of goods the delivery is free
        assertEquals(5.9, method.calculateCost(null, null, null, Arrays.asList(basket(20, 2, 5)), null), 0.001);
        // 3 × 5 kg = 15 kg is over 10, so 5.9 + 4 = 9.9; the goods total 60, under 100.
        assertEquals(9.9, method.calculateCost(null, null, null, Arrays.asList(basket(20, 3, 5)), null), 0.001);
        // 3 × 60 = 180 is over 100, so the cost is 0, even though the 15 kg is over the weight
        // limit as well.
        assertEquals(0, method.calculateCost(null, null, null, Arrays.asList(basket(60, 3, 5)), null), 0.001);
    }
}
