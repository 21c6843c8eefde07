package jalnotia.sse.payment;

/**
 * Thrown by a payment method when building a payment form or reading a payment result fails.
 */
public class PaymentException extends Exception {

    public PaymentException(Throwable cause) {
        super(cause);
    }

    public PaymentException(String message, Throwable cause) {
        super(message, cause);
    }
}
