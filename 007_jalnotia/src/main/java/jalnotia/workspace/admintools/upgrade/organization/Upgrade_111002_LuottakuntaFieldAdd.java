/*
 * Adds one empty-valued parameter to an existing payment method. The method's id is looked up by
 * its paymentId and built into an INSERT into PaymentParameters, so the Payment row must already
 * exist when this runs.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class Upgrade_111002_LuottakuntaFieldAdd extends DatabaseUpgrade {
    
    private static final long VERSION = 111002L;
    
    public void execute(Connection con) throws Exception {
        upgradePaymentParameters(con);
    }

    private void upgradePaymentParameters(Connection con) throws Exception {

        Statement stmt = con.createStatement();
        PreparedStatement insert = null;
        ResultSet rs = null;

        try {

            rs = stmt.executeQuery("select id from Payment where paymentId='luottokunta'");
            rs.next();

            // The id is inlined into the SQL text and only the parameter name is bound; Value is
            // always an empty string.
            insert = con.prepareStatement(
                    "INSERT INTO PaymentParameters(" +
                    "paymentId,Name,Value) VALUES (" + rs.getString("id") + ", ?, '')");
            insert.setString(1, "xmlpassword");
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
    
    public String upgradeInstructions(Connection con) throws Exception {
        // Fixed description of the step.
        return "Adding Luottokunta field";
    }
    
    public long upgradesToVersion() {
        return VERSION;
    }
}
