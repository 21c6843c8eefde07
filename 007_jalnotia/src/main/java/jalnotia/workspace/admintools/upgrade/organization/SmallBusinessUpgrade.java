/*
 * Converts a database to a single-theme, single-customer-group layout. upgrade first copies the
 * used theme into the edit theme option and deactivates every other theme, then keeps only the
 * first customer group and detaches customers and group memberships from the rest. Both steps run
 * through the one Connection given to the constructor, and main supplies that connection from a
 * local MySQL database named on the command line.
 */
package jalnotia.workspace.admintools.upgrade.organization;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Database upgrade script used to convert Small Business Edition database into
 * correct format.
 */
public class SmallBusinessUpgrade {

    /**
     * Connection supplied by the caller; the instance methods never close it, and main closes it
     * itself.
     */
    private Connection conn;

    public SmallBusinessUpgrade(Connection conn) {
        this.conn = conn;
    }

    public void upgrade() throws Exception {
        upgradeThemeSettings();
        upgradeCustomerGroups();
    }

    private void upgradeThemeSettings() throws Exception {
        Statement queryStmt = null;
        Statement updateStmt = null;
        ResultSet rs = null;

        try {
            // A scroll-insensitive type is requested because first() is not allowed on a
            // forward-only result set.
            queryStmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                        ResultSet.CONCUR_READ_ONLY);
            rs = queryStmt.executeQuery("select Value from Options where Name='theme'");

            updateStmt = conn.createStatement();
            if (rs.first()) {
                String usedThemeString = rs.getString("Value");
                // Parsing checks that the stored theme is numeric before any update runs; a value
                // such as "abc" is rethrown below as a RuntimeException and nothing is changed.
                int usedTheme = Integer.parseInt(usedThemeString);
                // set edit theme value
                queryStmt.executeUpdate("update Options set Value='" + usedThemeString
                        + "' where Name='edit_theme'");
                // deactivate all themes other than the used one
                queryStmt.executeUpdate("update Settings set Value='no' where (Name='isThemeActive' and Theme<>'"
                        + usedTheme + "')");
            }
        } catch (NumberFormatException e) {
            // Wraps the parse failure with a message and keeps the original exception as the
            // cause.
            throw new RuntimeException("Exception in parsing used theme value.",
                    e);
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

    private void upgradeCustomerGroups() throws Exception {
        Statement queryStmt = null;
        Statement updateStmt = null;
        ResultSet rs = null;

        try {
            // Scroll-insensitive lets first() be used and keeps the fetched rows fixed while the
            // loop deletes from the same table.
            queryStmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                        ResultSet.CONCUR_READ_ONLY);
            // If the table is empty, first() returns false and no delete or update runs.
            rs = queryStmt.executeQuery("select * from CustomerGroup");

            updateStmt = conn.createStatement();
            // leave only first customer group to database
            if (rs.first()) {
                // The first row the query returns is the group that survives; every later row is
                // deleted by its id.
                Long groupId = rs.getLong("id");
                // delete other customer groups from database
                while (rs.next()) {
                    updateStmt.executeUpdate("delete from CustomerGroup "
                            + "where id='" + rs.getLong("id") + "'");
                }
                // set the group theme to null
                updateStmt.executeUpdate("update CustomerGroup set themeId=NULL where id='"
                        + groupId
                        + "'");
                
                // Customers pointing at any other group lose their primary group; rows that are
                // already NULL don't match <> and stay NULL.
                updateStmt.executeUpdate(
                "UPDATE Customer SET primaryGroupId=NULL WHERE primaryGroupId <> " 
                + groupId);
                
                // delete customer customergroup relations
                updateStmt.executeUpdate("delete from CustomerCustomerGroup");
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
    
    public static void main(String[] args) throws Exception {
        
        if (args.length == 0) {
            throw new IllegalArgumentException("Give dbname as first parameter.");
        }
        
        // Loads the MySQL JDBC driver class so DriverManager can serve the jdbc:mysql URL below.
        Class.forName("com.mysql.jdbc.Driver");
        
        Properties info = new Properties();
        info.put("user", "root");
        
        // args[0] is the database name on localhost; only a user property is set for the
        // connection.
        String connectionStr = "jdbc:mysql://localhost/" + args[0] + "?charSet=UTF-8";
        
        Connection con = DriverManager.getConnection(connectionStr, info);
        
        SmallBusinessUpgrade upgrade = new SmallBusinessUpgrade(con);
        upgrade.upgrade();
        
        con.close();
        
        System.out.println("Small Business Edition database changes updated.");
    }
    
}
