/*
 * Removes four named parameters from an existing payment method. The payment's id is looked up by
 * its paymentId and written into a DELETE whose Name is bound once per parameter. The Payment row
 * must exist, since its id is read straight after next(). A name with no matching row deletes
 * nothing, so a repeated run leaves the table as it is.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class Upgrade_110101_Handelsbanken_database_change extends DatabaseUpgrade {

    private static final long VERSION = 110101L;
    
    public void execute(Connection con) throws Exception {
        upgradePaymentParameters(con);
    }

    private void upgradePaymentParameters(Connection con) throws Exception {

        Statement stmt = con.createStatement();
        PreparedStatement remove = null;
        ResultSet rs = null;

        try {

            rs = stmt.executeQuery("select id from Payment where paymentId='handelsbanken'");
            rs.next();

            // Only Name is a parameter, so the same statement is reused for each of the four
            // deletes.
            remove = con.prepareStatement(
                    "DELETE FROM PaymentParameters " + 
                    "WHERE paymentId=" + rs.getString("id") + " AND " + 
                    "Name=?");
            
            remove.setString(1, "KEY");
            remove.executeUpdate();
            
            remove.setString(1, "LAN");
            remove.executeUpdate();
            
            remove.setString(1, "NAM");
            remove.executeUpdate();
            
            remove.setString(1, "SEN");
            remove.executeUpdate();

        } finally {

            if (rs != null) {
                rs.close();
            }


            if (stmt != null) {
                stmt.close();
            }
            
            if (remove != null) {
                remove.close();
            }
            
        }

    }
    
    public String upgradeInstructions(Connection con) throws Exception {
        // Fixed description of the step.
        return "Removing obsolete variable from Handelsbanken payment";
    }
    
    public long upgradesToVersion() {
        return VERSION;
    }
    
}
