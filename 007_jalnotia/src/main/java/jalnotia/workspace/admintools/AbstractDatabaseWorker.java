/*
 * Tracks a database's schema version in the DatabaseVersion table and applies ordered
 * DatabaseUpgrade steps to raise it. Subclasses supply the connection and an upgrade array. That
 * array must first be sorted and checked with sortAndCheckUpgradesDontHaveDuplicates, because
 * upgradeToLatest treats the last element as the newest target and runs the rest in array order.
 * The current version is always read as the maximum stored row, and each applied upgrade inserts a
 * new row rather than updating one. printInstructions is a read-only companion that shows what the
 * pending upgrades would need.
 */
package jalnotia.workspace.admintools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public abstract class AbstractDatabaseWorker {
  
  /**
   * Takes the maximum rather than the last inserted row, so new rows can be added in any order. On
   * an empty table SQL max yields one row holding null, which getLong reads as 0.
   */
  private static final String GET_CURRENT_VERSION_STMT =
      "select max(version) as maxVersion from DatabaseVersion";

  private static final String SET_VERSION_STMT =
      "insert into DatabaseVersion (version) values (?)";

  /**
   * Records a version by inserting a new row, which getCurrentVersion then sees through
   * max(version). SQLException is wrapped unchecked, so a caller inside a transaction must roll
   * back itself.
   */
  protected static void setCurrentVersion(Connection con, long version) {
    try{
      PreparedStatement pStmt = con.prepareStatement(SET_VERSION_STMT);
      try {
        pStmt.setLong(1, version);
        pStmt.execute();
      } finally {
        pStmt.close();
      }
    }catch(SQLException sqle) {
      throw new RuntimeException(sqle);
    }
  }
  
  /**
   * Retrieves the current version, the highest one stored in the
   * <code>DatabaseVersion</code> table.
   * 
   * @param con the database connection
   * @return the current version number
   */
  public static long getCurrentVersion(Connection con) {
    Statement stmt = null;
      try {
          stmt = con.createStatement();
          ResultSet rs = stmt.executeQuery(GET_CURRENT_VERSION_STMT);
          if (rs.next() == false) {
            throw new RuntimeException("Database version could not be found!");
          } else {
            return rs.getLong("maxVersion");
          }
      } catch (SQLException sqle) {
          throw new RuntimeException(sqle);
      } finally {
          if (stmt != null) {
              try {
                  stmt.close();
              } catch (SQLException e) {
                  // ignore; the version result is already determined
              }
          }
      }
  }
  
  /**
   * Asks for instructions only from upgrades whose target exceeds the stored version: with 1000
   * stored and upgrades 1000 and 1001, only 1001 is asked. A null result means there is no manual
   * step and prints nothing.
   */
  public void printInstructions() throws Exception {
      long version = getCurrentVersion(getConnection());
      DatabaseUpgrade[] upgrades = getUpgrades();
      for (DatabaseUpgrade upgrade : upgrades) {
        if (upgrade.upgradesToVersion() > version) {
          String instructions = upgrade.upgradeInstructions(this.getConnection());
          if (instructions != null) {
            System.out.println(instructions);
            System.out.println();
          }
        }
      }
  }
  
    /**
     * Switches to manual commit so each upgrade and its version row commit together. The
     * comparison below only prints a message; when the stored version is at or above the newest
     * target, the loop applies nothing.
     */
    public void upgradeToLatest() throws Exception {
        Connection con = getConnection();
      DatabaseUpgrade[] upgrades = getUpgrades(); 
      con.setAutoCommit(false);
          long version = getCurrentVersion(con);
          
          // Relies on the array being non-empty and sorted ascending.
          long latestUpgradeVersion = upgrades[upgrades.length - 1].upgradesToVersion();
          if (version > latestUpgradeVersion) {
              System.out.println("Warning: current database version (" + version + ") is " + 
                      "newer than the one about to be installed (" + latestUpgradeVersion + ")");
              System.out.println("Downgrading the database is not supported and is generally " +
                      "discouraged. At least you should test your webshop carefully after " + 
                      "this. If you find problems, upgrade back to the latest version.");
          } else if (version == latestUpgradeVersion) {
              System.out.println("Database already at the latest version.");
          } else {
              System.out.println("Current database version is " + version + ". " +
                      "Upgrading to version " + latestUpgradeVersion + ".");
          }
          
          for (DatabaseUpgrade upgrade : upgrades) {
              if (upgrade.upgradesToVersion() > version) {
                  try {
                      upgrade.execute(con);
                      setCurrentVersion(con, upgrade.upgradesToVersion());
                      version = upgrade.upgradesToVersion();
                      
                      con.commit();
                      System.out.println("Upgraded database successfully to version " + version);
                    } catch (Exception e) {
                        // Only the failing upgrade is rolled back; earlier ones were already
                        // committed, so a rerun resumes after the last successful version.
                        con.rollback();
                        throw e;
                    }
              }
          }

          con.setAutoCommit(true);
    }

  public void close() {
      DatabaseAccess.close(getConnection());
  }
  
  /**
   * @return the latest version number to which the database should be upgraded
   */
  public abstract long getLatestDatabaseVersion();
  
  /**
   * @return the name of the database. used for messages to user mostly.
   */
  public abstract String getDatabaseName();
  
  protected abstract Connection getConnection();
  protected abstract DatabaseUpgrade[] getUpgrades();
  
  /**
   * Sorts in place by the elements' natural ordering, then compares each target with the previous
   * one: targets 1000 and 1001 pass, while 1000 and 1000 throw as a duplicate. The descending
   * check catches a compareTo that disagrees with upgradesToVersion.
   */
  protected static void sortAndCheckUpgradesDontHaveDuplicates(DatabaseUpgrade[] upgrades){
      Arrays.sort(upgrades);
      Long version = null;
      for(DatabaseUpgrade upgrade : upgrades){
          Long nextVersion = upgrade.upgradesToVersion();
          if(version != null){
              if(version.longValue() == nextVersion.longValue()){
                  throw new IllegalStateException("Duplicate upgrades with version number "+version.longValue()+"! Aborting.");
              }
              if(version > nextVersion){
                  throw new IllegalStateException("Upgrades ("+version.longValue() + "," + nextVersion.longValue()+") found in descending order, Comparator broken. Aborting");
              }
          }
          
          version = nextVersion;
      }
  }


}
