package jalnotia.sse.payment;

import jalnotia.sse.payment.transaction.PaymentTransaction;
import jalnotia.util.LabelResource;

public interface CustomGUIControllable {
	
	/**
	 * This method returns HTML with custom GUI details.
	 */
    String getGUIHTML(PaymentTransaction transaction, LabelResource labels);
}
