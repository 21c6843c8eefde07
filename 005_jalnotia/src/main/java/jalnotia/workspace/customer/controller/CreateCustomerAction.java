/*
 * Creates a customer from a CustomerForm: it builds the customer with its account, groups, contact
 * person and modifying admin, saves it, attaches answers to customer-enabled questions and fires a
 * CustomerCreatedEvent. When the form names an order, the order is moved to the new customer and
 * the statistics of both the new and the previous customer are refreshed. Finally the stored next
 * customer number is advanced and the customer's id is written back to the form.
 */
package jalnotia.workspace.customer.controller;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import jalnotia.event.CustomerCreatedEvent;
import jalnotia.event.EventInvoker;
import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.workspace.customer.domain.Account;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerAnswer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * A CreateCustomerAction creates a new Customer.
 *
 */
public class CreateCustomerAction extends Action<CustomerForm> {
    public ActionResult perform(CustomerForm form, HttpServletRequest request) {
	    Customer customer = new Customer(form.getNumber(), new Account(form.getAccountLogin(),
	            form.getAccountPassword()));
	    CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
	    for(Long groupId: form.getGroupIds()) {
	    	customer.joinGroup(manager.getGroup(groupId));
	    }
        if(form.getPrimaryGroupId() != null)
            customer.setPrimaryGroup(manager.getGroup(form.getPrimaryGroupId()));
        if(form.getContactPersonId() != null) {
            UserManager userManager =
                ManagerFactoryLocator.getManagerFactory().getUserManager();
            customer.setContactPerson(userManager.getUser(form.getContactPersonId()));
        }
	    // The modifying admin is the user whose id the session stores under sse.admin.user.
	    String adminUser = (String)request.getSession().getAttribute("sse.admin.user");
	    UserManager um =
	        ManagerFactoryLocator.getManagerFactory().getUserManager();
	    User admin = um.loadByUserId(adminUser);
	    customer.setModifiedByAdmin(new Date());
	    customer.setModifier(admin);
        manager.save(customer);
        QuestionManager questionManager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        for(Question question: questionManager.getQuestions()) {
            // the form must accept answers only from the 'customerEnabled' questions
            if(!question.isCustomerEnabled())
                continue;
            String value = form.get(question.getInputName());
            // A null value skips the question, so no answer is recorded for it.
            if(value != null) {
                customer.addAnswer(new CustomerAnswer(question, value));
            }
        }
		// invoke the CustomerCreatedEvent
		EventInvoker.getInstance().invokeEvent(new CustomerCreatedEvent
			(ManagerFactoryLocator.getManagerFactory().getDatabaseName(),
            customer.getNumber()));
	    if(form.getOrderId() != null) {
	        OrderSession orderManager = ManagerFactoryLocator.getManagerFactory().getPersister()
	            .getOrderSession();
	        Order order = orderManager.loadOrder(form.getOrderId());
            // The previous owner is looked up before the order is reassigned, so its statistics
            // can be recomputed afterwards without that order.
            Customer oldCustomer = null;
            if(order.getCustomerId() != null)
                oldCustomer = manager.getCustomerByNumber(order.getCustomerId());
	        order.setCustomerId(customer.getNumber());
            orderManager.save(order);
	        // Statistics are read after the order is saved, so they count the order for the new
	        // customer.
	        customer.setStatistics(orderManager.getStatistics(customer.getNumber()));
            if(oldCustomer != null)
                oldCustomer.setStatistics(orderManager.getStatistics(oldCustomer.getNumber()));
	    }
        // A numeric customer number moves the next number on by one, so 1041 sets it to 1042. A
        // number that does not parse, such as A-17, leaves it unchanged.
        Long nextNumber = null;
        try {
            nextNumber = Long.parseLong(form.getNumber());
        } catch(NumberFormatException ignored) {}
        if(nextNumber != null)
            manager.setNextCustomerNumber(++nextNumber);
        form.setId(customer.getId());
		return ActionResult.SUCCESS;
    }
}
