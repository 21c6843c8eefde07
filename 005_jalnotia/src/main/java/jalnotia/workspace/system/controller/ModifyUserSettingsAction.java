/*
 * Applies one submitted form to every user. It may first create a user from the unsuffixed id_
 * parameter. Then, for each loaded user, it reads the id, password, name, e-mail, GSM and
 * access-zone fields suffixed with that user's id. A validation failure returns a message result
 * at once, and any exception is wrapped in WorkspaceExceptionWrapper.
 */
package jalnotia.workspace.system.controller;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jalnotia.mvc.domain.Action;
import jalnotia.mvc.domain.ActionResult;
import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.Message;
import jalnotia.util.Utils;
import jalnotia.workspace.Module;
import jalnotia.workspace.system.domain.AccessZone;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

/**
 * Action for updating settings values to user, ex. username, e-mail, etc.
 * A new user can also be created.
 */
public class ModifyUserSettingsAction extends Action {

    @Override
    public ActionResult perform(Form form, HttpServletRequest request) {
        // Without this check, a request with no parameters would fall through to the loop below
        // and clear every user's rights.
        if (request.getParameterMap().size() == 0) {
            return ActionResult.FAILURE;
        }
        try {
            HttpSession session = request.getSession();
            UserManager manager = ManagerFactoryLocator.getManagerFactory()
                    .getUserManager();

            String newUser = request.getParameter("id_");

            if (newUser != null) {
                // The id is escaped with Utils.htmlentities before validation, so both the checks
                // and the stored id use the escaped form.
                newUser = Utils.htmlentities(newUser);

                if (!User.isValidUsername(newUser)) {
                    return new ActionResult(new Message(
                            "label.error_in_userId_format"));
                } else if (newUser.equals("")
                        || manager.loadByUserId(newUser) != null) {
                    // An empty or already taken id returns its own message, and the user is
                    // created only when neither holds.
                    if (manager.loadByUserId(newUser) != null) {
                        return new ActionResult(new Message(
                                "label.not_unique_user_id"));
                    } else if (newUser.equals("")) {
                        return new ActionResult(new Message(
                                "label.empty_user_id"));
                    }
                } else {
                    // The new user starts with an empty password; a password can come from the
                    // unsuffixed password_ field in the loop below.
                    User user = new User(newUser, "");
                    manager.save(user);
                }
            }

            List<User> users = manager.loadUsers();
            for (User user : users) {
                // a newly created user's fields are posted without the user id suffix
                String reqId = newUser != null
                        && user.getUserId().equals(newUser) ? "" : user
                        .getUserId();

                String newId = request.getParameter("id_" + reqId);
                if (newId != null) {
                    // Renames go through the same format and uniqueness checks. A failure returns
                    // at once, leaving earlier users in the loop, and any newly created user,
                    // already changed.
                    if (!newId.equals(user.getUserId())) {
                        if (!User.isValidUsername(newId)) {
                            return new ActionResult(new Message(
                                    "label.error_in_userId_format"));
                        } else if (manager.loadByUserId(newId) != null) {
                            return new ActionResult(new Message(
                                    "label.not_unique_user_id"));
                        }
                        if (user.getUserId().equals(
                                session.getAttribute("sse.admin.user"))) {
                            session.setAttribute("sse.admin.user", newId);
                        }
                        user.setUserIdAndPassword(newId, null);
                    }
                }
                String newPassword = request.getParameter("password_" + reqId);
                // A blank password field leaves the current password unchanged.
                if (newPassword != null && !newPassword.trim().equals("")) {
                    user.setPassword(newPassword);
                }
                // Name, e-mail and GSM are escaped with Utils.htmlentities and set only when they
                // differ from the stored value.
                String newName = Utils.htmlentities(request.getParameter("name_"
                        + reqId));
                if (newName != null) {
                    if (!newName.equals(user.getName())) {
                        user.setName(newName);
                    }
                }
                String newEMail = Utils.htmlentities(request.getParameter("email_"
                        + reqId));
                if (newEMail != null) {
                    if (!newEMail.equals(user.getEmail())) {
                        user.setEmail(newEMail);
                    }
                }

                String newGSM = Utils.htmlentities(request.getParameter("gsm_"
                        + reqId));
                if (newGSM != null) {
                    if (!newGSM.equals(user.getGsm())) {
                        user.setGsm(newGSM);
                    }
                }

                // Rights are rebuilt from scratch. For each zone of every module, the parameter
                // zone_<zone>_<reqId> grants AccessZone.valueOf of the upper-cased zone name; for
                // example, zone z for user bob is read from zone_z_bob.
                Set<AccessZone> rights = new HashSet<AccessZone>();
                List modules = Module.getAllModules();
                Iterator moduleIterator = modules.iterator();
                while (moduleIterator.hasNext()) {
                    final Module module = (Module) moduleIterator.next();

                    final String[] zones = module.getZones();
                    for (int j = 0; j < zones.length; j++) {
                        if (request.getParameter("zone_" + zones[j] + "_"
                                + reqId) != null) {
                            // A zone name with no matching AccessZone constant throws
                            // IllegalArgumentException, which the outer catch wraps.
                            final AccessZone aZone = AccessZone.valueOf(zones[j]
                                    .toUpperCase());
                            rights.add(aZone);
                        }

                    }
                }
                // Every loaded user's rights are replaced, so a user whose zone fields were not
                // posted ends up with no rights.
                user.clearRights();
                user.grantRights(rights);

            }

        } catch (Exception e) {
            throw new WorkspaceExceptionWrapper(e);
        }

        return ActionResult.SUCCESS;
    }
}
