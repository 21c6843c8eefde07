/*
 * Adds default texts for four input-validation notifications to every theme's settings. The static
 * map holds each notification key with its default message. execute loops over all Theme rows and
 * writes, for each key, one Settings row with the message and one with a fixed display style, so a
 * database with 3 themes gets 3 × 4 × 2 = 24 new rows.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

public class Upgrade_110009_QuestionValidation extends DatabaseUpgrade {

    private static final long VERSION = 110009L;
    
    /**
     * Maps each key to its default text; HashMap order is unspecified, which only changes the
     * order in which rows are inserted.
     */
    private static final Map<String, String> notifications;
    
    static {
        
        notifications = new HashMap<String, String>();

        notifications.put("notification_invalid_email_address", "Invalid e-mail address");
        notifications.put("notification_shorter_than_required_length", "The given value is shorter than the required length");
        notifications.put("notification_longer_than_allowed_length", "The given value is longer than the allowed length");
        notifications.put("notification_contains_disallowed_characters", "The given value contains disallowed character");
        
    }
    
    public void execute(Connection con) throws Exception {
        
        insertThemeSettings(con);
        
    }

    private void insertThemeSettings(Connection con) throws SQLException {

        Statement stmt = con.createStatement();
        ResultSet themes = null;
        PreparedStatement insertThemeSetting = null;

        try {

            themes = stmt.executeQuery("select * from Theme");

            // One prepared insert is reused for every row, and all three parameters are rebound
            // before each execute.
            insertThemeSetting = con.prepareStatement(
                    "insert into Settings (Theme, Name, Value) values (?, ?, ?)");

            while (themes.next()) {

                for (String notification : notifications.keySet()) {

                    insertThemeSetting.setLong(1, themes.getLong("id"));
                    insertThemeSetting.setString(2, notification);
                    insertThemeSetting.setString(3, notifications.get(notification));
                    insertThemeSetting.execute();

                    insertThemeSetting.setLong(1, themes.getLong("id"));
                    // The style setting's name is the notification key plus "_style", which pairs
                    // it with its message row.
                    insertThemeSetting.setString(2, notification + "_style");
                    insertThemeSetting.setString(3, "size=\"2\" color=\"red\" " +
                            "face=\"Verdana, Arial, Helvetica, sans-serif\"$<b>|</b> |-|-|");
                    insertThemeSetting.execute();

                }
                
            }

        } finally {
            if (themes != null) {
                themes.close();
            }
            if (insertThemeSetting != null) {
                insertThemeSetting.close();
            }
            stmt.close();
        }

    }

    public long upgradesToVersion() {
        return VERSION;
    }

    public String upgradeInstructions(Connection con) throws Exception {
        // Returns null, so this step has no instruction text.
        return null;
    }
}
