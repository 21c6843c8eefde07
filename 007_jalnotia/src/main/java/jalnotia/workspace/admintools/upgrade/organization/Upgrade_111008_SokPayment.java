/*
 * Adds a payment method row with paymentId 'sok' and its five PaymentParameters rows, but only
 * when no such payment row exists yet, so running it a second time changes nothing. execute calls
 * upgradePayment, which counts the existing rows, takes a VAT category id from the VatCategory
 * query and inserts the Payment row. It then calls upgradePaymentParameters, which reads the new
 * row's id back on the same connection and adds the parameter rows under that id.
 * upgradesToVersion reports 111008 and upgradeInstructions returns a fixed text.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class Upgrade_111008_SokPayment extends DatabaseUpgrade {
   private final static long VERSION = 111008;

   public void execute(Connection con) throws Exception {
      upgradePayment(con);
   }

   private void upgradePayment(Connection con) throws Exception {
      // The result set must be scrollable so that rs.last() can jump to the final VatCategory row;
      // a forward-only result set would not allow that move.
      Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

      ResultSet rs = null;
      PreparedStatement insert = null;
      try {
         rs = stmt.executeQuery("select count(id) as cnt from Payment where paymentId='sok'");
         rs.next();
         // The parameters are added only inside this branch, so they are inserted once, together
         // with the payment row.
         if (rs.getInt("cnt") == 0) {
            // Executing again on the same Statement closes the count result set under JDBC rules,
            // so only this second result set is left for the finally block.
            rs = stmt.executeQuery("select id FROM VatCategory");
            // The payment gets the last VAT category
            rs.last();

            // Cost 0, Active 0, Position -1, an empty PaymentCode and '1' for both Internal and
            // External are fixed in the SQL, so the new payment starts out inactive.
            insert = con.prepareStatement("INSERT INTO Payment(paymentId,Name,Description,ClassName,Cost,Active,Position,PaymentCode,Internal,External,vatCategoryId) VALUES (?, ?, ?, ?, 0, 0, -1, '', '1', '1', ?)");
            insert.setString(1, "sok");
            insert.setString(2, "S-Pankki");
            insert.setString(3, "SOKPayment");
            insert.setString(4, "SOKPayment");
            // If VatCategory is empty, rs.last() leaves no current row, so getString throws
            // SQLException and nothing is inserted.
            insert.setString(5, rs.getString("id"));
            insert.execute();

            // This runs on the same connection right after the insert, so its select sees the new
            // row even before a commit.
            upgradePaymentParameters(con);
         }
      } finally {
         if (rs != null) {
            rs.close();
         }
         if (stmt != null) {
            stmt.close();
         }
         if (insert != null) {
            insert.close();
         }
      }
   }

   private void upgradePaymentParameters(Connection con) throws Exception {
      Statement stmt = con.createStatement();
      PreparedStatement insert = null;

      ResultSet rs = null;
      try {
         rs = stmt.executeQuery("select id from Payment where paymentId='sok'");
         rs.next();
         // The looked-up id is written into the SQL text, while name and value are bound. The
         // single statement is reused for every row, and both parameters are rebound before each
         // execute.
         insert = con.prepareStatement("INSERT INTO PaymentParameters(paymentId,Name,Value) VALUES (" + rs.getString("id") + ", ?, ?)");
         insert.setString(1, "rcvId");
         insert.setString(2, "MERCHANT_ID_PLACEHOLDER");
         insert.execute();
         insert.setString(1, "rcvAccount");
         insert.setString(2, "ACCOUNT_PLACEHOLDER");
         insert.execute();
         insert.setString(1, "rcvCheckKey");
         insert.setString(2, "CHECK_KEY_PLACEHOLDER");
         insert.execute();
         insert.setString(1, "rcvName");
         insert.setString(2, "demo");
         insert.execute();
         insert.setString(1, "rcvLanguage");
         insert.setString(2, "1");
         insert.execute();
      } finally {
         if (rs != null) {
            rs.close();
         }
         if (stmt != null) {
            stmt.close();
         }
         if (insert != null) {
            insert.close();
         }
      }
   }

   public long upgradesToVersion() {
      return VERSION;
   }

   public String upgradeInstructions(Connection con) throws Exception {
      return "Installing S-Pankki payment";
   }

}
