/*
 * Adds a CHECK_TRANSACTION parameter with value '123456' to the payment whose paymentId is
 * 'sampo'. First it looks up that payment's id, then it counts any existing parameter of that
 * name, and it inserts only when the count is zero. The same id is bound in the count query and
 * written into the insert text. upgradesToVersion reports 111009.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class Upgrade_111009_Fin_Sampoo_check_transaction_field_add extends DatabaseUpgrade {
   private final static long VERSION = 111009;

   public void execute(Connection con) throws Exception {
      upgradePaymentParameters(con);
   }

   private void upgradePaymentParameters(Connection con) throws Exception {
      Statement stmt = con.createStatement();
      PreparedStatement count = null;
      PreparedStatement insert = null;
      ResultSet rs = null;

      try {
         // upgradoidaan vain jos parametria ei ole tietokannassa
         // Assumes a 'sampo' payment row exists. Closing stmt in finally closes the id result.
         rs = stmt.executeQuery("select id from Payment where paymentId='sampo'");
         rs.next();
         // This id is bound as a string in the count query and concatenated into the insert SQL,
         // so both statements target the same payment row.
         String sampoId = rs.getString("id");
         count = con.prepareStatement("select count(Value) as cnt from PaymentParameters where paymentId=? and Name='CHECK_TRANSACTION'");
         count.setString(1, sampoId);
         rs = count.executeQuery();
         rs.next();
         // count(Value) skips NULL values, so an existing CHECK_TRANSACTION row whose Value is
         // NULL counts as zero, and a second row is then inserted.
         if (rs.getInt("cnt") == 0) {
            insert = con.prepareStatement("INSERT INTO PaymentParameters(paymentId,Name,Value) VALUES (" + sampoId + ", ?, '123456')");
            insert.setString(1, "CHECK_TRANSACTION");
            insert.execute();
         }

      } finally {
         if (rs != null) {
            rs.close();
         }
         if (stmt != null) {
            stmt.close();
         }
         if (count != null) {
            count.close();
         }
         if (insert != null) {
            insert.close();
         }
      }
   }

   public String upgradeInstructions(Connection con) throws Exception {
      return "Adding Sampoo field";
   }

   public long upgradesToVersion() {
      return VERSION;
   }

}
