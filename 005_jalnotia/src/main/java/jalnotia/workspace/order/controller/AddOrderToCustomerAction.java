package jalnotia.workspace.order.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Moves an order to the customer given by the "selected" parameter and recomputes statistics for
 * both the new and the previous customer.
 */
public class AddOrderToCustomerAction extends Action {

    private static final String PARAM_CUSTOMER_NUMBER = "selected";
    private static final String PARAM_ORDER_ID = "orderId";

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        String customerNumber = request.getParameter(PARAM_CUSTOMER_NUMBER);

        Long orderId = null;
        // A missing or non-numeric order id both end in FAILURE below.
        if (request.getParameter(PARAM_ORDER_ID) != null) {
            try {
                orderId = Long.parseLong(request.getParameter(PARAM_ORDER_ID));
            } catch (NumberFormatException e) {
                // Invalid order id is treated as missing
            }
        }

        if (customerNumber == null || orderId == null) {
            return ActionResult.FAILURE;
        }

        // get the two managers
        CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory()
                        .getCustomerManager();
        OrderSession orderManager = ManagerFactoryLocator.getManagerFactory().getPersister()
                        .getOrderSession();

        Customer customer = customerManager.getCustomerByNumber(customerNumber);
        Order order = orderManager.loadOrder(orderId);

        // An unknown customer or order fails before anything is changed.
        if (customer == null || order == null) {
            return ActionResult.FAILURE;
        }

        // Save the customer number info to the order.
        String oldCustomerNumber = order.getCustomerId();
        order.setCustomerId(customer.getNumber());
        // The order is stored before either customer's statistics are recomputed from the order
        // session; keep this order.
        orderManager.update(order);

        // Set the statistics values for the selected customer.
        customer.setStatistics(orderManager.getStatistics(customer.getNumber()));

        // Set the statistics values for the old one too, if we are
        // working with the order that has been removed from some
        // customer.
        if (oldCustomerNumber != null) {
            Customer oldCustomer = customerManager.getCustomerByNumber(oldCustomerNumber);
            // A previous customer who no longer exists is skipped without failing the action.
            if (oldCustomer != null) {
                oldCustomer.setStatistics(orderManager.getStatistics(oldCustomer.getNumber()));
            }
        }

        return ActionResult.SUCCESS;
    }
}
