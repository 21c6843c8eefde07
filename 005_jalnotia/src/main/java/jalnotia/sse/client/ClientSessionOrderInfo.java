/*
 * Gathers the order state for the current client request into one object. Customer and baskets are
 * taken from the ClientInfo, and an OrderForm is populated from it. The payment and delivery
 * methods are then resolved from the ids that form holds. All work happens once in the
 * constructor, and the getters only return the results. Payment is resolved before delivery
 * because the delivery lookup receives the resolved payment method, which may be null.
 */
package jalnotia.sse.client;

import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.sse.delivery.DeliveryContainer;
import jalnotia.sse.delivery.DeliveryMethod;
import jalnotia.sse.payment.Payment;
import jalnotia.sse.payment.PaymentContainer;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.order.controller.OrderForm;
import jalnotia.workspace.plugin.PluginServiceLocator;

public class ClientSessionOrderInfo
{
    private static Logger logger = Logger.getLogger(ClientSessionOrderInfo.class);

    ClientInfo info;
    Customer customer;
    List baskets;
    OrderForm orderForm;
    DeliveryMethod deliveryMethod;
    Payment paymentMethod;

    public Customer getCustomer()
    {
        return customer;
    }

    public List getBaskets()
    {
        return baskets;
    }

    public OrderForm getOrderForm()
    {
        return orderForm;
    }

    public DeliveryMethod getDeliveryMethod()
    {
        return deliveryMethod;
    }

    public Payment getPayment()
    {
        return paymentMethod;
    }

    /**
     * Never throws; each failure is logged and leaves later fields unset. For example, if populate
     * fails, orderForm is non-null while both methods stay null, so callers must expect nulls from
     * the getters.
     */
    public ClientSessionOrderInfo(ClientInfo info)
    {
        this.info = info;
        try
        {
            customer = info.getCustomer();
            baskets = info.getBaskets();
            orderForm = new OrderForm();

            orderForm.populate(info);
            deliveryMethod = null;
            paymentMethod = null;

            String payment  = orderForm.getPaymentMethodId();
            String delivery = orderForm.getDeliveryMethodId();

            // Payment and delivery have separate try blocks so that a failed payment lookup still
            // lets delivery be resolved, with paymentMethod passed as null.
            try
            {
                if (payment != null && payment.length()>0)
                {
                    PluginServiceLocator locator = PluginServiceLocator.getInstance();
                    PaymentContainer pContainer = locator.getPaymentContainer(info.getOrganization());
                    paymentMethod = pContainer.resolveSelectedExternalPaymentMethod(info, payment, orderForm, info.getOrganization(),delivery);
                    // Only external payment methods are kept. A non-external result is logged and
                    // dropped, so the delivery lookup below then receives null.
                    if (paymentMethod!=null && !paymentMethod.isExternal())
                    {
                        logger.warn("PaymentMethod " +paymentMethod.getName() + " is not external.");
                        paymentMethod = null;
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("In ClientSessionOrderInfo getting payment method", e);
            }

            try
            {
                if (delivery != null && delivery.length()>0)
                {
                    PluginServiceLocator locator = PluginServiceLocator.getInstance();
                    DeliveryContainer dContainer = locator.getDeliveryContainer(info.getOrganization());
                    deliveryMethod = dContainer.resolveSelectedDeliveryMethod(delivery, info.getOrganization(), paymentMethod, orderForm, baskets, customer, 5);
                }
            }
            catch (Exception e)
            {
                logger.error("In ClientSessionOrderInfo getting delivery method", e);
            }
        }
        catch (Exception e)
        {
            logger.error("In ClientSessionOrderInfo", e);
        }
    }
}
