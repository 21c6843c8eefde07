/*
 * Sends one templated email about either an order or a customer, each identified by number. The
 * template is loaded by name and the target through the persister's sessions or the customer
 * manager. An order id takes precedence, and the customer id is consulted only when the order id
 * is null or empty. Each lookup or address failure surfaces as an OpenInterfaceException, and the
 * sending itself is delegated to MessageSender together with the database model.
 */
package jalnotia.openinterface.mail;

import java.io.IOException;

import javax.mail.internet.AddressException;

import jalnotia.message.MessageSender;
import jalnotia.message.MessageTemplate;
import jalnotia.openinterface.OpenInterfaceException;
import jalnotia.orders.Order;
import jalnotia.sse.DBModel;
import jalnotia.util.EMail;
import jalnotia.workspace.Persister;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class MailInterface {
    
    /**
     * orderId must parse as a decimal long. For example "42" loads order 42, while "4x" escapes as
     * a NumberFormatException from Long.valueOf rather than as an OpenInterfaceException.
     */
    public void sendMail(String messageTemplate, String orderId, String customerId, String itemCode) throws IOException, Exception, OpenInterfaceException {
        
        ManagerFactory mFactory = ManagerFactoryLocator.getManagerFactory();
        
        Persister pers = mFactory.getPersister();
        DBModel model = pers.getModel();
        
        // The template is loaded first, but a null template is only reported at the end, after the
        // order or customer checks have run. A missing target is therefore reported before a
        // missing template.
        MessageTemplate mTemplate = pers.getMessageSession().loadMessageTemplateByName(messageTemplate);
        
        Order order = null;
        Customer cust = null;
        if (orderId != null && orderId.length() > 0) {
            Long orderNumber = Long.valueOf(orderId);
            order = pers.getOrderSession().loadOrderByOrderNumber(orderNumber);
            if (order == null) {
                throw new OpenInterfaceException("order nunber " + orderId + " wasn't found");
            }
            // The order's address is validated only when the template is addressed to the
            // customer; otherwise an order without a usable email still goes on to sending.
            if (mTemplate != null && mTemplate.getToCustomer()) {
                String orderEmail = order.getEMail();
                if (orderEmail == null || !EMail.isCorrectEmailAddressSyntax(orderEmail)) {
                    throw new OpenInterfaceException("Incorrect customer email address found in order transaction. Order number= " + orderId);
                }
            }
        } else if (customerId != null && customerId.length() > 0) {
            CustomerManager cManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
            cust = cManager.getCustomerByNumber(customerId);
            if (cust == null) {
                throw new OpenInterfaceException("customer number " + customerId + " wasn't found");
            }
            
            // This is the same rule as in the order branch, applied to the customer record's
            // address.
            if (mTemplate != null && mTemplate.getToCustomer()) {
                String customerEmail = cust.getEMail();
                if (customerEmail == null || !EMail.isCorrectEmailAddressSyntax(customerEmail)) {
                    throw new OpenInterfaceException("Incorrect customer email address found in customer transaction. CustomerId= " + customerId);
                }
            }
        } else {
            throw new OpenInterfaceException("Incorrect input. Input should contain either OrderId or CustomerId");
        }
        
        if (mTemplate != null) {
            try {
                // Exactly one of order and cust is non-null here. An address rejected by the mail
                // layer is rewrapped with its cause kept.
                MessageSender.sendEmail(mTemplate, model, order, cust, null);
            } catch (AddressException ae) {
                throw new OpenInterfaceException("Incorrect address.", ae);
            }
        } else {
            throw new OpenInterfaceException("No matching template found!");
        }
    }
    
}
