/*
 * Answers user.* template variables for one user. Text fields are HTML-escaped and null passes
 * through; names outside the prefix or not matched exactly give null.
 */
package jalnotia.workspace.system.view;

import jalnotia.util.Utils;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.view.util.TemplateFiller;

public class UserValueSource extends TemplateFiller {
   private User user;

   private static final String PREFIX = "user.";

   private void setUser(User user) {
      this.user = user;
   }

   private User getUser() {
      return this.user;
   }

   public UserValueSource(User user) {
      this.setUser(user);
   }

   public String getValue(String variable) throws Exception {
      if (!variable.startsWith(PREFIX)) {
         return null;
      }
      if (variable.equals("user.id")) {
         return escape(this.getUser().getUserId());
      }
      // user.userId yields the numeric id unescaped, while user.id yields the escaped user-id
      // string; this branch needs getId to be non-null, unlike the escaped fields.
      if (variable.equals("user.userId")) {
         return this.getUser().getId().toString();
      }
      if (variable.equals("user.name")) {
         return escape(this.getUser().getName());
      }
      if (variable.equals("user.email")) {
         return escape(this.getUser().getEmail());
      }
      if (variable.equals("user.gsm")) {
         return escape(this.getUser().getGsm());
      }
      return null;
   }

   private static String escape(String value) {
      return value == null ? null : Utils.htmlentities(value);
   }

}
