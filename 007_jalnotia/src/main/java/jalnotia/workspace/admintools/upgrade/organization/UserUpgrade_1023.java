/*
 * Moves each organization's per-user access zones from the old Access table into a new UserRight
 * table, then drops Access. execute first creates UserRight, then reads Access joined to Users so
 * that each Access.User value is swapped for the matching Users.ID. It writes one UserRight row
 * per joined pair through insertNewData and drops Access only after every row is copied. All
 * statements run on the caller's connection, and nothing here commits or rolls back.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jalnotia.workspace.admintools.upgrade.DatabaseUpgrade;

/**
 * Changed the <code>Access</code> tables to <code>UserRight</code> table in each
 * organization's database.
 */
public class UserUpgrade_1023 extends DatabaseUpgrade {

    /**
     * Version number this upgrade reaches; upgradesToVersion unboxes it.
     */
    public static final Long VERSION = new Long(1023);

    public UserUpgrade_1023() {
    }

    public void execute(Connection con) throws Exception {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // UserRight has to exist before the inserts; the CREATE TABLE has no existence check,
            // so if the table is already there this throws before any row is read.
            createNewTable(con);
            stmt = con.createStatement();
            // Reads old data from Access table.
            rs = stmt.executeQuery("SELECT Users.ID, Access.Zone FROM Access INNER JOIN Users ON Access.User = Users.UserId");
            // The inner join leaves out Access rows whose User matches no Users.UserId, so those
            // rows are never copied.
            while (rs.next()) {
                Long newUserId = rs.getLong("ID");
                String newAccessZone = rs.getString("Zone");
                // Inserts data into the new table.
                insertNewData(con, newUserId, newAccessZone);
            }
            // Runs only once the loop has finished, so a failed insert skips the drop and leaves
            // Access in place.
            deleteOldTable(con);
        } finally {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * Prepares a new statement for each row; a repeated (userId, accessZone) pair breaks the
     * composite primary key, and the SQLException stops execute before the drop.
     */
    private void insertNewData(Connection con, Long id, String zone) throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = con.prepareStatement("INSERT INTO UserRight VALUES (?, ?)");
            statement.setLong(1, id);
            // String.valueOf turns a null zone into the text "null", which meets the NOT NULL
            // constraint on accessZone.
            statement.setString(2, String.valueOf(zone));
            statement.execute();
        } finally {
            if (statement != null)
                statement.close();
        }
    }

    private void createNewTable(Connection con) throws SQLException {
        Statement create = null;
        try {
            create = con.createStatement();
            // Zones longer than 40 characters will not fit the varchar(40) column; TYPE = MyISAM
            // is MySQL's clause for choosing the storage engine.
            create.execute("CREATE TABLE UserRight(userId bigint(20) NOT NULL, accessZone varchar(40) NOT NULL, primary key(userId, accessZone)) TYPE = MyISAM;");
        } finally {
            if (create != null)
                create.close();
        }
    }

    private void deleteOldTable(Connection con) throws SQLException {
        Statement delete = null;
        try {
            delete = con.createStatement();
            delete.execute("DROP TABLE Access;");
        } finally {
            if (delete != null)
                delete.close();
        }
    }

    /**
     * Returns a fixed description whatever the connection is.
     */
    public String upgradeInstructions(Connection con) throws Exception {
        return "User's access right table upgrade";
    }

    public long upgradesToVersion() {
        return VERSION.longValue();
    }

}
