/*
 * Removes settings that share a theme and name, then adds a unique key on (Theme, Name) so no more
 * can be created. The same rule is applied to a theme given as a DTO: settings with a repeated
 * name are dropped from its settings list. The database path deletes the row with the highest ID
 * in each duplicate group, one row per group per pass, and repeats until no group has more than
 * one row. The key is added only after that, since adding it earlier would fail while duplicates
 * remain.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jalnotia.sse.theme.DTO;
import jalnotia.sse.theme.ThemeBackupUpgrade;
import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 * Removes duplicate settings (same theme and name) and adds a unique key for them.
 */
public class Upgrade_19017_SettingsUniqueKey extends DatabaseUpgrade implements ThemeBackupUpgrade {

  private static final String instructions = "";
  private static final long version = 19017L;

  public void execute(Connection con) throws SQLException {
    // Each row gives the largest ID and the row count for one (Theme, Name) pair. A count above 1
    // marks a duplicate group.
    PreparedStatement duplicateQuery = con.prepareStatement("select max(ID) id, count(*) count from Settings group by Theme, Name");
    try {
      PreparedStatement deleteSetting = con.prepareStatement("delete from Settings where ID = ?");
      try {
  boolean hasDuplicates;
  // Each pass deletes one row per duplicate group. For example, theme 1 with "color" at IDs 3, 5
  // and 8 loses 8, then 5, and the third pass finds none, so ID 3, the lowest, is kept.
  do {
    hasDuplicates = false;
    ResultSet duplicates = duplicateQuery.executeQuery();
    try {
      while (duplicates.next()) {
        if (duplicates.getInt("count") > 1) {
    hasDuplicates = true;
    deleteSetting.setLong(1, duplicates.getLong("id"));
    deleteSetting.execute();
        }
      }
    } finally {
      duplicates.close();
    }
  } while (hasDuplicates == true);
      } finally {
  deleteSetting.close();
      }
    } finally {
      duplicateQuery.close();
    }
    Statement statement = con.createStatement();
    try {
      statement.executeUpdate("alter table Settings add unique key (Theme, Name)");
    } finally {
      statement.close();
    }
  }


  /**
   * Dedupes the theme's "settings" list in place by Name. The first setting with a given name is
   * kept and later ones are removed through the iterator, which is safe to do while looping over
   * the list.
   */
  public void execute(DTO theme) {
    Set<String> uniqueSettings = new HashSet<String>();

    Iterator<DTO> i = ((List<DTO>)theme.getAttribute("settings")).iterator();
    while (i.hasNext()) {
      DTO setting = i.next();
      String settingName = (String) setting.getAttribute("Name");
      if (uniqueSettings.contains(settingName)) {
        i.remove();
        continue;
      }
      uniqueSettings.add(settingName);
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
