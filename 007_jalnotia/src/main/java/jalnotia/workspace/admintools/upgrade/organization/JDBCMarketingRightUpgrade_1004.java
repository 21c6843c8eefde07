/*
 * Organization upgrade to version 1004 that gives the marketing zone to every user holding the
 * 'admin' zone in the Access table, handling one user at a time inside a single loop over the
 * query result.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 * Grants the {@value #MARKETING_ZONE} access right to all administrator accounts.
 * 
 */
public class JDBCMarketingRightUpgrade_1004 extends DatabaseUpgrade {
	
	private static final String MARKETING_ZONE = "marketing";
	
	private static long MY_VERSION = 1004;

	/**
	 * {@inheritDoc}
	 */
	public long upgradesToVersion() {
		return MY_VERSION;
	}

	/**
	 * {@inheritDoc}
	 */
	public String upgradeInstructions(Connection con) throws Exception {
		return "All the users who have access to the System module will be granted access to the new "
		 	+" marketing module.";
	}

	/**
	 * {@inheritDoc}
	 */
	public void execute(Connection con) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement deleteRightStmt = null;
		PreparedStatement insertRightStmt = null;
		
		try {

			// Both statements are prepared once and rebound for every user.
			deleteRightStmt = con.prepareStatement("delete from Access where User=? and Zone=?");
			insertRightStmt = con.prepareStatement("insert into Access (User, Zone) values (?, ?)");
			
			stmt = con.createStatement();
			// For each admin row the user's marketing row is deleted before inserting, so a rerun
			// or a user listed twice ends with exactly one marketing row.
			rs = stmt.executeQuery("select User from Access where Zone='admin'");
			while (rs.next()) {
				String userId = rs.getString(1);
				deleteRightStmt.setString(1, userId);
				deleteRightStmt.setString(2, MARKETING_ZONE);
				deleteRightStmt.executeUpdate();
				
				insertRightStmt.setString(1, userId);
				insertRightStmt.setString(2, MARKETING_ZONE);
				insertRightStmt.executeUpdate();
			}
			
		} finally {
			// Each close has its own try so a failing close does not skip the ones after it.
			try {
				if( rs != null ) rs.close();
			} catch( Exception dontCare ) {}
			try {
				if( stmt != null ) stmt.close();
			} catch( Exception dontCare ) {}
			try {
				if( deleteRightStmt != null ) deleteRightStmt.close();
			} catch( Exception dontCare ) {}
			try {
				if( insertRightStmt != null )insertRightStmt.close();
			} catch( Exception dontCare ) {}
		}
	}

	
}
