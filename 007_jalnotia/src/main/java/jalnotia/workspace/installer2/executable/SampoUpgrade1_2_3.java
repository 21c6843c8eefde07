/*
 * Appends the lng=1 parameter to the Parameters string of every Payment row whose ID is sampo,
 * using one read statement and one prepared update reused for each row.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class SampoUpgrade1_2_3 {

    public static final String PAYMENT_TABLE = "Payment";

    private Connection conn;

    public SampoUpgrade1_2_3(Connection conn) {
        this.conn = conn;
    }

	public void upgrade() throws Exception {

		Statement queryStmt = null;
		PreparedStatement updateStmt = null;
		ResultSet rs = null;
		try {
			queryStmt = conn.createStatement();
			rs = queryStmt.executeQuery("select Parameters from "
			        +PAYMENT_TABLE+" where ID='sampo'");
			updateStmt = conn.prepareStatement("update "+PAYMENT_TABLE+" set Parameters= ? "
			        +"where ID='sampo'");
			while (rs.next()) {
				String parameters = rs.getString(1);
				// A null value becomes just lng=1; otherwise it is joined with an ampersand, so
				// a=b becomes a=b&lng=1.
				updateStmt.setString(1, parameters == null ? "lng=1" : parameters+"&lng=1");
				updateStmt.executeUpdate();
			}
		} finally {
			if (rs != null)
				rs.close();
			if (queryStmt != null)
				queryStmt.close();
			if (updateStmt != null)
				updateStmt.close();
		}
	}
}
