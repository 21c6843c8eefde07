/*
 * Rewrites every Password value in the Users table to the string form of an MD5 object built from
 * the current password followed by the user id. One statement reads all rows while a prepared
 * statement updates them one at a time by UserID.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.util.MD5;

/**
 * 1.1 replaces the stored user passwords with their hashed form.
 */
public class PasswordUpgrade1_1 {

    public static final String USERS_TABLE = "Users";

	public PasswordUpgrade1_1 (Connection conn) {
		this.conn = conn;
	}

	private Connection conn;

	/**
	 * Hashes the passwords in the user table with the user id appended.
	 * @throws Exception Upon database problems.
	 */
	public void upgrade() throws Exception {
        Statement queryStmt = null;
        PreparedStatement updateStmt = null;
        ResultSet rs = null;
		try {
            queryStmt = conn.createStatement();
			rs = queryStmt.executeQuery("select UserID, Password from " + USERS_TABLE);
            updateStmt = conn.prepareStatement("update " + USERS_TABLE + " set Password=? where UserID=?");
			while (rs.next()) {
				// The stored value is fed in as it is, so the value after the run depends on the
				// value before it.
				String userID = rs.getString(1);
				String password = rs.getString(2);
				// Example: password "abc" for user "42" is hashed from "abc42".
				MD5 md5 = new MD5(password + userID);
                updateStmt.setString(1, md5.toString());
                updateStmt.setString(2, userID);
				updateStmt.execute();
			}
		} finally {
            if (rs != null) {
                rs.close();
            }
			if (queryStmt != null) {
				queryStmt.close();
            }
            if (updateStmt != null) {
                updateStmt.close();
            }
        }
	}
}
