/*
 * Deletes the user named by the removeid request parameter. It refuses when no such user exists or
 * when that user is the admin id stored in the session under sse.admin.user. Before the delete,
 * perform removes the user's mailing-list source containers and clears any customer that points to
 * the user as contact person or modifier. The result is SUCCESS only when the delete ran,
 * otherwise FAILURE.
 */
package jalnotia.workspace.system.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class DeleteUserAction extends Action {

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        HttpSession session = request.getSession();
        // This holds the logged-in admin's user id. If the attribute is absent, the comparison
        // below never matches, and any existing user can be deleted.
        String admin = (String) session.getAttribute("sse.admin.user");
        String removeId = request.getParameter("removeid");

        UserManager manager = ManagerFactoryLocator.getManagerFactory()
                .getUserManager();
        User user = manager.loadByUserId(removeId);

        if (user != null && !user.getUserId().equals(admin)) {
            // remove the user's references before deleting; the logged-in
            // admin itself is never deleted, nor are its references removed
            deleteSourceContainers(user);
            deleteContactPersonFromCustomer(user);
            deleteModifiedAdminIdFromCustomer(user);
            manager.delete(user);
            return ActionResult.SUCCESS;
        } else {
            return ActionResult.FAILURE;
        }

    }

    // if user is marked to some customer then remove the mark
    private void deleteContactPersonFromCustomer(User user) {
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory()
                .getCustomerManager();
        // Scans every customer returned by the manager and clears the field on each match, using
        // User.equals to match.
        List<Customer> customerList = manager.getCustomers();
        for (Customer customer : customerList) {
            if (customer.getContactPerson() != null
                    && customer.getContactPerson().equals(user)) {
                customer.setContactPerson(null);
            }
        }

    }

    /**
     * Same scan as deleteContactPersonFromCustomer, but applied to the customer's modifier field.
     */
    private void deleteModifiedAdminIdFromCustomer(User user) {
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory()
                .getCustomerManager();
        List<Customer> customerList = manager.getCustomers();
        for (Customer customer : customerList) {
            if (customer.getModifier() != null
                    && customer.getModifier().equals(user)) {
                customer.setModifier(null);
            }
        }

    }

    // if user has created some containers for mail recipients then the
    // mailingLists are removed (fetched from database) and then the containers
    // are removed from datastore
    private void deleteSourceContainers(User user) {
        GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory()
                .getGroupLetterManager();
        // Containers are looked up by the user's internal id from getId, not by the userId string
        // that perform compares with the admin.
        List<SourceContainer> containers = manager
                .loadSourceContainersByUserId(user.getId());
        for (SourceContainer container : containers) {
            MailingList mailingList = manager
                    .loadMailingListsByContainerId(container.getId());
            // Each container's mailing list is deleted before the container itself.
            manager.delete(mailingList);
            manager.deleteContainer(container.getId());
        }
    }

}
