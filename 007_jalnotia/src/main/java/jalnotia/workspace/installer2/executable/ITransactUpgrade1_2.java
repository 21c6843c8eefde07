package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * This class is used to change value of accepteft to 0 in Payment table that has 'itransact' as ID
 * Given connection and sql query will be used to upgrade the database
 */
public class ITransactUpgrade1_2 {
    public static final String PAYMENT_TABLE = "Payment";
    
    private Connection conn;
    
    public ITransactUpgrade1_2(Connection conn) {
        this.conn = conn;        
    }
    
    
    /**
     * upgrade the database by changing value of accepteft in the Payment table that has 'itransact' as ID to 0
     *
     */
    public void upgrade() throws Exception {
              
        Statement queryStmt = null;
        PreparedStatement updateStmt = null;
        ResultSet rs = null;
        
        try {
            queryStmt = this.conn.createStatement();
            // Expects one row per ID, because the update below rewrites every row with ID
            // 'itransact'.
            rs = queryStmt.executeQuery("select Parameters from Payment where ID='itransact'");
            updateStmt = this.conn.prepareStatement("update Payment set Parameters= ? "
                    +"where ID='itransact'");
            while (rs.next()) {
                String parameters = rs.getString(1);
                // Appends to the existing parameter string, e.g. "a=1" becomes "a=1&accepteft=0".
                // A NULL value becomes "accepteft=0", and running the upgrade twice appends
                // the flag twice.
                updateStmt.setString(1, parameters == null ? "accepteft=0" : parameters+"&accepteft=0");
                updateStmt.executeUpdate();
            }
        } finally {
            if (rs!=null) rs.close();
            if (queryStmt!=null) queryStmt.close();
            if (updateStmt!=null) updateStmt.close();
        }
    }
}
