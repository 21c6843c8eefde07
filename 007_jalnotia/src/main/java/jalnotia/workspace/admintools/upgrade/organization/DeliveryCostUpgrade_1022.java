/*
 * Organization upgrade to version 1022 that creates the CostCalculator and CostCalculatorRule
 * tables and then adds two CostCalculator rows for every existing Transport row. execute creates
 * the tables first because the inserts target CostCalculator; the rows get explicit ids assigned
 * in the loop rather than auto-increment ones.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 * DeliveryCostUpgrade_1022 creates database tables and data required by new Delivery Cost calculations. In addition it
 * creates example cost calculators for each transport existing in organization already.
 * 
 * 
 */
public class DeliveryCostUpgrade_1022 extends DatabaseUpgrade {
	public static final Long VERSION = 1022L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see jalnotia.workspace.admintools.upgrade.DatabaseUpgrade#execute(java.sql.Connection)
	 */
	@Override
	public void execute(Connection con) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			createNewTables(con);

			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT ID FROM Transport");
			// Ids are handed out in pairs: each transport takes id and id+1, so the counter steps
			// by 2. With transports whose IDs are 7 and 9, rows 1 and 2 point at 7, rows 3 and 4
			// at 9.
			Long id = 1L;
			while (rs.next()) {
				Long parentId = rs.getLong("ID");
				createPaymentConfigurator(con, id, parentId);
				id = id + 2;
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Values follow the column order id, typeId, parentId, listIndex: the first row has typeId 1
	 * and listIndex 0, the second typeId 0 and listIndex 1.
	 */
	private void createPaymentConfigurator(Connection con, Long id, Long parentId) throws SQLException {
		Statement statement = null;
		try {
			statement = con.createStatement();
			statement.execute("INSERT INTO CostCalculator VALUES (" + id + ",1," + parentId + ",0);");
			// Long is immutable, so this increment changes only the local variable; the caller
			// keeps its own count.
			id++;
			statement.execute("INSERT INTO CostCalculator VALUES (" + id + ",0," + parentId + ",1);");

		} finally {
			if (statement != null)
				statement.close();
		}
	}

	private void createNewTables(Connection con) throws SQLException {
		String[] sql = {
				"CREATE TABLE CostCalculator (id bigint(20) NOT NULL PRIMARY KEY AUTO_INCREMENT, typeId bigint(20) NOT NULL, parentId bigint(20) ,listIndex bigint(20)  ) TYPE=MyISAM;",
				"CREATE TABLE CostCalculatorRule (id bigint(20) NOT NULL PRIMARY KEY AUTO_INCREMENT,typeId bigint(20) NOT NULL,calculatorId bigint(20),listIndex bigint(20) ,matchCondition double NOT NULL,priceRule varchar(255)) TYPE=MyISAM;" };
		Statement create = null;
		try {
			create = con.createStatement();
			// Both creates run on one Statement, which is closed afterwards even if a create
			// fails.
			for (String sqlString : sql) {
				create.execute(sqlString);
			}
		} finally {
			if (create != null) {
				create.close();
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jalnotia.workspace.admintools.upgrade.DatabaseUpgrade#upgradeInstructions(java.sql.Connection)
	 */
	@Override
	public String upgradeInstructions(Connection con) throws Exception {
		String instructions = "this upgrade will introduce new delivery cost calculation to existing organization";
		return instructions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see jalnotia.workspace.admintools.upgrade.DatabaseUpgrade#upgradesToVersion()
	 */
	@Override
	public long upgradesToVersion() {
		return VERSION;
	}

}
