/*
 * Adapts the generic database handle to Oracle, where workspaces live as schema users inside one
 * SID rather than as separate databases, so creation, deletion and export are refused. Ordinary
 * connections pass the configured SID to the base class, while the operator user gets its own
 * DriverManager connection with operator credentials. Schema setup runs bundled SQL resources
 * through SQLDumpFileReader: the operator dump into the operator schema, then constraints followed
 * by triggers into the workspace. Every method opens its own connection and closes it in a finally
 * block. The rest supplies Oracle SQL fragments: sequence queries instead of generated keys,
 * TO_TIMESTAMP literals, to_char and Oracle Text contains() searches.
 */
package jalnotia.workspace.admintools.database.oracle;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import liquibase.database.Database;
import liquibase.database.OracleDatabase;

import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;

import jalnotia.sse.SQL;
import jalnotia.util.SQLDumpFileReader;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.database.DatabaseException;
import jalnotia.workspace.admintools.database.DefaultDatabaseHandle;
import jalnotia.workspace.admintools.database.HibernateHandle;
import jalnotia.workspace.admintools.database.JDBCParameters;

public class OracleDatabaseHandle extends DefaultDatabaseHandle {

    private static final Logger logger = Logger.getLogger(OracleDatabaseHandle.class);

    /**
     * Used by getConnectionURLPattern whenever the parameters carry no port.
     */
    private static final String DEFAULT_PORT = "1521";
    /**
     * Resource paths handed out by the dump getters; addConstraints executes the constraint and
     * trigger dumps, and populateOperator executes the operator dump.
     */
    private static final String CREATE_DUMP = "/jalnotia/workspace/admintools/create/oracle_schema.sql";
    private static final String CONSTRAINT_DUMP = "/jalnotia/workspace/admintools/create/oracle_schema_constraints.sql";
    private static final String TRIGGER_DUMP = "/jalnotia/workspace/admintools/create/oracle_schema_triggers.sql";
    private static final String OPERATOR_DUMP = "/jalnotia/workspace/admintools/create/operator_Oracle.create_dump";
    private static final String HIBERNATE_PROPERTIES = "/hibernate_Oracle.properties";

    public OracleDatabaseHandle(JDBCParameters parameters) {
        super(parameters);
    }

    @Override
    protected String getDefaultDriver() {
        return "oracle.jdbc.driver.OracleDriver";
    }

    public String getConnectionURLPattern() {
        StringBuffer result = new StringBuffer();
        result.append("jdbc:");
        result.append(parameters.getProtocol());
        result.append(":@");
        result.append(parameters.getHost());
        result.append(":");
        if (parameters.getPort() == null) {
            result.append(DEFAULT_PORT);
        } else {
            result.append(parameters.getPort());
        }
        result.append("/");
        result.append(parameters.getSid());
        return result.toString();
    }

    /**
     * The operator user, matched ignoring case, or the name "WorkspaceOperator" gets operator
     * credentials. Any other name is ignored, and the connection goes to the configured SID.
     */
    public Connection getConnection(String dbName) throws SQLException {
        if (dbName.equalsIgnoreCase(parameters.getOperatorUser()) || dbName.equalsIgnoreCase("WorkspaceOperator")) {
            return getOperatorConnection();
        }
        return super.getConnection(parameters.getSid());
    }

    public String getCreateDump() {
        return CREATE_DUMP;
    }

    public String getOperatorDump() {
        return OPERATOR_DUMP;
    }

    public String getConstraintDump() {
        return CONSTRAINT_DUMP;
    }

    public String getTriggerDump() {
        return TRIGGER_DUMP;
    }

    public String getHibernatePropertiesFile() {
        return HIBERNATE_PROPERTIES;
    }

    public String getCurrentDateTimeFunction() {
        return "SYSDATE";
    }

    /**
     * Probes by opening a connection. Oracle's ORA-12505 message means the listener does not know
     * the SID, so that case answers false. Any other failure becomes a DatabaseException, and
     * success answers true after the probe connection is closed.
     */
    public boolean exists(String sid) throws DatabaseException {
        Connection con = null;
        try {
            con = getConnection(sid);
        } catch (Exception e) {
            // A missing database is detected from the ORA-12505 error code
            String message = e.getMessage();
            if (message.indexOf("ORA-12505") >= 0) {
                return false;
            } else {
                throw new DatabaseException(message, e);
            }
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
        return true;

    }

    /**
     * The operator schema is reached with operator credentials and other names through
     * getConnection. Oracle stores unquoted identifiers in upper case, so both the schema and
     * table names are upper-cased for the metadata lookup, e.g. "Organizations" becomes
     * "ORGANIZATIONS".
     */
    public boolean tableExists(String oracleUsername, String table) throws DatabaseException {
        Connection con = null;
        ResultSet tableNames = null;
        try {
            if (parameters.getOperatorUser().equals(oracleUsername)) {
                con = getOperatorConnection();
            } else {
                con = this.getConnection(oracleUsername);
            }
            DatabaseMetaData metadata = con.getMetaData();
            tableNames = metadata.getTables(null, oracleUsername.toUpperCase(), table.toUpperCase(), null);
            // getTables treats '_' and '%' as pattern wildcards, so the first returned row is also
            // compared exactly against the upper-cased name before reporting true.
            if (!tableNames.next() || !tableNames.getString("TABLE_NAME").equals(table.toUpperCase())) {
                return false;
            }
            return true;
        } catch (SQLException sqle) {
            String msg = "Failed to check table '" + table + "' existance in '" + oracleUsername;
            System.err.println(msg + ". Exception message: '" + sqle.getMessage() + "'");
            logger.error(msg);
            throw new DatabaseException(msg, sqle);
        } finally {
            try {
                if (tableNames != null) {
                    tableNames.close();
                }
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
     * This method and the next two always log to stderr and the logger, then throw. Callers must
     * treat these operations as unavailable in Oracle mode.
     */
    public void createDatabase(String database) throws DatabaseException {
        String msg = "Workspace doesn't support Oracle database creation";
        System.err.println(msg);
        logger.error(msg);
        throw new DatabaseException(msg);
    }

    public void dropDatabase(String database) throws DatabaseException {
        String msg = "Workspace doesn't support Oracle database deletion";
        System.err.println(msg);
        logger.error(msg);
        throw new DatabaseException(msg);
    }

    public void exportData(String database, String toFile) throws DatabaseException {
        String msg = "Workspace doesn't support data export from Oracle database";
        System.err.println(msg);
        logger.error(msg);
        throw new DatabaseException(msg);
    }

    /**
     * The operator schema is an existing Oracle user, so creating it reduces to loading its tables
     * and data.
     */
    public void createAndInitOperatorDatabase() throws DatabaseException {
        populateOperator();
    }

    /**
     * Loads the operator dump as UTF-8 over an operator connection. Any failure, including a
     * missing resource or a bad statement, is rethrown as a DatabaseException that names the
     * operator user.
     */
    public void populateOperator() throws DatabaseException {
        Connection con = null;
        try {
            con = getOperatorConnection();

            // Executes the dump file containing the Operator tables and data.
            SQLDumpFileReader.executeDump(getOperatorDump(), "UTF-8", con);
        } catch (Exception e) {
            String msg = "Creating tables to database '" + parameters.getOperatorUser() + "' failed";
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
     * Creates the operator tables from the dump first if Organizations is missing. It then inserts
     * one row whose Login and Name are both the configured JDBC user, stamped with the product
     * build number and edition.
     */
    protected void addOrganizationToOperator(String dbname) throws DatabaseException {
        Connection con = null;
        PreparedStatement pstmt = null;
        if (!tableExists(parameters.getOperatorUser(), "Organizations")) {
            createAndInitOperatorDatabase();
        }
        String organizationName = parameters.getUser();

        try {
            con = getOperatorConnection();
            pstmt = con.prepareStatement("INSERT INTO Organizations (Login, Name, Build, Product) VALUES (?,?,?,?)");
            pstmt.setString(1, organizationName);
            pstmt.setString(2, organizationName);
            // The build number must parse as a long; a NumberFormatException here is not caught by
            // the SQLException handler and propagates to the caller.
            pstmt.setLong(3, Long.parseLong(BuildConstants.getProductBuildNumber()));
            pstmt.setString(4, BuildConstants.getProductEdition());
            pstmt.executeUpdate();
        } catch (SQLException sqle) {
            // Every SQLException from the insert is reported as an already existing organization
            // and only logged at info level, so this method never fails on an insert error.
            String msg = "Operator database already contains organization '" + organizationName + "'";
            System.out.println("INFO: " + msg);
            logger.info(msg);
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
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
     * Bypasses the base getConnection so the operator user and password are used against the same
     * SID URL.
     */
    protected Connection getOperatorConnection() throws SQLException {
        return DriverManager.getConnection(super.getConnectionURL(parameters.getSid()), parameters.getOperatorUser(),
                parameters.getOperatorPassword());
    }

    /**
     * Runs in two phases, each with its own connection: constraints first, then triggers. If the
     * constraint phase fails, the exception leaves the method before any triggers are created.
     */
    protected void addConstraints(String dbName) throws DatabaseException {
        Connection con = null;
        try {
            con = getConnection(dbName);

            // Executes the dump file containing Oracle workspace constraints
            SQLDumpFileReader.executeDump(getConstraintDump(), "UTF-8", con);
        } catch (Exception e) {
            String msg = "Adding constraints to tables '" + dbName + "' failed";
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
        // Reset so that if opening the second connection fails, the finally block does not inspect
        // the already closed first connection.
        con = null;
        try {
            con = getConnection(dbName);

            // Executes the dump file containing Oracle workspace triggers
            SQLDumpFileReader.executeDumpOracle(getTriggerDump(), "UTF-8",'/', con);
        } catch (Exception e) {
            String msg = "Creating triggers to '" + dbName + "' failed";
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
     * Writes the version row through the operator connection whatever dbName is given. An
     * SQLException, such as a duplicate row, is taken to mean the version is already current and
     * is only logged.
     */
    @Override
    public void updateDatabaseVersion(String dbName) {

        // Fixed version number written into DatabaseVersion.
        Long build = 1001L;
        PreparedStatement insertStmt = null;
        Connection con = null;
        String insertQuery = "INSERT INTO DatabaseVersion (version) VALUES (?)";

        try {
            con = getOperatorConnection();
            insertStmt = con.prepareStatement(insertQuery);
            insertStmt.setLong(1, build);
            insertStmt.executeUpdate();
        } catch (SQLException sqle) {
            String msg = "Existing Operator database already the latest version";
            System.out.println("INFO: " + msg);
            logger.info(msg);
        } finally {
            try {
                if (insertStmt != null) {
                    insertStmt.close();
                }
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

    public boolean supportsReplaceMode() {
        return false;
    }

    /**
     * Escapes single quotes for use in Oracle SQL string literals.
     * 
     * @param s The input string.
     * @return a String
     */
    public String toDbFormat(String s) {
        // Null comes back as null, and a string without quotes is returned unchanged. Otherwise
        // each single quote is doubled, so O'Neil becomes O''Neil.
        if (s == null) {
            return null;
        }
        if (s.indexOf('\'') == -1) {
            return s;
        }

        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns a Oracle's TO_TIMESTAMP which converts the supported Java timestamp string to Date.
     * 
     * @param than A java.util.Date.
     */
    public String formatDate(Date than) {
        // Uses a two-digit year and English month abbreviations from Locale.US, and keeps only
        // whole seconds. The Oracle mask DD-MON-RR HH24.MI.SS matches this pattern field for
        // field, and RR maps the two-digit year into a century window.
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MMM-yy HH.mm.ss", Locale.US);
        String oracleTimestampFormat = "DD-MON-RR HH24.MI.SS";
        // Explicitly specifying language to avoid problems when default locale is set to non-english
        // TODO: Should get the language as a parameter.
        String defaultOracleDateLanguage = "AMERICAN";
        // Pinning nls_date_language to AMERICAN keeps Oracle parsing the English month
        // abbreviations even if the session language differs.
        return "TO_TIMESTAMP('" + formatter2.format(than) + "', '" + oracleTimestampFormat +
                "', 'nls_date_language = " + defaultOracleDateLanguage + "')";
    }

    /**
     * Returns a SQL string to get the current value of the table's sequence.<br>
     * For example, for table <code>user</code>:<br>
     * 
     * <pre>
     *   select user_seq.currval from dual
     * </pre>
     * 
     */
    public String getSequenceQuery(String table) {
        // In Oracle, currval is defined only after nextval has run in the same session. This query
        // therefore works only on the connection that just inserted through the table's sequence.
        return "select " + table + "_seq.currval from dual";
    }

    /**
     * Reports that JDBC generated keys are unsupported; getSequenceQuery is the Oracle way to read
     * back a new row's id.
     */
    public boolean supportsGetGeneratedKeys() {
        return false;
    }

    /**
     * Clears the sequence table, drops the sequence and recreates it starting at nextOrderNumber;
     * e.g. 5000 gives "START WITH 5000". If the DROP fails, for instance because the sequence is
     * missing, the CREATE is skipped and a DatabaseException is thrown.
     */
    public void setOrderNumberSequenceTo(String databaseName, Long nextOrderNumber) throws DatabaseException {
        Connection con = null;

        try {
            con = getConnection(databaseName);
            Statement stmt = con.createStatement();
            // Clears the order number sequence table before the sequence is recreated.
            cleanOrderNumberSequenceTable(stmt);
            stmt.execute("DROP SEQUENCE ordernumbersequence_seq");
            stmt.execute("CREATE SEQUENCE ordernumbersequence_seq START WITH " +
                    nextOrderNumber);
        } catch (Exception e) {
            String msg = "setting sequence to database '" + databaseName + "' failed";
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

    @Override
    protected Database getLiquibaseDatabase() {
        return new OracleDatabase();
    }

    /**
     * Wraps the property in to_char, e.g. "price" becomes "to_char(price)".
     */
    public String getToStringFunction(String propertyName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("to_char(").append(propertyName).append(")");
        return buffer.toString();
    }
    
    @Override
    public HibernateHandle getHibernateHandle() {
        // An anonymous handle that overrides only the text-search restriction, replacing it with
        // the Oracle Text criterion.
        return new HibernateHandle() {
            @Override
            public Criterion getTextSearchRestriction(String property, String textToSearch, MatchMode matchMode) {
                return new OracleTextSearchRestriction(property, textToSearch, matchMode);
            }
        };
    }
    
    /**
     * Generates an Oracle Text contains() condition for searching values like 'val%'. 
     */
    @Override
    public String whereLike(String col, String val) {
        StringBuffer buffer = new StringBuffer();
        // For column "name" and value "Smi" this yields " contains(name,'Smi%')>0 ", with the
        // value passed through SQL.toDbFormat before it is embedded in the literal. The leading
        // and trailing spaces let it be concatenated into a WHERE clause. Oracle Text's contains()
        // needs a text index on the column.
        buffer.append(" contains(").append(col).append(",'").append(SQL.toDbFormat(val)).append("%')>0 ");
        return buffer.toString();
    }
    
}
