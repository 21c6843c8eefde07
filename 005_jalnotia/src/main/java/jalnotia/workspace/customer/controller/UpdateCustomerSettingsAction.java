/*
 * Turns the manager's automatic-login setting on or off from a checkbox parameter and always
 * returns SUCCESS.
 */
package jalnotia.workspace.customer.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class UpdateCustomerSettingsAction extends Action {
    private static final String PARAM_CUSTOMER_AUTOMATIC_LOGIN = "customer_automatic_login";
    
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        // A missing parameter turns the setting off and "on" turns it on; any other value that is
        // present leaves the setting unchanged.
        if (request.getParameter(PARAM_CUSTOMER_AUTOMATIC_LOGIN) != null) {
            if (request.getParameter(PARAM_CUSTOMER_AUTOMATIC_LOGIN).equals("on"))
                manager.setAutomaticLogin(Boolean.TRUE);
        } else
            manager.setAutomaticLogin(Boolean.FALSE);
        return ActionResult.SUCCESS;
    }
    
}
