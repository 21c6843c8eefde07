/*
 * Replaces the text of one customer comment. It requires numeric customerId and commentId
 * parameters, a comment parameter, an existing customer and a comment found on that customer. Any
 * failed check returns FAILURE, and SUCCESS follows setComment.
 */
package jalnotia.workspace.customer.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerComment;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ModifyCustomerCommentAction extends Action {
    private static final String PARAM_COMMENT = "comment";
    private static final String PARAM_COMMENT_ID = "commentId";
    private static final String PARAM_CUSTOMER_ID = "customerId";
    
    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        Long customerId = null;
        if (request.getParameter(PARAM_CUSTOMER_ID) != null)
            try {
                customerId = Long.parseLong(request.getParameter(PARAM_CUSTOMER_ID));
            } catch (NumberFormatException e) {
                // No action required.
            }
        if (customerId == null)
            return ActionResult.FAILURE;
        Long commentId = null;
        if (request.getParameter(PARAM_COMMENT_ID) != null)
            try {
                commentId = Long.parseLong(request.getParameter(PARAM_COMMENT_ID));
            } catch (NumberFormatException e) {
                // No action required.
            }
        // As in the delete action, either id missing or non-numeric fails before any lookup.
        if (commentId == null)
            return ActionResult.FAILURE;
        String commentString = request.getParameter(PARAM_COMMENT);
        // Only null is rejected, so an empty "comment" parameter replaces the text with "".
        if (commentString == null)
            return ActionResult.FAILURE;
        CustomerManager manager = ManagerFactoryLocator.getManagerFactory(request).getCustomerManager();
        Customer customer = manager.getCustomer(customerId);
        if (customer == null)
            return ActionResult.FAILURE;
        CustomerComment comment = customer.getComment(commentId);
        // The comment is found through the customer, so the pair of ids must belong together.
        if (comment == null)
            return ActionResult.FAILURE;
        // The new text is set on the object returned by the customer's getComment.
        comment.setComment(commentString);
        return ActionResult.SUCCESS;
    }
    
}
