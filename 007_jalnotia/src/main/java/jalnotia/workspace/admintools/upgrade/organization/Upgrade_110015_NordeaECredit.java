/*
 * Registers a new payment method and its parameters. execute must run upgradePayment before
 * upgradePaymentParameters, because the second step finds the new Payment row by the paymentId the
 * first one inserted and attaches four empty parameters to its generated id. The payment is
 * inserted with Active 0, zero cost and position -1.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class Upgrade_110015_NordeaECredit extends DatabaseUpgrade {

    private static final long VERSION = 110015L;
    
    public void execute(Connection con) throws Exception {
        upgradePayment(con);
        upgradePaymentParameters(con);
    }

    private void upgradePayment(Connection con) throws Exception {

        // Scrollable, so that last() can jump to the final VatCategory row.
        Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        PreparedStatement insert = null;
        ResultSet rs = null;

        try {

            rs = stmt.executeQuery("select id FROM VatCategory");
            // The id of the last row returned becomes the payment's VAT category; the table must
            // have at least one row so that getString has a current row to read.
            rs.last();

            // Only the name fields and the VAT category are parameters; cost, active flag,
            // position, code and the internal and external flags are fixed in the SQL.
            insert = con.prepareStatement(
                    "INSERT INTO Payment(paymentId,Name,Description,ClassName,Cost,Active,Position,PaymentCode,Internal,External,vatCategoryId) " +
                    "VALUES (?, ?, ?, ?, 0, 0, -1, '', '0', '0', ?)");
            insert.setString(1, "ecredit");
            insert.setString(2, "Nordea eCredit");
            insert.setString(3, "Nordea ECredit Payment");
            insert.setString(4, "NordeaECreditPayment");
            insert.setString(5, rs.getString("id"));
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

    private void upgradePaymentParameters(Connection con) throws Exception {

        Statement stmt = con.createStatement();
        PreparedStatement insert = null;
        ResultSet rs = null;

        try {

            rs = stmt.executeQuery("select id from Payment where paymentId='ecredit'");
            rs.next();

            insert = con.prepareStatement(
                    "INSERT INTO PaymentParameters(" +
                    "paymentId,Name,Value) VALUES (" + rs.getString("id") + ", ?, '')");
            // Each execute adds one row with an empty Value, four rows in all.
            insert.setString(1, "sellerId");
            insert.execute();
            insert.setString(1, "version");
            insert.execute();
            insert.setString(1, "mac");
            insert.execute();
            insert.setString(1, "test_mode");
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
        return "Installing Nordea's eCredit payment";
    }
    
    public long upgradesToVersion() {
        return VERSION;
    }
    
}
