/*
 * Deletes the customer named by the "id" request parameter. It returns FAILURE when that parameter
 * is missing, is not a number or matches no customer, and returns SUCCESS after the manager has
 * deleted the customer.
 */
package jalnotia.workspace.customer.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DeleteCustomerAction extends Action {
    private static final String PARAM_CUSTOMER_ID = "id";
    
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long customerId = null;
        if (request.getParameter(PARAM_CUSTOMER_ID) != null)
            try {
                customerId = Long.parseLong(request.getParameter(PARAM_CUSTOMER_ID));
            } catch (NumberFormatException e) {
                // No action required.
            }
        // A missing id and an unparseable id both end up null here, so both fail before the
        // manager is fetched.
        if (customerId == null)
            return ActionResult.FAILURE;
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory(request).getCustomerManager();
        Customer customer = manager.getCustomer(customerId);
        // An unknown id fails without calling delete.
        if (customer == null)
            return ActionResult.FAILURE;
        manager.delete(customer);
        return ActionResult.SUCCESS;
    }
}
