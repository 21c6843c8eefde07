/*
 * Checks PaymentTransaction's total over its OrderItems and how the status, the history entries
 * and the stored status id relate. Items point back to the transaction once it holds them. A PAID
 * status counts as paid only after a history entry records it.
 */
package jalnotia.sse.payment.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PaymentTransactionTest {

    @Test
    public void totalIsPriceTimesQuantityOfTheItems() {
        PaymentTransaction tr = PaymentTransaction.create();
        assertEquals(0.0, tr.getTotalCost(), 0.0);

        // The fifth argument, 0.3, plays no part in the total: 37.34 = 12.5 × 2 + 12.34 × 1.
        OrderItem product = new OrderItem("A1", "Mug", 12.5, 2, 0.3);
        // the payment gateway sends 1234 with exponent -2 for 12.34
        OrderItem delivery = new OrderItem();
        // 1234 × 10^−2 = 12.34, checked exactly below.
        delivery.setPrice(1234, -2);
        delivery.setQuantity(1);
        tr.setItems(Arrays.asList(product, delivery));

        assertEquals(12.34, delivery.getPrice(), 0.0);
        // A tolerance is needed here because 25.0 + 12.34 is not exact in double arithmetic.
        assertEquals(37.34, tr.getTotalCost(), 1e-9);
        assertSame(tr, product.getParent());
        assertSame(tr, delivery.getParent());
    }

    @Test
    public void statusChangesAreRecordedInTheHistory() {
        PaymentTransaction tr = PaymentTransaction.create();
        assertNotNull(tr.getTime());
        assertSame(PaymentTransaction.Status.PENDING, tr.getStatus());

        tr.addHistoryItem(new TransactionHistoryItem(TransactionHistoryItem.Type.CREATED, ""));
        // A history entry takes the transaction's status at the moment it is added.
        assertSame(PaymentTransaction.Status.PENDING, tr.getHistory().get(0).getTransactionStatus());

        // paid only once a history entry recorded the PAID status
        tr.setStatus(PaymentTransaction.Status.PAID);
        // Setting the status alone does not make the transaction count as paid.
        assertFalse(tr.hasBeenPaid());
        tr.addHistoryItem(new TransactionHistoryItem(TransactionHistoryItem.Type.RECEIVED, "ok"));
        assertTrue(tr.hasBeenPaid());

        // and stays paid after a refund
        tr.setStatus(PaymentTransaction.Status.REFUNDED);
        tr.addHistoryItem(new TransactionHistoryItem(TransactionHistoryItem.Type.REFUNDED, ""));
        assertTrue(tr.hasBeenPaid());
        assertEquals(3, tr.getHistory().size());

        // the stored status id maps back to the same status; unknown ids give none
        assertEquals(new Integer(4), tr.getStatusId());
        tr.setStatusId(new Integer(1));
        assertSame(PaymentTransaction.Status.PAID, tr.getStatus());
        tr.setStatusId(new Integer(99));
        // An id with no matching status gives null instead of throwing.
        assertNull(tr.getStatus());
    }
}
