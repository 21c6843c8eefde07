/*
 * Appends a language parameter to the Parameters string of the Payment row whose ID is
 * 'luottokunta'. The constructor keeps a caller-owned connection, and upgrade reads the current
 * Parameters, then writes back the extended string through a prepared update, once per row read.
 * Statements and the result set are closed in finally, even when a query fails. The connection is
 * left open.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Luottokunta 1.1 upgrade.
 */
public class LuottokuntaUpgrade1_1 {
	
    /** Name of the table for payment modules */
    public static final String PAYMENT_TABLE			= "Payment";

    /**
     * Supplied by the caller and never closed here, so the caller decides commit and close.
     */
    private Connection conn;

    public LuottokuntaUpgrade1_1(Connection theConnection) {
        this.conn = theConnection;
    }

    public void upgrade() throws Exception {
        Statement selectStatement = null;
        PreparedStatement updateStatement = null;
        ResultSet rs = null;
        try {
            selectStatement = conn.createStatement();
            rs = selectStatement.executeQuery("select Parameters from Payment where ID='luottokunta'");

            /* Append the language parameter to the luottokunta payment module */
            updateStatement = conn.prepareStatement("update Payment set Parameters= ? "
                    + "where ID='luottokunta'");
            // With no matching row the loop body never runs and nothing is updated. Each
            // executeUpdate writes to every row with this ID, so with several such rows the last
            // value read decides the stored result.
            while (rs.next()) {
                String value = rs.getString(1);
                // For example "a=1" becomes "a=1&language=FI". A NULL value gives
                // "language=FI".
                updateStatement.setString(1, value == null ? "language=FI" : value + "&language=FI");
                updateStatement.executeUpdate();
            }
        } finally {
            // Closed in the reverse order of use, and each is checked because an earlier step may
            // have failed before it was assigned.
            if (rs != null) rs.close();
            if (selectStatement != null) selectStatement.close();
            if (updateStatement != null) updateStatement.close();
        }

    }
}
