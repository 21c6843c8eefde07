/*
 * Adds a comment, taken from the comment request parameter, to the customer named by the
 * customerId parameter, saves the customer and records the session's admin user as author. Each
 * missing or invalid input is logged as a warning and returns FAILURE before anything is changed.
 */
package jalnotia.workspace.customer.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerComment;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * Creates a new CustomerComment of the Customer specified by its id.
 *
 */
public class CreateCustomerCommentAction extends Action {
	private static final String PARAM_COMMENT = "comment";
	private static final String PARAM_CUSTOMER_ID = "customerId";
	
	private static final Logger logger = Logger.getLogger(CreateCustomerCommentAction.class);
	
	public ActionResult perform(Form form, HttpServletRequest request) {
		// get the comment
		String comment = request.getParameter(PARAM_COMMENT);
		if(comment == null || comment.equals("")) {
			logger.warn("Could not get the Comment String from the Request");
			return ActionResult.FAILURE;
		}
		ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
		// get the id of the Customer
		Long customerId = null;
		// A value that is not a long, such as 12a, is swallowed here and leaves customerId null,
		// so it fails the same way as a missing parameter.
		if(request.getParameter(PARAM_CUSTOMER_ID) != null) {
			try {
				customerId = Long.parseLong(request.getParameter(PARAM_CUSTOMER_ID));
			} catch(NumberFormatException ignored) {}
		}
		if(customerId == null) {
			logger.warn("Could not get the id of the Customer from the Request");
			return ActionResult.FAILURE;
		}
		// get the Customer
		CustomerManager customerManager = factory.getCustomerManager();
		Customer customer = customerManager.getCustomer(customerId);
		// An id that parses but matches no customer also ends with FAILURE.
		if(customer == null) {
			logger.warn("There is no Customer with the id: " + customerId);
			return ActionResult.FAILURE;
		}	
		// get the User who will be proclaimed the creator of the Comment
		UserManager userManager = factory.getUserManager();
		// The author is the user whose id the session holds under sse.admin.user, the same
		// attribute CreateCustomerAction reads.
		User user = userManager.loadByUserId((String)request.getSession().getAttribute("sse.admin.user"));
		
		// create the CustomerComment
		customer.addComment(new CustomerComment(user, comment));
		
		// save the Customer
		customerManager.save(customer);
		
		return ActionResult.SUCCESS;
	}
}
