package jalnotia.workspace.admintools.upgrade;

import java.sql.Connection;

/**
 * DatabaseUpgrade is a base class for implementing an upgrade to the database
 * instance.
 * 
 */
public abstract class DatabaseUpgrade implements Comparable<DatabaseUpgrade> {

	/**
	 * Executes the upgrade for given open database connection.
	 */
	public abstract void execute(Connection con) throws Exception;

	public abstract String upgradeInstructions(Connection con) throws Exception;

	/**
	 * @return The version number for which this implement upgrades the database.
	 */
	public abstract long upgradesToVersion();
	
	/**
	 * Sorts upgrades by ascending target version, so a sorted list applies lower versions before
	 * higher ones.
	 */
	public int compareTo(DatabaseUpgrade other) {
		return (int)(this.upgradesToVersion() - other.upgradesToVersion());			
	}

}
