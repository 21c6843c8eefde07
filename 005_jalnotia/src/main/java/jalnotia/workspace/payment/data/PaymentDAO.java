package jalnotia.workspace.payment.data;

import java.util.List;

import jalnotia.data.DAO;
import jalnotia.sse.payment.Payment;

/**
 * Storage of the payment methods. The lists come in payment position order.
 */
public interface PaymentDAO extends DAO<Payment> {

    /**
     * @return the payment whose handler id (Payment.getPaymentId) is given, or null
     */
    public Payment loadByPaymentId(String paymentId);

    public List<Payment> loadActive();

    public List<Payment> loadInActive();

    /**
     * @return the active payments paid outside the shop (web banks and the like)
     */
    public List<Payment> loadExternalPayments();

    /**
     * @return the active payments handled inside the shop
     */
    public List<Payment> loadInternalPayments();
}
