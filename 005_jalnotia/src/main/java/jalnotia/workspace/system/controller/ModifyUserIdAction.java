/*
 * Renames one user's login id and sets its password in the same step. The numeric id_ parameter
 * selects the user, and the new id and two password copies arrive in parameters suffixed with the
 * user's current id. isValidInput writes its verdict into the errorMessage field, which perform
 * recreates on each call and returns in the result. After a rename, changeProductLastModifier
 * moves product modifier entries from the old id to the new one.
 */
package jalnotia.workspace.system.controller;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductSession;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

@SuppressWarnings("serial")
public class ModifyUserIdAction extends Action {

    private static final Logger logger = Logger.getLogger(ModifyUserIdAction.class);
    private Message errorMessage;

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        HttpSession session = request.getSession();
        errorMessage = new Message("errors");
        Long userId = null;
        if ((request.getParameter("id_") == null)
                || (request.getParameter("id_").trim().equals(""))) {
            return ActionResult.FAILURE;
        } else {
            try {

                userId = Long.parseLong(request.getParameter("id_"));

            } catch (NumberFormatException e) {
                String msg = "User id is not long";
                logger.error(msg);
                // A non-numeric id_ does not become FAILURE. The exception is logged and rethrown
                // with a fixed message, so it leaves perform.
                throw new NumberFormatException(msg);
            }

            // change username only, if all data is valid
            UserManager manager = ManagerFactoryLocator.getManagerFactory()
                    .getUserManager();

            User user = manager.getUser(userId);
            if (user == null) {
                return ActionResult.FAILURE;
            }
            // Form fields are keyed by the current id; for user bob they are password_bob,
            // password2_bob and id_bob.
            String newPassword1 = request.getParameter("password_"
                    + user.getUserId());

            String newPassword2 = request.getParameter("password2_"
                    + user.getUserId());

            String newUserId = request.getParameter("id_" + user.getUserId());
            // If id_<userId> is absent or equal to the current id, nothing changes and only
            // label.no_changes_in_userId is added.
            if (newUserId != null && !user.getUserId().equals(newUserId)) {
                if (isValidInput(newUserId, newPassword1, newPassword2,
                        manager.loadUsers())) {
                    String oldUserId = user.getUserId();
                    // Keeps the session's admin identity on the renamed account when the admin
                    // renames itself.
                    if (user.getUserId().equals(
                            session.getAttribute("sse.admin.user"))) {
                        session.setAttribute("sse.admin.user", newUserId);
                    }
                    user.setUserIdAndPassword(newUserId, newPassword1);

                    // set the user's id as a request attribute
                    request.setAttribute("newuser", user.getId());

                    if (!changeProductLastModifier(oldUserId, user, session)) {
                        errorMessage
                                .addReplacement("label.error_in_products_last_modifier");
                    }
                } else {
                    errorMessage.addReplacement("label.no_changes_made");
                }

            } else {
                errorMessage.addReplacement("label.no_changes_in_userId");
            }

        }
        // Every path that reaches this check has added at least one label, including
        // label.user_id_changed on success, so the outcome travels in the message.
        if (errorMessage == null || errorMessage.equals("")) {
            return ActionResult.SUCCESS;
        } else {
            return new ActionResult(errorMessage);
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, each adding its own label: null
     * fields, empty passwords, empty id, password mismatch, id format, then uniqueness. Passwords
     * that are blank but not empty, such as a single space, pass.
     */
    private boolean isValidInput(String newUserId, String newPassword1,
            String newPassword2, List<User> users) {

        if (newPassword1 == null || newPassword2 == null || newUserId == null) {
            errorMessage.addReplacement("label.null_value_occured");
            return false;
        }
        // password field may not be empty
        if (newPassword1.equals("") || newPassword2.equals("")) {
            errorMessage.addReplacement("label.empty_password");
            return false;
        }
        // userId field may not be empty
        if (newUserId.equals("")) {
            errorMessage.addReplacement("label.empty_user_id");
            return false;
        }
        if (!newPassword1.equals(newPassword2)) {
            errorMessage.addReplacement("label.passwords_did_not_match");
            return false;
        }
        if (!User.isValidUsername(newUserId)) {
            errorMessage.addReplacement("label.error_in_userId_format");
            return false;
        }
        int j = 0;
        // Uniqueness ignores case and includes the user being renamed. Changing bob to Bob is
        // therefore rejected, because bob itself matches.
        for (User user : users) {
            if (user.getUserId().equalsIgnoreCase(newUserId)) {
                j++;
            }
        }
        if (j != 0) {
            errorMessage.addReplacement("label.not_unique_user_id");
            return false;
        }
        errorMessage.addReplacement("label.user_id_changed");
        return true;
    }

    /**
     * Products store their modifier as a user id string, which is compared with the old id using
     * equals. Matching products are collected and saved in a single updateProducts call. Any
     * exception from loading or updating is swallowed and returned as false, which perform turns
     * into label.error_in_products_last_modifier.
     */
    private boolean changeProductLastModifier(String oldUserId, User user,
            HttpSession session) {

        try {
            ProductSession pSession = ManagerFactoryLocator
                    .getManagerFactory().getPersister().getProductSession();
            List products = pSession.loadAllProducts();
            ListIterator listIterator = products.listIterator();
            List<Product> modifiedProducts = new LinkedList<Product>();
            while (listIterator.hasNext()) {
                Product product = (Product) listIterator.next();
                if (product.getModifier() != null
                        && product.getModifier().equals(oldUserId)) {
                    product.setModifier(user.getUserId());
                    modifiedProducts.add(product);
                }
            }
            pSession.updateProducts(modifiedProducts);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
