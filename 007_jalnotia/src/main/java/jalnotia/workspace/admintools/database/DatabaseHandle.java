/*
 * Defines the operations the admin tools need on a per-organization database: obtaining
 * connections, checking existence, creating, dropping, exporting and upgrading it, plus small SQL
 * dialect helpers such as date formatting, LIKE clauses and sequence queries.
 * DatabaseHandleFactory picks the implementation from the JDBC protocol, and callers such as
 * DatabaseImporter use only this interface.
 */
package jalnotia.workspace.admintools.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

public interface DatabaseHandle {

    /**
     * DatabaseImporter wraps the returned connection in a DbUnit DatabaseConnection and closes it
     * through that wrapper once the import ends.
     */
    public Connection getConnection(String organizationName) throws SQLException;

    public String getHibernatePropertiesFile();

    /**
     * DatabaseImporter calls this before opening any connection and exits with status 1 when it
     * returns false.
     */
    public boolean exists(String organizationName) throws DatabaseException;

    public void createAndInitOrganizationDatabase(String name, String organizationId) throws DatabaseException;

    public void dropDatabase(String name) throws DatabaseException;

    public void exportData(String name, String dumpFilePath) throws DatabaseException;

    public void upgradeDatabase(String organizationName) throws DatabaseException;

    public boolean tableExists(String organization, String table) throws DatabaseException;

    public void setClientURL(String organization, String clientURL) throws DatabaseException;

    public String getCurrentDateTimeFunction();

    public JDBCParameters getParameters();

    public String getConnectionURL(String organization);

    public boolean supportsReplaceMode();

    public String toDbFormat(String tableName);

    public String formatDate(Date d);

    public boolean supportsGetGeneratedKeys();

    public String getSequenceQuery(String sql);

    public void setOrderNumberSequenceTo(String organizationName, Long orderNumber) throws DatabaseException;

    public boolean organizationInitialized(String name) throws DatabaseException;

    public String getToStringFunction(String sql);

    public HibernateHandle getHibernateHandle();

    public String whereLike(String whereColumnName, String likeValue);

}
