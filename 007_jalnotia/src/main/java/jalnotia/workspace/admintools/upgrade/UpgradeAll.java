/*
 * Upgrades every organization database recorded for the current product edition. main validates
 * optional SQL file arguments, lists the databases from the operator database, then for each one
 * dumps those files into it and calls DatabaseHandle.upgradeDatabase. A failure on one database is
 * printed and the loop moves on to the next.
 */
package jalnotia.workspace.admintools.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import jalnotia.util.SQLDumpFileReader;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.database.DatabaseHandle;

/**
 * Runs upgrades on all instances of the current 'product edition'.
 * 
 */
public class UpgradeAll {

	public static void main(String[] args) {

		System.out.println();
		System.out.println("Upgrading all '" + BuildConstants.getProductEdition() + "' installations to version "
				+ BuildConstants.getProductVersion() + 
				" (build number " + BuildConstants.getProductBuildNumber() + ")");
		System.out.println();

		File[] hackSqlFiles = null;
		/* SQL files given as args are dumped into each database before it is upgraded */
		if (args.length > 0) {
			// Every file is checked before any database is touched; one missing or unreadable path
			// ends the run with status 0.
			hackSqlFiles = new File[args.length];
			for (int i = 0; i < args.length; i++) {
				hackSqlFiles[i] = new File(args[i]);
				if (!hackSqlFiles[i].exists()) {
					System.out.println("File '" + args[i] + "' does not exist!");
					System.exit(0);
				}
				if (!hackSqlFiles[i].canRead()) {
					System.out.println("Cannot read from file'" + args[i] + "'!");
					System.exit(0);
				}				
			}
		}

		try {

			List<String> databases = getDatabases();
			DatabaseHandle db = DatabaseAccess.getDatabaseHandle();
			
			System.out.println( "Found " + databases.size() + " '" + BuildConstants.getProductEdition() + "' installations." );

			for (String database : databases) {
				System.out.println("-------------------------------------------------------");
				System.out.println("Upgrading database '" + database + "'...");

				// The try is per database, so one failing upgrade does not stop the remaining
				// databases.
				try {
					
					if (hackSqlFiles != null) {
						// If any file fails, the exception also skips upgradeDatabase for this
						// database.
						runHackFiles(hackSqlFiles, database);
					}
					
					db.upgradeDatabase(database);
				} catch (Exception e) {
					System.out.println("Exception while trying to upgrade database '" + database + "'!");
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Reached when listing the databases or getting the handle fails; then no database is
			// upgraded.
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens one connection to the named database and runs the files in argument order through
	 * SQLDumpFileReader, closing each reader after its file and the connection at the end, even on
	 * failure.
	 */
	private static void runHackFiles(File[] hackSqlFiles, String database) throws Exception {
		Connection conn = DatabaseAccess.getConnection(database);
		
		try {
			for (File hackFile : hackSqlFiles) {
				System.out.println("Dumping file '" + hackFile.getAbsolutePath() + "' to database '" + database + "'");

				Reader reader = new InputStreamReader(new FileInputStream(hackFile), "UTF-8");
				
				try {
					SQLDumpFileReader dumpReader = new SQLDumpFileReader(reader, "UTF-8");
					SQLDumpFileReader.dumpToDatabase(dumpReader, conn);
				} finally {
					reader.close();
				}
			}
		} finally {
			if (conn != null)
				conn.close();
		}			
	}
		
	/**
	 * Returns the Login column of each Organizations row whose product equals the edition; these
	 * logins are used as database names. Close failures in the finally block are ignored so they
	 * cannot hide the result or the original exception.
	 */
	private static List<String> getDatabases() throws Exception {

		Connection operatorConn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			List<String> databases = new LinkedList<String>();
			operatorConn = DatabaseAccess.getConnection("WorkspaceOperator");
			pStmt = operatorConn.prepareStatement("select Login from Organizations where product=?");
			pStmt.setString(1, BuildConstants.getProductEdition());
			rs = pStmt.executeQuery();

			while (rs.next()) {
				databases.add(rs.getString(1));
			}
			return databases;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignored) {
				}
			}
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (Exception ignored) {
				}
			}
			if (operatorConn != null) {
				try {
					operatorConn.close();
				} catch (Exception ignored) {
				}
			}

		}
	}
}
