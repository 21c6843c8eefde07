/*
 * Migrates a MySQL catalog built on the Elements table to one with separate Theme and Page tables.
 * upgrade runs the steps in a fixed order, and each step relies on the one before it. First,
 * elements with no type are removed and themes are read from the 'themes' option into Theme. Then
 * one Page row is made per distinct pair of old page number and theme, and each element is pointed
 * at its Page row. Finally the old columns are dropped and positions are renumbered per page from
 * 0. main opens a local connection as root for the database named on the command line and runs
 * upgrade.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import jalnotia.util.Utils;

/**
 * This class can be used to alter the database in the catalog section.
 */
public class FreePageUpgrade1_6_1 {
    
    /**
     * Supplied by the caller; the instance methods never close it, only main closes the connection
     * it opened itself.
     */
    private Connection conn;
    
    public FreePageUpgrade1_6_1 (Connection conn) {
        this.conn = conn;
    }
    
    /**
     * Must run after createPageTable, which still reads the column PageID renamed here to
     * pageTypeId, and before removeUnusedElementFields, which drops the Theme and pageTypeId
     * columns used for matching. A Page row (id 7, themeId 2, typeId 4) sets pageId 7 on every
     * element with Theme 2 and pageTypeId 4.
     */
    private void createElementPageReferences () throws SQLException {
        Statement stmt = conn.createStatement ();
        try {
            stmt.execute ("alter table Elements change PageID pageTypeId int(3)");
            stmt.execute ("alter table Elements add (pageId bigint not null references Page.id)");
            PreparedStatement update = conn.prepareStatement ("update Elements set pageId = ? where Theme = ? and pageTypeId = ?");
            try {
                ResultSet result = stmt.executeQuery ("select id, themeId, typeId from Page");
                try {
                    while (result.next ()) {
                        update.setLong (1, result.getLong ("id"));
                        update.setInt (2, result.getInt ("themeId"));
                        update.setInt (3, result.getInt ("typeId"));
                        update.execute ();
                    }
                } finally {
                    result.close ();
                }
            } finally {
                update.close ();
            }
            // The index is added only after the updates above have filled pageId.
            stmt.execute ("alter table Elements add index (pageId)");
        } finally {
            stmt.close ();
        }
    }
    
    /**
     * Makes one row per distinct (PageID, Theme) pair in Elements, so two elements on page 3 of
     * theme 1 yield a single Page row; ids come from auto_increment and name stays null.
     */
    private void createPageTable () throws SQLException {
        Statement stmt = conn.createStatement ();
        try {
            stmt.execute ("create table Page (id bigint auto_increment primary key, themeId bigint not null references Theme.id, typeId bigint not null, name varchar(255) default null)");
            stmt.execute ("insert into Page (typeId, themeId) select distinct PageID, Theme from Elements");
            stmt.execute ("alter table Page add index (typeId), add index (themeId)");
        } finally {
            stmt.close ();
        }
    }    
    
    /**
     * Expects the Options row named 'themes' to exist; its value is split on '|' and the themes
     * get ids counting from 1 in list order, so 'red|blue' gives 1 red and 2 blue. The option row
     * is deleted once all themes are inserted.
     */
    private void createThemeTable () throws SQLException {
        Statement stmt = conn.createStatement ();
        try {
            stmt.execute ("create table Theme (id bigint auto_increment primary key, name varchar(255) not null unique)");
            PreparedStatement insert = conn.prepareStatement ("insert into Theme (id, name) values (?, ?)");
            try {
                ResultSet result = stmt.executeQuery ("select Value from Options where Name = 'themes'");
                try {
                    result.next ();
                    long i = 0;
                    for (String theme: Utils.split (result.getString ("Value"), "|")) {
                        i++;
                        insert.setLong (1, i);
                        insert.setString (2, theme);
                        try {
                            insert.execute ();
                        } catch (SQLException retry) {
                            insert.setLong (1, i);
                            insert.setString (2, theme + "_" + i);
                            insert.execute ();
                        }
                    }
                } finally {
                    result.close ();
                }
            } finally {
                insert.close ();
            }
            stmt.executeUpdate ("delete from Options where Name = 'themes'");
        } finally {
            stmt.close ();
        }
    }   
    
    /**
     * Runs first so that elements with a null or empty TypeID produce no Page rows.
     */
    private void deleteNullElements () throws SQLException {
        Statement stmt = conn.createStatement ();
        try {
            stmt.executeUpdate ("delete from Elements where TypeID is null or TypeID = ''");
        } finally {
            stmt.close ();
        }
    }
    
    /**
     * Needs the database name as first argument; connects to localhost as user root with no
     * password property and closes the connection even if upgrade throws.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            throw new IllegalArgumentException ("Give dbname as first parameter.");
        }
        Class.forName("com.mysql.jdbc.Driver");
        Properties info = new Properties();
        info.put("user", "root");
        String connectionStr = "jdbc:mysql://localhost/"+args[0]+"?charSet=UTF-8";
        Connection con = DriverManager.getConnection(connectionStr, info);
        try {
            FreePageUpgrade1_6_1 upgrader = new FreePageUpgrade1_6_1 (con);
            upgrader.upgrade ();
        } finally {
            con.close();
        }
        System.out.println ("Themes, Pages and Elements created or upgraded");        
    }
    
    private void removeUnusedElementFields () throws SQLException {
        Statement stmt = conn.createStatement ();
        try {
            stmt.execute ("alter table Elements drop column Theme");
            stmt.execute ("alter table Elements drop column pageTypeId");
        } finally {
            stmt.close ();
        }
    }
    
    /**
     * Renumbers Position within each page to a gapless sequence starting at 0 while keeping the
     * old order, e.g. positions 5, 9, 12 become 0, 1, 2.
     */
    private void updateElementPositions () throws SQLException {
        Statement stmt = conn.createStatement ();
        try {
            // The page ids are read into a list, and this result set is closed before the per-page
            // queries and updates start on the same connection.
            ResultSet pages = stmt.executeQuery ("select id from Page");
            List<Long> pageIds = new LinkedList<Long> ();
            try {
                while (pages.next ()) {
                    pageIds.add (pages.getLong ("id"));
                }
            } finally {
                pages.close ();
            }
            PreparedStatement update = conn.prepareStatement ("update Elements set Position = ? where Id = ?");
            try {
                PreparedStatement select = conn.prepareStatement ("select id from Elements where pageId = ? order by Position");
                try {
                    for (Long pageId: pageIds) {
                        select.setLong (1, pageId);
                        ResultSet elements = select.executeQuery ();
                        // Starts at -1 because it is incremented before use, so the first element
                        // gets 0.
                        int position = -1;
                        while (elements.next ()) {
                            position++;
                            update.setInt (1, position);
                            update.setLong (2, elements.getLong ("id"));
                            update.execute ();
                        }
                    }
                } finally {
                    select.close ();
                }
            } finally {
                update.close ();
            }            
        } finally {
            stmt.close ();
        }
    }
    
    public void upgrade () throws SQLException {
        deleteNullElements ();
        createThemeTable ();
        createPageTable ();
        createElementPageReferences ();
        removeUnusedElementFields ();
        updateElementPositions ();
    }
    
}
