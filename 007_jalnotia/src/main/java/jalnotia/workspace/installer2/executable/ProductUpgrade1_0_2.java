package jalnotia.workspace.installer2.executable;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The 1.01 => 1.02 step of the product tables, run by DatabaseExecutable right after
 * organization.upgrade_dump-1.02. That dump carries the 1.02 table changes; no data change of
 * this step is known, so the rows are left as the dump made them.
 */
public class ProductUpgrade1_0_2 {

    public ProductUpgrade1_0_2(Connection conn) {
    }

    public void upgrade() throws SQLException {
    }
}
