/*
 * Applies the edits in a CustomerForm to a stored customer, comparing field by field and setting
 * the modified flag only on a real change. The fields covered are the number, login, password,
 * groups, primary group, contact person and answers to questions that are enabled for customers.
 * When anything changed, it records the admin from the session as the modifier, saves the customer
 * and fires a CustomerModifiedEvent; otherwise nothing is saved. The result is always SUCCESS.
 */
package jalnotia.workspace.customer.controller;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jalnotia.event.CustomerModifiedEvent;
import jalnotia.event.EventInvoker;
import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerAnswer;
import jalnotia.workspace.customer.domain.CustomerGroup;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyCustomerAction extends Action<CustomerForm> {

    @Override
    public ActionResult perform(CustomerForm form, HttpServletRequest request) {
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
        Customer customer = manager.getCustomer(form.getId());
        boolean modified = false;
        // When the number changes, orders that refer to the customer by number are moved over;
        // oldNumber is captured before setNumber so the search still finds them.
        if (!customer.getNumber().equals(form.getNumber())) {
            String oldNumber = customer.getNumber();
            customer.setNumber(form.getNumber());
            modified = true;

            // Update orders.
            OrderSession orderManager = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
            for (Order order : orderManager.findOrdersByCustomerId(oldNumber)) {
                order.setCustomerId(customer.getNumber());
                orderManager.update(order);
            }
        }
        // Null-aware inequality test: for example, a stored login "anna" and a form login of null
        // count as a change, and the login is cleared.
        if ((customer.getAccount().getLogin() != null && form.getAccountLogin() == null)
            || (customer.getAccount().getLogin() == null && form.getAccountLogin() != null)
            || (customer.getAccount().getLogin() != null && form.getAccountLogin() != null && !customer.getAccount().getLogin().equals(
                form.getAccountLogin()))) {
            customer.getAccount().setLogin(form.getAccountLogin());
            modified = true;
        }
        // A null password in the form keeps the existing one; only a non-null value that differs
        // replaces it.
        if (form.getAccountPassword() != null)
            if (!form.getAccountPassword().equals(customer.getAccount().getPassword())) {
                customer.getAccount().setPassword(form.getAccountPassword());
                modified = true;
            }
        Set<CustomerGroup> groups = new HashSet<CustomerGroup>();
        // Group ids that match no group are skipped, so they neither join nor block the other
        // groups.
        for (Long groupId : form.getGroupIds()) {
            CustomerGroup group = manager.getGroup(groupId);
            if (group != null)
                groups.add(group);
        }
        // Leave old groups.
        Set<CustomerGroup> oldGroups = new HashSet<CustomerGroup>(customer.getGroups());
        // Iterates over a copy, so leaveGroup may alter the customer's own collection without
        // disturbing the loop.
        for (CustomerGroup oldGroup : oldGroups) {
            if (!groups.contains(oldGroup)) {
                customer.leaveGroup(oldGroup);
                modified = true;
            }
        }
        // Join new groups.
        for (CustomerGroup group : groups) {
            if (!customer.hasJoined(group)) {
                customer.joinGroup(group);
                modified = true;
            }
        }
        // A non-null id that matches no group leaves the primary group unchanged, while a null id
        // clears it.
        if (form.getPrimaryGroupId() != null) {
            CustomerGroup primaryGroup = manager.getGroup(form.getPrimaryGroupId());
            if (primaryGroup != null && !primaryGroup.equals(customer.getPrimaryGroup())) {
                customer.setPrimaryGroup(primaryGroup);
                modified = true;
            }
        } else if (customer.getPrimaryGroup() != null) {
            customer.setPrimaryGroup(null);
            modified = true;
        }
        // The contact person is compared by id, so the same user loaded again does not count as a
        // change.
        if (form.getContactPersonId() != null) {
            UserManager userManager = ManagerFactoryLocator.getManagerFactory().getUserManager();
            User contactPerson = userManager.getUser(form.getContactPersonId());
            if (customer.getContactPerson() == null || !customer.getContactPerson().getId().equals(contactPerson.getId())) {
                customer.setContactPerson(contactPerson);
                modified = true;
            }
        } else if (customer.getContactPerson() != null) {
            customer.setContactPerson(null);
            modified = true;
        }
        QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        for (Question question : questionManager.getQuestions()) {
            // Questions that are not enabled for customers keep their stored answers untouched.
            if (!question.isCustomerEnabled()) {
                continue;
            }
            String value = form.get(question.getInputName());
            CustomerAnswer answer = customer.getAnswer(question);
            // A null value removes an existing answer, a value with no answer adds one, and a
            // differing value overwrites the stored one.
            if (value == null && answer != null) {
                customer.removeAnswer(answer);
                modified = true;
            } else if (value != null && answer == null) {
                customer.addAnswer(new CustomerAnswer(question, value));
                modified = true;
            } else if (value != null && answer != null) {
                if (!value.equals(answer.getValue())) {
                    answer.setValue(value);
                    modified = true;
                }
            }
        }
        if (modified) {
        	// The modifier is looked up from a user id kept in the session.
        	String adminUser = (String) request.getSession().getAttribute("sse.admin.user");
        	UserManager um = ManagerFactoryLocator.getManagerFactory().getUserManager();
        	User admin = um.loadByUserId(adminUser);
        	
            customer.setModifier(admin);
            customer.setModifiedByAdmin(new Date());
            
            manager.save(customer);
            // The event is fired after save and carries the database name and the current,
            // possibly new, customer number.
            EventInvoker.getInstance().invokeEvent(
                new CustomerModifiedEvent(ManagerFactoryLocator.getManagerFactory().getDatabaseName(), customer.getNumber()));
        }
        return ActionResult.SUCCESS;
    }
}
