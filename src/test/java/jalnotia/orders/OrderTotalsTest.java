/*
 * Checks Order.calculateTotalCost on three basket rows plus delivery and payment costs. The sums
 * compared are the gross total, the VAT, the net total and the delivery VAT. Prices include VAT:
 * at 24%, 62.00 gross holds 12.00 VAT, since 62 / 1.24 = 50.
 */
package jalnotia.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class OrderTotalsTest {

    /**
     * The price is per unit and includes VAT; the VAT argument is a percentage.
     */
    private static Basket row(double price, double vat, int quantity) throws Exception {
        Basket basket = new Basket();
        basket.setPrice(price);
        basket.setVat(vat);
        basket.setQuantity(quantity);
        return basket;
    }

    @Test
    public void totalAndVatComeFromTheRowsAndTheCosts() throws Exception {
        Basket mug = row(12.4, 24, 5);    // 62.00 with 12.00 VAT
        Basket book = row(10, 0, 2);      // 20.00 without VAT
        Basket coupon = row(-6.2, 24, 1); // discount row: -6.20 with -1.20 VAT
        Order order = new Order();
        order.setBaskets(new HashSet<Basket>(Arrays.asList(mug, book, coupon)));
        order.setDeliveryCost(12.4);
        order.setDeliveryVat(24);         // 2.40 VAT
        order.setPaymentCost(5);
        order.setPaymentVat(0);

        // The calculation runs on demand; the getters below read its results.
        order.calculateTotalCost();

        // Calculating the totals also sets each basket's parent to the order.
        assertSame(order, mug.getParent());
        // 62 + 20 − 6.2 + 12.4 + 5 = 93.2; the negative coupon row lowers the total.
        assertEquals(62 + 20 - 6.2 + 12.4 + 5, order.getTotal(), 1e-9);
        assertEquals(12 - 1.2 + 2.4, order.getTotalVat(), 1e-9);
        // The net total is the gross total minus VAT: 93.2 − 13.2 = 80, which matches 50 + 20 − 5
        // + 10 + 5.
        assertEquals(50 + 20 - 5 + 10 + 5, order.getTotalCostWithoutVat(), 1e-9);
        assertEquals(2.4, order.getDeliveryVatSum(), 1e-9);
    }
}
