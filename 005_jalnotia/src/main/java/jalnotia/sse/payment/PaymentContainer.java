package jalnotia.sse.payment;

import java.util.List;

import org.apache.ecs.html.Select;

import jalnotia.orders.Basket;
import jalnotia.sse.client.ClientInfo;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.order.controller.OrderForm;

/**
 *  Interface for Payment Container. 
 *
 */
public interface PaymentContainer {
    

    /**
     * @return List linked to created Payments or
     * Empty List if no payments.
     */
    List<Payment> getAll() throws Exception;

    /**
     * @return Payment with given id or null if payment does not exist
     */
    Payment getPaymentById(String id, String language) throws Exception;

    /**
     * @param baskets order baskets, information from session
     * @param language language of the payments
     * @param orderForm E.g. BillingAddress information form session
     * @param customer Customer object that is logged in
     * @return List linked to Internal Payments or
     * Empty List if no payments.
     */
    List<Payment> getInternalPayments(List<Basket> baskets, String language,
            OrderForm orderForm, Customer customer, String user_id) throws Exception;

    /**
     * Get Select linked to internal payments i.e. payments that
     * are linked to payment Servlet.  ALso Some additional information:
     * about cost is added to Select.
     * @param baskets order baskets, information from session
     * @param language language of the payments
     * @param orderForm E.g. BillingAddress information form session
     * @param customer Customer object that is logged in
     * @return null if internal payments does not exist.
     * Otherwise Select object with internal payments.
     */

    Select getInternalPaymentSelect(List<Basket> baskets, String language,
            OrderForm orderForm, Customer customer, String user_id) throws Exception;

    /**
     * @param clientInfo client info from session
     * @param language language of the payments
     * @return List linked to External Payments or
     * Empty List if no payments.
     */
    List<Payment> getExternalPayments(ClientInfo clientInfo, String language,
            OrderForm orderForm, String user_id) throws Exception;

    /**
     * Get Select linked to external payments i.e. payments that
     * are linked to web bank.
     *
     * Some additional information: about cost and vat is added to Select.
     * @param clientInfo from session
     * @param language language of the payments
     * @return null if external payments does not exist.
     * Otherwise Select object with external payments.
     */
    Select getExternalPaymentSelect(ClientInfo clientInfo, String language,
            OrderForm orderForm, String user_id) throws Exception;

    /**
     *
     * @param baskets
     * @param language
     * @param orderForm
     * @param customer
     * @param user_id
     * @param paymentId refers to selected InternalPaymentHandler
     * @return null -> payment not found or the payment does not fit to selected internal
     */
    Payment resolveSelectedPaymentMethod(List<Basket> baskets, String language,
                                                             OrderForm orderForm, Customer customer, String user_id,
                                                             String paymentId) throws Exception;

    /**
     * @param clientInfo
     * @param language
     * @param orderForm
     * @param user_id
     * @param paymentId refers to selected External payment method
     * @return null -> payment not found or the payment does not fit to selected External
     */
    Payment resolveSelectedExternalPaymentMethod(ClientInfo clientInfo, String language,
                                                                     OrderForm orderForm, String user_id,
                                                                     String paymentId) throws Exception;

    /**
     * When some payment handler requires user to select payment method.
     *
     * @return true when a payment method is selected by user
     */
    boolean useGUIInterface();

}
