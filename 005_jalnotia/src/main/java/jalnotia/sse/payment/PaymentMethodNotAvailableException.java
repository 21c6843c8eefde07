package jalnotia.sse.payment;

/**
 * This exception is thrown when some payment method is
 * temporary not available.
 */
public class PaymentMethodNotAvailableException extends Exception {
    
    public PaymentMethodNotAvailableException() {
        super();
    }

    public PaymentMethodNotAvailableException(String message) {
        super(message);
    }
}
