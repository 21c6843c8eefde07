/*
 * Moves product placement in groups from Product into a separate ProductGroupAssociation table,
 * and makes product item codes unique and not null in a MySQL database. upgrade first creates the
 * table and copies each product's parentGroup and position into it. Only then does it drop those
 * two columns, so the order of these steps cannot change. Item codes are then filled, made
 * distinct with numeric suffixes, and the column is altered to be unique. main runs the whole
 * upgrade on a local database named by the first argument, connecting as root.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class can be used to alter the database in the catalog section.
 * Current tasks:
 *   - Moves product group links into the ProductGroupAssociation table.
 *   - Makes product item codes unique and not null.
 */
public class LinkProductUpgrade1_4 {

    /**
     * Supplied by the caller; main closes its own connection after upgrade.
     */
    private Connection conn;

    public LinkProductUpgrade1_4(Connection conn) {
        this.conn = conn;
    }

    public void upgrade() throws Exception {
        createTable();
        upgradeLinks();
        removeOldColumns();
        upgradeItemcodes();
    }

    /**
     * Plain CREATE TABLE, so running the upgrade again after this step has succeeded fails because
     * the table exists.
     */
    private void createTable() throws Exception {
        Statement updateStmt = null;

        try {
            StringBuffer p = new StringBuffer();
            p.append("CREATE TABLE ProductGroupAssociation (");
            p.append("  id bigint(20) NOT NULL auto_increment,");
            p.append("  pid bigint(20) default NULL,");
            p.append("  gid bigint(20) default NULL,");
            p.append("  position int(11) default NULL,");
            p.append("  PRIMARY KEY  (id),");
            p.append("  KEY FKD8FA03711B18B (pid),");
            p.append("  KEY FKD8FA037118FC2 (gid)");
            p.append(") TYPE=MyISAM;");

            updateStmt = this.conn.createStatement();
            updateStmt.execute(p.toString());

        } finally {
            if (updateStmt != null) updateStmt.close();
        }
    }

    private void upgradeLinks() throws Exception {
        Statement queryStmt = null;
        Statement updateStmt = null;
        ResultSet rs = null;

        try {
            queryStmt = this.conn.createStatement();
            // Rows are inserted ordered by group then position, so auto-assigned ids rise with
            // position within each group.
            rs = queryStmt.executeQuery("select id as pid,parentGroup as gid,position from Product order by parentGroup,position");

            updateStmt = this.conn.createStatement();
            while (rs.next()) {
                // getInt returns 0 for SQL NULL, so a product with no parentGroup is linked to gid
                // 0.
                int pid = rs.getInt("pid");
                int gid = rs.getInt("gid");
                int position = rs.getInt("position");

                // NULL for id lets auto_increment assign it.
                updateStmt.execute("insert into ProductGroupAssociation values (NULL,"+pid+","+gid+","+position+")");
            }
        } finally {
            if (rs!=null) rs.close();
            if (queryStmt!=null) queryStmt.close();
            if (updateStmt!=null) updateStmt.close();
        }
    }

    private void removeOldColumns() throws Exception {
        Statement updateStmt = null;

        try {
            updateStmt = this.conn.createStatement();
            updateStmt.execute("ALTER TABLE Product drop column parentGroup");
            updateStmt.execute("ALTER TABLE Product drop column position;");
        } finally {
            if (updateStmt!=null) updateStmt.close();
        }
    }

    private void upgradeItemcodes() throws Exception {
        Statement queryStmt = null;
        Statement updateStmt = null;
        PreparedStatement codeStmt = null;
        ResultSet rs = null;

        try {
            updateStmt = this.conn.createStatement();
            // replace NULL item codes with a placeholder
            updateStmt.executeUpdate("update Product set itemCode='NULLITEMCODESNOTALLOWED' where itemCode is NULL");

            codeStmt = this.conn.prepareStatement("update Product set itemCode=? where id=?");
            queryStmt = this.conn.createStatement();
            rs = queryStmt.executeQuery("select id,itemCode from Product");
            // Maps each code already handed out to the next suffix to try. For three rows with
            // code 'A', the first keeps 'A' (A→1), the second becomes 'A_1' (A→2, A_1→1) and the
            // third 'A_2'. The query has no ORDER BY, so which duplicate keeps the plain code
            // depends on the order the database returns.
            Map givenCodes = new HashMap();
            while (rs.next()) {
                Long id = new Long (rs.getLong("id"));
                String origItemCode = rs.getString("itemCode").trim();
                String newItemCode = origItemCode;
                // A code that is empty after trimming becomes 'product', and later ones become
                // 'product_1' and so on.
                if (newItemCode.equals(""))
                    newItemCode = "product";
                Integer given = (Integer) givenCodes.get(newItemCode);

                if (given!=null) {
                    // Change itemcode to something unique!
                    int nextFree = given.intValue();
                    // Skips suffixes already handed out, e.g. if an earlier product kept 'A_1', a
                    // duplicate 'A' becomes 'A_2'.
                    while (givenCodes.get(newItemCode+"_"+nextFree)!=null)
                        nextFree++;

                    String freeItemCode = newItemCode+"_"+nextFree;
                    codeStmt.setString(1, freeItemCode);
                    codeStmt.setLong(2, id);
                    codeStmt.executeUpdate();
                    givenCodes.put(newItemCode, new Integer(nextFree+1));
                    givenCodes.put(freeItemCode, new Integer(1));
                } else {
                    // itemcode not already given
                    if (!origItemCode.equals(newItemCode)) {
                        codeStmt.setString(1, newItemCode);
                        codeStmt.setLong(2, id);
                        codeStmt.executeUpdate();
                    }
                    givenCodes.put(newItemCode, new Integer(1));
                }
            }
            try {
                // BINARY makes comparisons case-sensitive, like the map above, so 'A' and 'a' can
                // both stay. Every SQLException from this alter is wrapped in a RuntimeException
                // with the original as cause.
                updateStmt.executeUpdate("alter table Product modify itemCode varchar(255) BINARY UNIQUE NOT NULL");
            } catch (SQLException se) {
                throw new RuntimeException("Product table itemCode columns contain too long values. Change Product itemcode lengths to max 255 characters", se);
            }
        } finally {
            if (rs!=null) rs.close();
            if (queryStmt!=null) queryStmt.close();
            if (codeStmt!=null) codeStmt.close();
            if (updateStmt!=null) updateStmt.close();
        }
    }

    /**
     * Needs the database name as first argument and connects to localhost as root without a
     * password property.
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

        LinkProductUpgrade1_4 p = new LinkProductUpgrade1_4(con);
        p.upgrade();
        con.close();

        System.out.println ("Product database updated.");
    }
}
