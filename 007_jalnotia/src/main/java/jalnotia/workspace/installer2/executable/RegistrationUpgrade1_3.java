/*
 * Copies each Elements row with PageID 7 and TypeID 13 into two new rows. The first goes to page
 * 11 with type 19 and reuses the row's Html, Style, Structure, Pictures and Theme. The second goes
 * to page 12 with type 20, reusing Html, Style, Structure and Theme with fixed text, empty
 * Pictures and CustomerData 0. Both inserts are prepared once before the loop and re-bound for
 * each source row; the caller owns the connection.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class RegistrationUpgrade1_3 {

	public static final String ELEMENTS_TABLE = "Elements";

	private Connection conn;

	public RegistrationUpgrade1_3(Connection conn) {
		this.conn = conn;
	}

	public void upgrade() throws Exception {

		Statement queryStmt = null;
		PreparedStatement formPageStmt = null;
		PreparedStatement thanksPageStmt = null;
		ResultSet rs = null;
		try {
			queryStmt = conn.createStatement();
			rs = queryStmt.executeQuery("select * from Elements where PageID=7 and TypeID=13");

			// add permanent user data form page
			formPageStmt = conn.prepareStatement("insert into " + ELEMENTS_TABLE +
			" (PageID, TypeID, Position, Html, Style, Structure, Text, Pictures, " +
			"Theme) values (11, '19', 0, ?, ?, ?, '', ?, ?)");
			// add thank you page
			thanksPageStmt = conn.prepareStatement("insert into " + ELEMENTS_TABLE + " " +
				"(PageID, TypeID, Position, Html, Style, Structure, Text, Pictures, " +
			"Theme, CustomerData) values (12, '20', 0, ?, ?, ?, " +
					"'Registration succesful!', '', ?, 0)");
			// One form row and one thanks row are inserted per source row, so two matching rows
			// give four inserts and no match inserts nothing.
			while (rs.next()) {
				String Html = rs.getString("Html");
				String Style = rs.getString("Style");
				String Structure = rs.getString("Structure");
				String Pictures = rs.getString("Pictures");
				int theme = rs.getInt("Theme");
				formPageStmt.setString(1, Html);
				formPageStmt.setString(2, Style);
				formPageStmt.setString(3, Structure);
				formPageStmt.setString(4, Pictures);
				formPageStmt.setInt(5, theme);
				formPageStmt.executeUpdate();
				thanksPageStmt.setString(1, Html);
				thanksPageStmt.setString(2, Style);
				thanksPageStmt.setString(3, Structure);
				thanksPageStmt.setInt(4, theme);
				thanksPageStmt.executeUpdate();
			}
		} finally {
			// Each resource is closed only if it was created, so a failure partway through still
			// releases the ones opened before it.
			if (rs != null)
				rs.close();
			if (queryStmt != null)
				queryStmt.close();
			if (formPageStmt != null)
				formPageStmt.close();
			if (thanksPageStmt != null)
				thanksPageStmt.close();
		}
	}
}
