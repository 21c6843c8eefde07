/*
 * Picks a database name that must not exist yet, runs CreateOrganization.main for it, and checks
 * both the organization database and its registration in the WorkspaceOperator database.
 * Connections are closed in inner finally blocks. The outer finally drops the database even after
 * a failed assertion, and the last assertion confirms the drop.
 */
package jalnotia.workspace.admintools.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.DatabaseAccess;
import jalnotia.workspace.admintools.database.DatabaseHandle;

/**
 * Creates an organization database with the CreateOrganization tool on the local PostgreSQL that
 * .ci/run starts (settings: jalnotia/conf/operator.properties), then drops it.
 */
public class CreateOrganizationTest {

    @Test
    public void createsAndRegistersOrganizationDatabase() throws Exception {
        String name = "cotest" + System.currentTimeMillis();
        DatabaseHandle db = DatabaseAccess.getDatabaseHandle();
        // If the name already exists, the test fails here, before the try, so the finally never
        // drops a database this test did not create.
        assertFalse(db.exists(name));

        try {
            CreateOrganization.main(new String[] { name });
            assertTrue(db.organizationInitialized(name));
            assertTrue(db.tableExists(name, "Users"));
            Connection con = db.getConnection(name);
            try {
                // The Version row must hold BuildConstants' build number, parsed to a long, and
                // its edition.
                ResultSet rs = con.createStatement().executeQuery("SELECT build, product FROM Version");
                assertTrue(rs.next());
                assertEquals(Long.parseLong(BuildConstants.getProductBuildNumber()), rs.getLong(1));
                assertEquals(BuildConstants.getProductEdition(), rs.getString(2));
                // Only the presence of the client_url option is checked, not its value.
                rs = con.createStatement().executeQuery("SELECT Value FROM Options WHERE Name='client_url'");
                assertTrue(rs.next());
            } finally {
                con.close();
            }
            // The organization is registered in the operator database under Login = the database
            // name, with the same edition as Product.
            con = db.getConnection("WorkspaceOperator");
            try {
                PreparedStatement ps = con.prepareStatement("SELECT Product FROM Organizations WHERE Login=?");
                ps.setString(1, name);
                ResultSet rs = ps.executeQuery();
                assertTrue(rs.next());
                assertEquals(BuildConstants.getProductEdition(), rs.getString(1));
            } finally {
                con.close();
            }
        } finally {
            // Checked first because the creation may have failed before the database was made.
            if (db.exists(name)) {
                db.dropDatabase(name);
            }
        }
        assertFalse(db.exists(name));
    }
}
