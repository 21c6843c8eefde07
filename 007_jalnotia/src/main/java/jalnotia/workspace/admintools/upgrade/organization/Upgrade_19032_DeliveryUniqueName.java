/*
 * Gives every Transport row a unique Name, then adds a unique key on Name. Each pass groups rows
 * by name and renames the row with the highest ID in every repeated group by appending that ID to
 * its name. Passes repeat until no name occurs twice, and only then is the key added, since adding
 * it earlier would fail.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class Upgrade_19032_DeliveryUniqueName extends DatabaseUpgrade {

  private static final String instructions = null;
  private static final long version = 19032L;

  public void execute(Connection con) throws Exception {
    // One row per name with its largest ID and row count. A count above 1 marks a repeated name.
    PreparedStatement duplicateQuery = con.prepareStatement("select max(ID) id, count(*) count, Name from Transport group by Name");
    try {
      PreparedStatement renameTransport = con.prepareStatement("update Transport set Name = ? where ID = ?");
      try {
        boolean hasDuplicates;
        // For example, "Post" at IDs 4, 7 and 9 becomes "Post9" in the first pass and "Post7" in
        // the second, leaving ID 4 as "Post". A new name that clashes with an existing one is
        // caught by the next pass.
        do {
          hasDuplicates = false;
          ResultSet duplicates = duplicateQuery.executeQuery();
          try {
            while (duplicates.next()) {
              if (duplicates.getInt("count") > 1) {
                hasDuplicates = true;
                renameTransport.setString(1, duplicates.getString("Name") + duplicates.getLong("id"));
                renameTransport.setLong(2, duplicates.getLong("id"));
                renameTransport.execute();
              }
            }
          } finally {
            duplicates.close();
          }
        } while (hasDuplicates == true);
      } finally {
        renameTransport.close();
      }
    } finally {
      duplicateQuery.close();
    }
    Statement statement = con.createStatement();
    try {
      statement.executeUpdate("alter table Transport add unique key (Name)");
    } finally {
      statement.close();
    }
  }

  /**
   * Returns upgrade instructions.
   *
   * @param con a connection to the database that to be upgraded
   * @return instructions for the upgrade
   */
  public String upgradeInstructions(Connection con) {
    return instructions;
  }

  /**
   * Returns the version it upgrades to.
   *
   * @return a version number
   */
  public long upgradesToVersion() {
    return version;
  }
}
