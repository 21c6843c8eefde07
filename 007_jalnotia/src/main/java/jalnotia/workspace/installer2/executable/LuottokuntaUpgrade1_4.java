/*
 * Appends a verified by visa flag set to 0 to the Parameters string of the Payment row whose ID is
 * 'luottokunta'. A caller-owned connection is kept by the constructor. upgrade selects the current
 * value and rewrites it with one prepared update per row read. Both statements and the result set
 * are closed in finally whatever happens. The connection stays open.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Luottokunta 1.4 upgrade.
 */
public class LuottokuntaUpgrade1_4 {
	
    /** Name of the table for payment modules */
    public static final String PAYMENT_TABLE			= "Payment";

    /**
     * Owned by the caller, who must commit and close it after upgrade returns.
     */
    private Connection conn;

    public LuottokuntaUpgrade1_4(Connection theConnection) {
        this.conn = theConnection;
    }

    public void upgrade() throws Exception {
        Statement selectStatement = null;
        PreparedStatement updateStatement = null;
        ResultSet rs = null;
        try {
            selectStatement = conn.createStatement();
            rs = selectStatement.executeQuery("select Parameters from Payment where ID='luottokunta'");

            /* Append the verified by visa parameter to the luottokunta payment module */
            updateStatement = conn.prepareStatement("update Payment set Parameters= ? "
                    + "where ID='luottokunta'");
            // No matching row means no update at all. Each executeUpdate hits every row with this
            // ID, so when there are duplicates the last one read wins.
            while (rs.next()) {
                String value = rs.getString(1);
                // For example "a=1" becomes "a=1&use_verified_by_visa=0". A NULL value gives
                // "use_verified_by_visa=0".
                updateStatement.setString(1, value == null ? "use_verified_by_visa=0" : value + "&use_verified_by_visa=0");
                updateStatement.executeUpdate();
            }
        } finally {
            // Each resource is null-checked because a failure in the try block can leave later
            // ones unassigned.
            if (rs != null) rs.close();
            if (selectStatement != null) selectStatement.close();
            if (updateStatement != null) updateStatement.close();
        }

    }
}
