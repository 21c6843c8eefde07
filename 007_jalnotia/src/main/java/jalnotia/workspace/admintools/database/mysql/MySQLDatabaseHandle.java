/*
 * MySQL-specific database handle that builds connection URLs, names the schema and operator dump
 * resources, and creates, drops, upgrades and versions organization databases over JDBC. Each
 * operation opens its own connection through the inherited getConnection, does its work, closes
 * the connection in finally, and wraps failures in DatabaseException, except
 * updateDatabaseVersion, which throws IllegalStateException. Creating and dropping switch the
 * session sql_mode to ANSI_QUOTES and restore the value read beforehand. Dropping also deletes the
 * matching Organizations row in WorkspaceOperator. Upgrading runs the organization and operator
 * workers in a fixed order and then calls migrate.
 */
package jalnotia.workspace.admintools.database.mysql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import liquibase.database.Database;
import liquibase.database.MySQLDatabase;

import org.apache.log4j.Logger;

import jalnotia.workspace.admintools.OperatorDatabaseWorker;
import jalnotia.workspace.admintools.OrganizationDatabaseWorker;
import jalnotia.workspace.admintools.database.DatabaseException;
import jalnotia.workspace.admintools.database.DefaultDatabaseHandle;
import jalnotia.workspace.admintools.database.JDBCParameters;

/**
 * Contains mysql specific utilities for accessing the database.
 */
public class MySQLDatabaseHandle extends DefaultDatabaseHandle {
    /**
     * Shared by every method here; each failure is also echoed to System.err before being logged.
     */
    private static final Logger logger = Logger.getLogger(MySQLDatabaseHandle.class);
    // Necessary connection properties for establishing connection
    private static final String DEFAULT_OPTION = "useUnicode=true&characterEncoding=UTF-8";
    /**
     * Used only when the parameters carry a null port; any other value, even an empty string, is
     * appended as is.
     */
    private static final String DEFAULT_PORT = "3306";
    /**
     * The four paths below are returned unchanged by their getters and are not read in this class.
     */
    private static final String CREATE_DUMP = "/jalnotia/workspace/admintools/create/mysql_schema.sql";
    private static final String CONSTRAINT_DUMP = "/jalnotia/workspace/admintools/create/mysql_schema_constraints.sql";
    private static final String OPERATOR_DUMP = "/jalnotia/workspace/admintools/create/operator_MySQL.create_dump";
    private static final String HIBERNATE_PROPERTIES = "/hibernate_MySQL.properties";

    /**
     * The parameters are kept by the superclass as the protected field read by
     * getConnectionURLPattern.
     */
    public MySQLDatabaseHandle(JDBCParameters parameters) {
        super(parameters);
    }

    @Override
    protected String getDefaultDriver() {
        // Class name of the MySQL JDBC driver that this subclass supplies as its default.
        return "com.mysql.jdbc.Driver";
    }

    /**
     * Returns string pattern for constructing standard MySQL connection url.
     * @return the connection url with "{0}" marking to insert database name
     */
    @Override
    public String getConnectionURLPattern() {
        StringBuffer result = new StringBuffer();
        result.append("jdbc:");
        result.append(parameters.getProtocol());
        result.append("://");
        result.append(parameters.getHost());
        result.append(":");
        if(parameters.getPort() == null) {
            result.append(DEFAULT_PORT);
        } else {
            result.append(parameters.getPort());
        }
        result.append("/");
        result.append("{0}");
        result.append("?");
        result.append(DEFAULT_OPTION);
        return result.toString();
    }

    @Override
    public String getCreateDump() {
        return CREATE_DUMP;
    }

    @Override
    public String getOperatorDump() {
        return OPERATOR_DUMP;
    }

    @Override
    public String getConstraintDump() {
        return CONSTRAINT_DUMP;
    }

    public String getHibernatePropertiesFile() {
        return HIBERNATE_PROPERTIES;
    }

    /**
     * Returns the MySQL "now" function.
     * @return "NOW()"
     */
    public String getCurrentDateTimeFunction() {
        return "NOW()";
    }

    /**
     * Check does the database exists
     * @param database name of the database
     * @return false only if the server reports an unknown database, otherwise true
     */
    public boolean exists(String database) {
        // Opening a connection is the test itself, so any error other than one whose message
        // begins "Unknown database" counts as existing; an unreachable server therefore yields
        // true.
        Connection con = null;
        try {
            con = getConnection(database);
            return true;
        } catch (Exception e) {
            String message = e.getMessage();
            if(message.startsWith("Unknown database"))
                return false;
            else
                return true;
        } finally {
            // Only a connection that was actually opened is closed; a close failure is logged, not
            // thrown, so it never changes the returned value.
            try {
                if(con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                logger.error(msg, e);
            }
        }
    }

    @Override
    public void createDatabase(String database) throws DatabaseException {
        // Connects with an empty database name instead of the target, because the target does not
        // exist yet.
        final String template1 = "";
        Connection con = null;
        Statement stmt = null;
        DatabaseMetaData meta = null;
        try {
            con = getConnection(template1);
            stmt = con.createStatement();
            meta = con.getMetaData();
            // Servers with a major version above 4 get the utf8 character set and ANSI_QUOTES
            // handling; older servers get a plain CREATE DATABASE.
            if(meta.getDatabaseMajorVersion() > 4) {
                String sql_mode = "";
                // The current mode is read first so it can be restored after the CREATE; if the
                // CREATE throws, the restore is skipped, but SET without GLOBAL only affects this
                // session, which ends when the connection closes.
                sql_mode = getSqlMode(stmt);
                stmt.execute("SET sql_mode='ANSI_QUOTES'");
                // quoteIdentifier wraps the name in backticks, so a name containing spaces or
                // reserved words is still taken as one identifier.
                stmt.executeUpdate("CREATE DATABASE " + quoteIdentifier(database)
                        + " CHARACTER SET utf8");
                stmt.execute("SET sql_mode='"+sql_mode+"'");
            } else {
                stmt.executeUpdate("CREATE DATABASE " + quoteIdentifier(database));
            }
        } catch (Exception e) {
            final String msg = "Creating database '" + database + "' failed";
            System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
            // Only the message is logged here; the cause travels inside the thrown
            // DatabaseException.
            logger.error(msg);
            throw new DatabaseException(msg, e);
        } finally {
            try {
                // The statement is closed before its connection; one SQLException from either ends
                // the cleanup.
                if(stmt != null) {
                    stmt.close();
                }
                if(con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                logger.error(msg, e);
            }
        }
    }

    public void dropDatabase(String dbName) throws DatabaseException {
        final String template1 = "";
        Connection con = null;
        Statement stmt = null;
        try {
            // Follows the same connect-without-database, save mode, run, restore mode sequence as
            // createDatabase.
            con = getConnection(template1);
            stmt = con.createStatement();
            String sql_mode = "";
            sql_mode = getSqlMode(stmt);
            stmt.execute("SET sql_mode='ANSI_QUOTES'");
            stmt.executeUpdate("DROP DATABASE " + quoteIdentifier(dbName));
            stmt.execute("SET sql_mode='"+sql_mode+"'");
            // Runs only after the DROP succeeded; if it fails, the database is already gone, and
            // its DatabaseException is wrapped again as a "Dropping database" failure.
            removeOrganization(dbName);
        } catch (Exception e) {
            final String msg = "Dropping database '" + dbName + "' failed";
            System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
            logger.error(msg);
            throw new DatabaseException(msg, e);
        } finally {
            try {
                if(stmt != null) {
                    stmt.close();
                }
                if(con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                logger.error(msg, e);
            }
        }
    }

    /**
     * Quotes a database name as a MySQL identifier.
     * @param name database name
     * @return the name enclosed in backticks, with backticks doubled
     */
    private static String quoteIdentifier(String name) {
        // Example: my`db becomes `my``db`, because a doubled backtick inside backticks is a
        // literal backtick in MySQL.
        return "`" + name.replace("`", "``") + "`";
    }

    private void removeOrganization(String dbName) throws DatabaseException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            // The operator database name is fixed; the login is bound as a parameter, so the
            // organization name never becomes SQL text.
            con = getConnection("WorkspaceOperator");
            stmt = con.prepareStatement("DELETE FROM Organizations WHERE Login = ?");
            stmt.setString(1, dbName);
            stmt.executeUpdate();
        } catch (Exception e) {
            final String msg = "Removing organization '" + dbName + "' failed";
            System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
            logger.error(msg);
            throw new DatabaseException(msg, e);
        } finally {
            try {
                if(stmt != null) {
                    stmt.close();
                }
                if(con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                logger.error(msg, e);
            }
        }
    }

    @Override
    public void upgradeDatabase(String dbName) throws DatabaseException {
        // Two connections stay open for the whole upgrade, one to the operator database and one to
        // the organization database.
        Connection operatorCon = null;
        Connection organizationCon = null;
        try {
            operatorCon = getConnection("WorkspaceOperator");
            organizationCon = getConnection(dbName);
            OperatorDatabaseWorker operator = new OperatorDatabaseWorker(
                    operatorCon);
            OrganizationDatabaseWorker organization = new OrganizationDatabaseWorker(
                    organizationCon);

            logger.info("Upgrading '" + organization.getDatabaseName() + "'");
            organization.printInstructions();
            // Order matters: the organization schema is upgraded first, then the operator schema,
            // then the organization-side transformation and history, and last the operator's
            // record of that organization's version.
            organization.upgradeToLatest();
            logger.info("Upgrading operator database");
            operator.printInstructions();
            operator.upgradeToLatest();
            organization.executeSmallBusinessTransformation();
            organization.updateVersionHistory();
            operator.updateOrganizationVersion(organization.getDatabaseName());
        } catch (Exception e) {
            final String msg = "Updating database '" + dbName + "' failed";
            System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
            logger.error(msg);
            throw new DatabaseException(msg, e);
        } finally {
            try {
                if(operatorCon != null && !operatorCon.isClosed()) {
                    operatorCon.close();
                }
                if(organizationCon != null && !organizationCon.isClosed()) {
                    organizationCon.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                logger.error(msg, e);
            }
        }
        // Reached only when no exception was thrown, because the catch rethrows; by this point
        // both connections are closed and migrate opens whatever it needs itself.
        migrate(dbName, null);
    }

    /**
     * Updates database version from creating database schema.
     * @param dbName of the new database
     */
    @Override
    public void updateDatabaseVersion(String dbName) {
        Connection operatorCon = null;
        Connection organizationCon = null;
        // Checked before connecting, because getConnection would fail on a missing database; note
        // that exists reports true for any error other than an unknown database.
        final boolean existingOperatorDB = exists("WorkspaceOperator");
        try {
            operatorCon = getConnection("WorkspaceOperator");
            organizationCon = getConnection(dbName);
            OperatorDatabaseWorker operator = new OperatorDatabaseWorker(operatorCon);
            OrganizationDatabaseWorker organization = new OrganizationDatabaseWorker(organizationCon);
            System.out.println("Checking operator database version...");
            // An existing operator database is upgraded in place; a new one is only stamped with
            // the latest version, since it was just built from the current schema.
            if(existingOperatorDB) {
                operator.upgradeToLatest();
            } else {
                operator.setLatestDatabaseVersion();
            }
            organization.setLatestDatabaseVersion();

        } catch (Exception e) {
            final String msg = "Setting database version '" + dbName + "' failed";
            System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
            logger.error(msg, e);
            // Unlike the other operations this throws an unchecked exception and logs the cause as
            // well.
            throw new IllegalStateException(msg, e);
        } finally {
            try {
                if (operatorCon != null && !operatorCon.isClosed()) {
                   operatorCon.close();
                }
                if (organizationCon != null && !organizationCon.isClosed()) {
                   organizationCon.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                logger.error(msg, e);
            }
        }
    }

    /**
     * Returns the value of the MySQL variable "sql_mode"
     * @param stmt used to execute statements
     * @return sql_mode, or an empty string if it is not set or cannot be read
     */
    private static String getSqlMode(Statement stmt) throws Exception {
        try {
            // SHOW VARIABLES returns Variable_name/Value rows, and only the first row's Value is
            // used. On SQLException the empty string is returned, so the later restore sets
            // sql_mode to ''.
            ResultSet rs = stmt.executeQuery("SHOW VARIABLES LIKE 'sql_mode'");
            String sql_mode = "";
            if(rs.next()) {
                sql_mode = rs.getString("Value");
            }
            return sql_mode;
        } catch (SQLException e) {
            final String msg = "Getting Mysql server variable 'sql_mode' value";
            System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
            logger.error(msg, e);
            return "";
        }
    }

    /**
     * This is how one should backslash-quote data items to pass to the
     * DB. Backslashes themselves also need backslashing.
     * @param s original string
     * @return escaped string
     */
    public String toDbFormat(String s) {
        // Null passes through, and a string with none of the three characters is returned as the
        // same instance without copying.
        if (s == null) {
            return null;
        } else if ((s.indexOf('\'') == -1 && s.indexOf('"') == -1 &&
                s.indexOf('\\') == -1)) {
            return (s);
        }
        // Example: It's a "b" becomes It\'s a \"b\", and a\b becomes a\\b; each quote and
        // backslash gets one leading backslash.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public boolean supportsReplaceMode() {
        return true;
    }

    public String formatDate(Date than) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // pattern uses the JVM default time zone, and its output contains none of the characters
        // toDbFormat escapes, so the result is the formatted text in single quotes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "'" + toDbFormat(formatter.format(than)) + "'";
    }

    public String getSequenceQuery(String table) {
        // Key retrieval goes through JDBC getGeneratedKeys instead, as supportsGetGeneratedKeys
        // reports.
        throw new UnsupportedOperationException(
                "Mysql supports getGeneratedKeys, use the jdbc-specification");
    }

    public boolean supportsGetGeneratedKeys() {
        return true;
    }

    public void setOrderNumberSequenceTo(String databaseName, Long nextOrderNumber) throws DatabaseException {
        Connection con = null;
        try {
            con = getConnection(databaseName);
            Statement stmt = con.createStatement();

            // Unreferenced sequence rows are removed first, because MySQL will not move
            // AUTO_INCREMENT to a value at or below the largest id still in the table.
            cleanOrderNumberSequenceTable(stmt);

            // The next inserted id becomes nextOrderNumber; a null value yields the SQL text
            // "AUTO_INCREMENT=null", which the server rejects, and that surfaces as a
            // DatabaseException.
            stmt.executeUpdate("ALTER TABLE OrderNumberSequence AUTO_INCREMENT=" + nextOrderNumber);
        } catch (Exception e) {
            final String msg = "setting sequence to database '" + databaseName + "' failed";
            System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
            logger.error(msg);
            throw new DatabaseException(msg, e);
        } finally {
            try {
                if (con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (SQLException e) {
                String msg = "Unable to close database connection";
                System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
                logger.error(msg, e);
            }
        }
    }

    /**
     * Creates an SQL connection to the operator database.
     * @return connection to the operator database
     * @throws SQLException thrown if and error occurs while creating the connection
     */
    @Override
    protected Connection getOperatorConnection() throws SQLException {
        // Uses the same fixed operator database name as removeOrganization and the upgrade
        // methods.
        return getConnection("WorkspaceOperator");
    }

    @Override
    protected Database getLiquibaseDatabase() {
        // Returns a new Liquibase MySQL dialect object on each call.
        return new MySQLDatabase();
    }

    @Override
    protected void cleanOrderNumberSequenceTable(Statement stmt) throws SQLException {
        // Multi-table DELETE: the LEFT JOIN keeps every sequence row, and rows with no order whose
        // orderNumber matches their id are removed. Example: with sequence ids 1, 2, 3 and orders
        // numbered 1 and 3, only row 2 goes, and count is 1.
        int count = stmt.executeUpdate("delete OrderNumberSequence from OrderNumberSequence left join Ordr " +
                "on OrderNumberSequence.id=Ordr.orderNumber where Ordr.id is null");
        logger.debug("Cleaning OrderNumberSequenceTable (MySQL): removed " + count + " rows.");
    }
}
