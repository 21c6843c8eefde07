/*
 * Builds the user administration page: a form token, then one users block per loaded user. Each
 * block holds either the user's id or a new-user entry, a grid of module access checkboxes, and
 * change-id and delete links where they apply. A blank placeholder user is appended when isNew is
 * 1 or the last action produced a message, and that placeholder's row carries the action's error
 * text. Any exception is wrapped in WorkspaceExceptionWrapper.
 */
package jalnotia.workspace.system.view;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import jalnotia.mvc.domain.ActionResult;
import jalnotia.sse.Adminhouse;
import jalnotia.tools.template.Template;
import jalnotia.workspace.Module;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.system.domain.AccessZone;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class UsersSettingsView extends TemplateView {
   /**
    * The number of module blocks that share a line before a line_break block is written.
    */
   static final int MODULES_PER_ROW = 3;

   @Override
   protected void fillTemplate(HttpServletRequest request, Template template) {
      try {
         ActionResult actionResult = getController().getActionResult(request);
         LabelValueSource labels = LabelValueSource.create(request);
         labels.fillTemplate(template);

         HttpSession session = request.getSession();
         String lang = (String) session.getAttribute("sse.admin.lang");
         String admin = (String) session.getAttribute("sse.admin.user");
         String db = (String) session.getAttribute("sse.admin.database");

         String newUser = request.getParameter("isNew");

         Adminhouse adminhouse = new Adminhouse();

         UserManager manager = ManagerFactoryLocator.getManagerFactory().getUserManager();
         List<User> users = manager.loadUsers();

         if ((newUser != null && newUser.equals("1")) || (actionResult != null && actionResult.getMessage() != null)) {
            // The placeholder has an empty user id, which is how the loop below tells it apart
            // from stored users.
            users.add(new User("", null));
         }

         int index = 1;

         Template tokenBlock = template.getBlock("token");
         tokenBlock.setVariable("token", FormToken.getTokenParameterHtml(request));
         tokenBlock.write();

         for (User user : users) {
            Template userBlock = template.getBlock("users");
            UserValueSource userValueSource = new UserValueSource(user);
            if (user.getUserId().equals("")) {

               if (actionResult != null && actionResult.getMessage() != null) {
                  Template errorBlock = userBlock.getBlock("error_message");
                  errorBlock.setVariable("message", labels.getValue(actionResult.getMessage().getKey()));
                  errorBlock.write();
               }

               userBlock.getBlock("new_user").write();
            } else {
               Template userIdBlock = userBlock.getBlock("user_id");
               userValueSource.fillTemplate(userIdBlock);
               userIdBlock.write();
            }

            // Users whose admin check against the session database passes get the disabled block.
            if (user.isWosbeeAdminUser(db)) {
               userBlock.getBlock("disabled").write();
            }

            (new SystemValueSource()).fillTemplate(userBlock);
            userValueSource.fillTemplate(userBlock);

            List modules = Module.getAllModules();
            Iterator m = modules.iterator();

            while (m.hasNext()) {
               // Each pass of the inner loop takes up to three modules. With 7 modules, i runs
               // 0–2, 0–2, then 0, so line_break follows modules 3, 6 and 7, and same_line follows
               // the rest.
               for (int i = 0; i < MODULES_PER_ROW && m.hasNext(); i++) {
                  Template moduleBlock = userBlock.getBlock("module");

                  Module module = (Module) m.next();
                  moduleBlock.setVariable("module_name", adminhouse.getLabel(module.getName(), lang));
                  userValueSource.fillTemplate(moduleBlock);
                  String[] zones = module.getZones();

                  for (String zone : zones) {
                     // The openinterface zone is left out entirely when the build is a restricted
                     // product.
                     if (zone.equals("openinterface")) {
                        if (BuildConstants.isRestrictedProduct()) {
                           continue;
                        }
                     }
                     // The admin zone of the logged-in admin, or of a user passing the database
                     // admin check, goes into the dummy block instead of the zone block. It
                     // therefore skips the access check and checked marker used for other zones.
                     if ((user.getUserId().equals(admin) && zone.equals("admin")) || (user.isWosbeeAdminUser(db) && zone.equals("admin"))) {

                        Template dummyBlock = moduleBlock.getBlock("dummy");
                        userValueSource.fillTemplate(dummyBlock);
                        dummyBlock.setVariable("zone_name", zone);
                        dummyBlock.setVariable("zone_label", adminhouse.getLabel(zone + "_zone", lang));
                        dummyBlock.write();

                        labels.fillTemplate(dummyBlock);
                        continue;
                     }

                     Template zoneBlock = moduleBlock.getBlock("zone");
                     // The zone name is upper-cased to match an AccessZone constant; a name with
                     // no matching constant makes valueOf throw, and the outer catch wraps that.
                     AccessZone aZone = AccessZone.valueOf(zone.toUpperCase());

                     if (user.hasAccess(aZone)) {
                        zoneBlock.getBlock("checked").write();
                     }

                     userValueSource.fillTemplate(zoneBlock);
                     zoneBlock.setVariable("zone_name", zone);
                     zoneBlock.setVariable("zone_label", adminhouse.getLabel(zone + "_zone", lang));
                     zoneBlock.write();

                     labels.fillTemplate(zoneBlock);
                  }

                  if (i == (MODULES_PER_ROW - 1) || !m.hasNext()) {
                     moduleBlock.getBlock("line_break").write();
                  } else {
                     moduleBlock.getBlock("same_line").write();
                  }

                  moduleBlock.write();
               }
            }

            // Users whose getId is null, such as the placeholder row, get no change-id link.
            if (user.getId() != null) {
               Template changeUserIdBlock = userBlock.getBlock("change_user_id");
               userValueSource.fillTemplate(changeUserIdBlock);
               changeUserIdBlock.setVariablesFromSource(labels);
               changeUserIdBlock.write();
            }

            // The logged-in admin's own row never gets a delete link.
            if (!user.getUserId().equals(admin)) {
               Template deleteUserBlock = userBlock.getBlock("delete_user");
               userValueSource.fillTemplate(deleteUserBlock);
               deleteUserBlock.setVariablesFromSource(labels);
               (new SystemValueSource()).fillTemplate(deleteUserBlock);
               deleteUserBlock.write();
            }

            // index counts rows from 1, so end_user is written after every row except the last;
            // with 3 users, rows 1 and 2 get it.
            if (index < users.size()) {
               userBlock.getBlock("end_user").write();
            }
            labels.fillTemplate(userBlock);
            userBlock.write();

            index++;
         }

      } catch (Exception e) {
         throw new WorkspaceExceptionWrapper(e);
      }
   }
}
