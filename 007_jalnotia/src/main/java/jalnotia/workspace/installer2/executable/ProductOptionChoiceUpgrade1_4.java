/*
 * Replaces zero amount values with NULL. In Product this always happens; in ProductOptionChoice it
 * happens only when the Options flag queried first is absent or not exactly "y".
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ProductOptionChoiceUpgrade1_4 {

	public ProductOptionChoiceUpgrade1_4 (Connection conn) {
		this.conn = conn;
	}

	private Connection conn;

	public void upgrade() throws SQLException {
	    Statement stmt = null;
	    try {
			boolean eLogiInUse = false;
	        stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT Value FROM Options WHERE Name='elogi_in_use'");
			if (rs.next()) {
				String eLogiInUseAnswer = rs.getString("Value");
				// The null check makes a NULL Value count as the flag not being set, so
				// option-choice amounts are cleared.
				eLogiInUse = eLogiInUseAnswer != null && eLogiInUseAnswer.equals("y");
		   }

		   if (!eLogiInUse) {
			    stmt.executeUpdate("UPDATE ProductOptionChoice SET optionAmount=NULL WHERE optionAmount=0");
		   }
		   stmt.executeUpdate("UPDATE Product SET amount=NULL WHERE amount=0");

	    } finally {
	        if (stmt != null) {
	        	stmt.close();
	        }
	    }
	}
}
