/*
 * Renders the form for changing one user's id. The user is chosen from the id_ request parameter,
 * a newuser request attribute can override it, and without an id the first loaded user is used.
 * The template is then filled with labels, the user's fields, a disabled flag and any error text
 * from the controller's last action result.
 */
package jalnotia.workspace.system.view;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.mvc.domain.ActionResult;
import jalnotia.tools.template.Template;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ChangeUserIdView extends TemplateView {
   private static final Logger logger = Logger.getLogger(ChangeUserIdView.class);

   public ChangeUserIdView() {
      super();
   }

   protected void fillTemplate(HttpServletRequest request, Template template) {
      HttpSession session = request.getSession();
      String db = (String) session.getAttribute("sse.admin.database");

      Long userId = null;

      // An absent or blank id_ leaves userId null, which later selects the first loaded user
      // instead of a lookup by id.
      if (request.getParameter("id_") != null && !request.getParameter("id_").trim().equals("")) {
         try {
            userId = Long.parseLong(request.getParameter("id_"));

            // This is checked only after id_ has parsed. A non-blank newuser attribute replaces
            // the parsed id, so the attribute wins over the request parameter, and it must hold a
            // Long for the cast to succeed.
            if (request.getAttribute("newuser") != null && !request.getAttribute("newuser").toString().trim().equals("")){
               userId = (Long)request.getAttribute("newuser");
            }
         } catch (NumberFormatException e) {
            String msg = "User id is not long";
            logger.error(msg);
            // Logged and rethrown with a fixed message, so the exception does not carry the
            // unparsable value itself.
            throw new NumberFormatException(msg);
         }
      }
      UserManager manager = ManagerFactoryLocator.getManagerFactory().getUserManager();
      User user = null;
      if (userId == null) {
         List<User> users = manager.loadUsers();
         user = users.get(0);
      } else {
         user = manager.getUser(userId);
         // An id with no stored user is an error here rather than a fallback to the first user.
         if (user == null) {
            String msg = "No user with id " + userId;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
         }
      }

      LabelValueSource labels = LabelValueSource.create(request);
      labels.fillTemplate(template);

      new UserValueSource(user).fillTemplate(template);

      // disabled is always set, either to "disabled" or to an empty string, so the template can
      // emit it unconditionally; it is "disabled" only when the user's admin check against the
      // session database passes.
      if (user.isWosbeeAdminUser(db)) {
         template.setVariable("disabled", "disabled");
      } else {
         template.setVariable("disabled", "");
      }

      LabelValueSource labelValueSource = LabelValueSource.create(request);        
      ActionResult actionResult = getController().getActionResult(request);
      if (actionResult != null && actionResult.getMessage() != null) {
         // Each replacement value is treated as a label key, and the translated texts are joined
         // with a trailing space each; for example, keys resolving to A and B give "A B ".
         List<String> errorMessages = actionResult.getMessage().getReplacementValues();
         String errorMessage = "";

         Iterator<String> iterator = errorMessages.iterator();
         while (iterator.hasNext()){
            String error = iterator.next();
            errorMessage += labelValueSource.getValue(error) + " ";
         }

         template.setVariable("message", errorMessage);
      }
   }
}
