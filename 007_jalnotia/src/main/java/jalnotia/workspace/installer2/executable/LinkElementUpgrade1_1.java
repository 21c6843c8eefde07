/*
 * Converts old catalog rows in the Elements table into free text (type 18) and raw HTML (type 0)
 * rows. Each link image (type 2) and image (type 3) row gets a free text copy with the same page,
 * position, pictures and theme. Each type 8 row gets a free text copy at the next position, with
 * its picture and link parsed from Pictures. Each type 6 row is wrapped in four new rows that lay
 * it out in a two-cell table. Only the type 2 and type 3 originals are deleted at the end.
 */
package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.StringTokenizer;

import jalnotia.util.Utils;

/**
 * This class can be used to alter data in the catalog section.
 * Current tasks:
 *   - Converts "Link Element" into "Free Text" and "Image" into "Free Text".
 */
public class LinkElementUpgrade1_1 {
    
    /**
     * Supplied by the caller and not closed by this class.
     */
    private Connection conn;
    
    public LinkElementUpgrade1_1 (Connection conn) {
        this.conn = conn;
    }
    
    public void upgrade() throws Exception {
        Statement stmt = null;
        ResultSet rs = null;
        
        // One insert serves every new row; all seven parameters are set again before each
        // execution because a prepared statement keeps values between runs.
        PreparedStatement copyElement =
        this.conn.prepareStatement ("insert into Elements"+
        "(PageID, Position, TypeID, Pictures, Theme, CustomerData, Html)"+
        " values (?, ?, ?, ?, ?, ?, ?)");
        
        try {
            stmt = this.conn.createStatement();
            // handle link element
            rs = stmt.executeQuery("select * from Elements where TypeID="+2); // 2: LinkImage
            while (rs.next()) {
                copyElement.setInt(1, rs.getInt("PageID"));
                copyElement.setInt(2, rs.getInt("Position"));
                copyElement.setString(3, "18"); // 6: Order, 17 OrderTab, 18 FreeText
                copyElement.setString(4, rs.getString("Pictures"));
                copyElement.setInt(5, rs.getInt("Theme"));
                copyElement.setString(6, "2");  // 2: add Image
                copyElement.setString(7, "");
                copyElement.executeUpdate();
            }
            // Closed before stmt runs the next query; the finally block may close rs again, which
            // JDBC allows on a closed result set.
            rs.close();
            
            // handle image element
            rs = stmt.executeQuery("select * from Elements where TypeID="+3); // 3: Image
            while (rs.next()) {
                copyElement.setInt(1, rs.getInt("PageID"));
                copyElement.setInt(2, rs.getInt("Position"));
                copyElement.setString(3, "18");
                copyElement.setString(4, rs.getString("Pictures"));
                copyElement.setInt(5, rs.getInt("Theme"));
                copyElement.setString(6, "5"); // 5: add open Text
                copyElement.setString(7, "");
                copyElement.executeUpdate();
            }
            rs.close();
            
            // handle items in left (or right) panel 
            rs = stmt.executeQuery("select * from Elements where TypeID="+8);
            while (rs.next()) {
                // Pictures is split on the two-character separator and only the first part is
                // read. Its text is cut at double quotes, with token 1 becoming the picture and
                // token 3 the HTML, so 'x"a.gif"y"p.html"z' gives pic 'a.gif' and html 'p.html'.
                // StringTokenizer drops empty tokens, so a leading quote shifts the count.
                String tmpHtml[] = Utils.split(rs.getString("Pictures"), "\u00a4\u00a4");
                StringTokenizer st = new StringTokenizer(tmpHtml[0], "\"");
                int i = 0;
                String html = "";
                String pic = "";
                while (st.hasMoreElements()) {
                    String token = st.nextToken();
                    switch (i) {
                    case 1: pic = token; break;
                    case 3: html = token; break;
                    }
                    i++;
                }
                
                copyElement.setInt(1, rs.getInt("PageID"));
                // Placed right after the original element, which stays in the table.
                copyElement.setInt(2, rs.getInt("Position") + 1);
                copyElement.setString(3, "18");
                copyElement.setString(4, pic);
                copyElement.setInt(5, rs.getInt("Theme"));
                copyElement.setString(6, "3"); // 3: add Link
                copyElement.setString(7, html);
                copyElement.executeUpdate();
            }
            rs.close();
            
            // handle right (or left) image order
            rs = stmt.executeQuery("select * from Elements where TypeID="+6);
            while (rs.next()) {
                // For a type 6 row at position 10, the new rows land at 9 (table start), 11 (cell
                // break), 12 (image) and 13 (table end), so the original element fills the first
                // cell and the image the second.
                int pos = rs.getInt("Position");
                String pic = rs.getString("Pictures");
                // replaceAll takes regular expressions, so each '.' here matches any character.
                pic=pic.replaceAll("trash.gif", "order.gif");
                pic=pic.replaceAll("order_small.gif", "order_m.gif");
                
                // Start table
                copyElement.setInt(1, rs.getInt("PageID"));
                copyElement.setInt(2, pos-1); // Above ButtonList
                copyElement.setString(3, "0"); // 0: OrigHTML
                copyElement.setString(4, "");
                copyElement.setInt(5, rs.getInt("Theme"));
                copyElement.setString(6, "");
                copyElement.setString(7, "<table><tr><td>");
                copyElement.executeUpdate();
                // Image
                copyElement.setInt(1, rs.getInt("PageID"));
                copyElement.setInt(2, rs.getInt("Position") + 2); // Below ButtonList
                copyElement.setString(3, "18");
                copyElement.setString(4, pic);
                copyElement.setInt(5, rs.getInt("Theme"));
                copyElement.setString(6, "5"); // 5: Order opentext
                copyElement.setString(7, "");
                copyElement.executeUpdate();
                
                copyElement.setInt(1, rs.getInt("PageID"));
                copyElement.setInt(2, pos+1); // After Image
                copyElement.setString(3, "0"); // 0: OrigHTML
                copyElement.setString(4, "");
                copyElement.setInt(5, rs.getInt("Theme"));
                copyElement.setString(6, "");
                copyElement.setString(7, "</td><td>");  
                copyElement.executeUpdate();
                
                // End table
                copyElement.setInt(1, rs.getInt("PageID"));
                copyElement.setInt(2, pos+3); // After Image
                copyElement.setString(3, "0"); // 0: OrigHTML
                copyElement.setString(4, "");
                copyElement.setInt(5, rs.getInt("Theme"));
                copyElement.setString(6, "");
                copyElement.setString(7, "</td></tr></table>");
                copyElement.executeUpdate();
            }

            // Runs last, after all copies exist; the inserted rows have type 18 or 0 and are not
            // matched.
            stmt.executeUpdate("delete from Elements where TypeID="+2); // 2: LinkImage
            stmt.executeUpdate("delete from Elements where TypeID="+3); // 3: Image

        } finally {
            if (rs!=null) rs.close();
            if (stmt!=null) stmt.close();
            if (copyElement!=null) copyElement.close();
        }
    }
}
