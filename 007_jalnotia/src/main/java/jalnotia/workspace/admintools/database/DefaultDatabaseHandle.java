/*
 * Provides the shared JDBC logic for provisioning and upgrading organization databases, while each
 * subclass supplies the URL pattern, the default driver, the DDL dump paths, database creation,
 * the version update and the Liquibase database. createAndInitOrganizationDatabase runs a fixed
 * sequence: create the database if it is absent, run the create DDL, load an XML data set, add
 * constraints, optionally set the client URL, record the build in Version, register the
 * organization in the operator database, and let the subclass update the version. Each step opens
 * its own connection through getConnection and closes it in a finally block. Most failures are
 * wrapped in DatabaseException.
 */
package jalnotia.workspace.admintools.database;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Properties;

import liquibase.CompositeFileOpener;
import liquibase.FileOpener;
import liquibase.FileSystemFileOpener;
import liquibase.Liquibase;
import liquibase.database.Database;

import org.apache.log4j.Logger;
import org.dbunit.database.DatabaseConfig;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.xml.XmlDataSet;
import org.dbunit.operation.DatabaseOperation;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

import jalnotia.sse.SQL;
import jalnotia.util.SQLDumpFileReader;
import jalnotia.workspace.admintools.BuildConstants;
import jalnotia.workspace.admintools.database.oracle.OracleWorkspaceDataTypeFactory;

/**
 * Handle all server-specific data for given database server.
 * 
 */
public abstract class DefaultDatabaseHandle implements DatabaseHandle {

	private static final Logger logger = Logger.getLogger(DefaultDatabaseHandle.class);

	/**
	 * Compared against parameters.getProtocol(): ORACLE by prefix in importData, POSTGRESQL by
	 * exact equality elsewhere.
	 */
	protected static final String POSTGRESQL = "postgresql";
	protected static final String MYSQL = "mysql";
	protected static final String ORACLE = "oracle";

	/**
	 * Classpath resource used as the import data set whenever dataDump is null or empty.
	 */
	private static final String DATA_DUMP = "/jalnotia/workspace/admintools/create/dataDump.xml";
	private static final String CHARSET = "UTF-8";
	protected JDBCParameters parameters;
	private String dataDump;

	/**
	 * loadDriver runs during construction and may call getDefaultDriver, so a subclass
	 * implementation must not rely on subclass instance fields, which are not yet initialized at
	 * that point.
	 */
	protected DefaultDatabaseHandle(JDBCParameters parameters) {
		this.parameters = parameters;
		loadDriver();
	}

	public JDBCParameters getParameters() {
		return parameters;
	}

	@Override
	public Connection getConnection(String database) throws SQLException {
		// Uses the regular user and password from parameters, not the operator credentials.
		return initConnection(getConnectionURL(database));
	}

	private Connection initConnection(String connectionURL) throws SQLException {
		return DriverManager.getConnection(connectionURL, parameters.getUser(), parameters.getPassword());
	}

	private String getDataDump() {
		// Null and empty are treated alike, so either falls back to the bundled DATA_DUMP
		// resource.
		if (this.dataDump == null || this.dataDump.equals("")) {
			return DATA_DUMP;
		} else {
			return this.dataDump;
		}
	}

	/**
	 * Fetches jdbc driver class name from parameters. If it is null, implementation class specified default driver.
	 */
	protected void loadDriver() {
		String driver = parameters.getDriver();
		// A null driver falls back to the subclass default; an empty string is passed to
		// Class.forName as is.
		if (driver == null) {
			driver = getDefaultDriver();
		}

		try {
			logger.debug("loading jdbc driver: " + driver);
			// Loading the class lets the driver register itself with DriverManager, which
			// initConnection relies on.
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			String msg = "Unable to find driver '" + driver + "'";
			logger.error(msg);
			// The unchecked exception propagates out of the constructor, so no handle exists
			// without a loadable driver.
			throw new IllegalStateException(msg, e);
		}
	}

	public Properties getHibernateProperties() {
		Properties properties = new Properties();
		logger.debug("Hibernate configuration file: " + getHibernatePropertiesFile());
		// A path with a leading slash is resolved from the classpath root; otherwise it is
		// resolved relative to the runtime subclass's package.
		InputStream in = getClass().getResourceAsStream(getHibernatePropertiesFile());
		// A missing resource yields empty Properties, and a failed load is only logged, so callers
		// never get an exception here.
		if (in != null) {
			try {
				properties.load(in);
			} catch (IOException e) {
				logger.error("Could not load hibernate properties.", e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					logger.error("Could not close hibernate properties input stream.", e);
				}
			}
		}
		return properties;
	}

	/**
	 * The order matters: tables must exist before the data import, and constraints come after it
	 * so the imported rows are not checked while loading. Options must already hold its row before
	 * setClientURL updates it.
	 */
	@Override
	public void createAndInitOrganizationDatabase(String dbName, String clientURL) throws DatabaseException {
		// An existing database is reused, but createTables still runs against it.
		if (!exists(dbName)) {
			createDatabase(dbName);
		}
		createTables(dbName);
		importData(dbName);
		addConstraints(dbName);
		// A null or empty URL leaves the imported Options value unchanged.
		if (clientURL != null && !clientURL.equals("")) {
			setClientURL(dbName, clientURL);
		}
		updateVersionHistory(dbName);
		addOrganizationToOperator(dbName);
		updateDatabaseVersion(dbName);
	}

	private void createTables(String dbName) throws DatabaseException {
		Connection con = null;
		try {
			con = getConnection(dbName);
			// The dump is read as UTF-8. Any exception, checked or not, is reported on stderr and
			// in the log, then rethrown wrapped.
			SQLDumpFileReader.executeDump(getCreateDump(), CHARSET, con);
		} catch (Exception e) {
			String msg = "Creating tables to database '" + dbName + "' failed";
			System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
			logger.error(msg);
			throw new DatabaseException(msg, e);
		} finally {
			try {
				// Closing is guarded so an already closed connection is skipped; a close failure
				// is only logged and does not mask the primary exception.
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
	 * Protected, unlike createTables, so a subclass may replace how constraints are applied.
	 */
	protected void addConstraints(String dbName) throws DatabaseException {
		Connection con = null;
		try {
			con = getConnection(dbName);
			SQLDumpFileReader.executeDump(getConstraintDump(), CHARSET, con);
		} catch (Exception e) {
			String msg = "Creating tables to database '" + dbName + "' failed";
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

	private void importData(String dbName) throws DatabaseException {
		Connection con = null;
		IDatabaseConnection connection = null;
		try {
			con = getConnection(dbName);
			connection = new DatabaseConnection(con);
			// Prefix match, so any protocol beginning with the ORACLE constant gets the custom
			// data type factory before the data set is read.
			if (parameters.getProtocol().startsWith(ORACLE)) {
				DatabaseConfig config = connection.getConfig();
				config.setProperty(DatabaseConfig.PROPERTY_DATATYPE_FACTORY, new OracleWorkspaceDataTypeFactory());
			}
			if (getDataDump() == null) {
				String msg = "Path to data dump file not specified";
				System.err.println(msg);
				logger.error(msg);
				throw new DatabaseException(msg);
			}
			// The resource is resolved on the classpath like the Hibernate properties file; the
			// stream is closed in the inner finally even if the insert fails.
			InputStream dataIn = getClass().getResourceAsStream(getDataDump());
			try {
				IDataSet dataSet = new XmlDataSet(dataIn);
				// CLEAN_INSERT first deletes all rows from every table named in the data set, then
				// inserts the data set's rows, so rerunning the import replaces the data rather
				// than duplicating it.
				DatabaseOperation.CLEAN_INSERT.execute(connection, dataSet);
			} finally {
				if (dataIn != null) {
					dataIn.close();
				}
			}
		} catch (Exception e) {
			String msg = "Importing data from '" + getDataDump() + "' to '" + dbName + "' database failed";
			System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
			logger.error(msg);
			throw new DatabaseException(msg, e);
		} finally {
			// Closing the DbUnit connection also closes the JDBC connection it wraps.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					String msg = "Unable to close database connection";
					System.err.println(msg + ". Exception message: '" + e.getMessage() + "'");
					logger.error(msg);
				}
			}
		}
	}

	/**
	 * Writes every table visible to the connection in the same XmlDataSet format that importData
	 * reads.
	 */
	@Override
	public void exportData(String dbName, String filePath) throws DatabaseException {
		Connection con = null;
		IDatabaseConnection connection = null;
		try {
			con = getConnection(dbName);
			connection = new DatabaseConnection(con);
			// The file name is checked only after the connection is opened; the finally still
			// closes it.
			if (filePath == null || filePath.equals("")) {
				String msg = "Data dump file name not specified";
				logger.error(msg);
				throw new DatabaseException(msg);
			}
			// FileWriter encodes with the platform default charset, not CHARSET.
			FileWriter writer = new FileWriter(filePath);
			try {
				XmlDataSet.write(connection.createDataSet(), writer);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			String msg = "Exporting data from '" + dbName + "' to '" + filePath + "' failed";
			logger.error(msg);
			throw new DatabaseException(msg, e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					String msg = "Unable to close database connection";
					logger.error(msg);
				}
			}
		}
	}

	/** Sets client URL in "Options" table. */
	public void setClientURL(String dbName, String URL) throws DatabaseException {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = getConnection(dbName);
			// Only the row with Name client_url is touched; if it is missing, zero rows change and
			// no error is raised.
			pstmt = con.prepareStatement("UPDATE Options set Value=? where Name='client_url'");
			pstmt.setString(1, URL);
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			String msg = "Couldn't set client URL to '" + URL + "'";
			System.err.println(msg + ". Exception message: '" + sqle.getMessage() + "'");
			logger.error(msg);
			throw new DatabaseException(msg, sqle);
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

	protected void updateVersionHistory(String dbName) {
		// A non-numeric build number throws NumberFormatException, which is not caught here.
		Long build = Long.parseLong(BuildConstants.getProductBuildNumber());
		PreparedStatement queryStmt = null;
		PreparedStatement insertStmt = null;
		ResultSet rs = null;
		Connection con = null;
		// The timestamp comes from a database-specific SQL function spliced into the statement
		// text, while the other values are bound parameters.
		String insertQuery = "INSERT INTO Version (build, version, time, product) VALUES (?, ?, " + getCurrentDateTimeFunction() + ", ?)";
		try {
			con = getConnection(dbName);
			queryStmt = con.prepareStatement("SELECT * FROM Version WHERE build=?");
			queryStmt.setLong(1, build);
			rs = queryStmt.executeQuery();
			// The insert happens only when no row has this build, so repeated calls add at most
			// one row per build.
			if (!rs.next()) {
				insertStmt = con.prepareStatement(insertQuery);
				insertStmt.setLong(1, build);
				insertStmt.setString(2, BuildConstants.getProductVersion());
				insertStmt.setString(3, BuildConstants.getProductEdition());
				insertStmt.executeUpdate();
			}
		} catch (SQLException sqle) {
			String infoMsg = "Database already contains current version of Workspace";
			System.out.println("INFO: " + infoMsg);
			logger.info(infoMsg, sqle);
		} finally {
			try {
				if (queryStmt != null) {
					queryStmt.close();
				}
				if (insertStmt != null) {
					insertStmt.close();
				}
				if (rs != null) {
					rs.close();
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

	/** Creates tables in WorkspaceOperator schema */
	private void populateOperator() throws DatabaseException {
		Connection con = null;
		try {
			// Uses the operator connection, not getConnection, so the operator's own credentials
			// and URL apply.
			con = getOperatorConnection();
			SQLDumpFileReader.executeDump(getOperatorDump(), CHARSET, con);
		} catch (Exception e) {
			String msg = "Creating tables to database 'WorkspaceOperator' failed";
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

	protected void createAndInitOperatorDatabase() throws DatabaseException {
		// The operator schema is populated only when it is created here; an existing operator
		// database is used as it is.
		if (!exists("WorkspaceOperator")) {
			createDatabase("WorkspaceOperator");
			populateOperator();
		}
	}

	/** Adds created Workspace schema to WorkspaceOperator database */
	protected void addOrganizationToOperator(String dbName) throws DatabaseException {
		createAndInitOperatorDatabase();
		String opratorTable = "Organizations";
		String organizationName = dbName;

		// For example, dbName "AcmeOrg" on postgresql becomes login and name "acmeorg" in table
		// "organizations". Other protocols keep the case given.
		if (this.parameters.getProtocol().equals(POSTGRESQL)) {
			organizationName = organizationName.toLowerCase();
			opratorTable = opratorTable.toLowerCase();
		}

		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = getOperatorConnection();
			// The table name is concatenated into the SQL; all row values are bound.
			pstmt = con.prepareStatement("INSERT INTO " + opratorTable + " (Login, Name, Build, Product) VALUES (?,?,?,?)");
			pstmt.setString(1, organizationName);
			pstmt.setString(2, organizationName);
			pstmt.setLong(3, Long.parseLong(BuildConstants.getProductBuildNumber()));
			pstmt.setString(4, BuildConstants.getProductEdition());
			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			// Only an integrity constraint violation (SQLState class 23) is reported as an existing
			// organization and swallowed.
			if (sqle.getSQLState() == null || !sqle.getSQLState().startsWith("23")) {
				String errMsg = "Adding organization '" + organizationName + "' to operator database failed";
				logger.error(errMsg, sqle);
				throw new DatabaseException(errMsg, sqle);
			}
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
	 * The database name is passed as the metadata catalog and the schema pattern "%" searches all
	 * schemas.
	 */
	public boolean tableExists(String database, String table) throws DatabaseException {
		Connection con = null;
		ResultSet tableNames = null;
		try {
			con = getConnection(database);
			DatabaseMetaData metadata = con.getMetaData();
			String[] types = new String[] { "TABLE" };
			tableNames = null;
			if (this.parameters.getProtocol().equals(POSTGRESQL)) {
				// PostgreSQL metadata holds folded lowercase names, so the pattern is lowercased
				// to match.
				tableNames = metadata.getTables(database, "%", table.toLowerCase(), types);
			} else {
				tableNames = metadata.getTables(database, "%", table, types);
			}
			// The name is a LIKE pattern for getTables, so only the first row is checked with a
			// case-insensitive comparison. An empty result, or a first row such as "AXB" for the
			// pattern "A_B", gives false.
			if (tableNames.next() && tableNames.getString("TABLE_NAME").toUpperCase().equals(table.toUpperCase())) {
				return true;
			} else {
				return false;
			}
		} catch (SQLException sqle) {
			String msg = "Failed to check table '" + table + "' existance in '" + database;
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

	protected void migrate(String dbName, String context) throws DatabaseException {
		Connection con = null;
		try {
			con = getConnection(dbName);
			// The file system is searched before CustomFileOpener when resolving the changelog and
			// its includes.
			CustomFileOpener clOpener = new CustomFileOpener();
			FileSystemFileOpener fsOpener = new FileSystemFileOpener();
			Database lDatabase = getLiquibaseDatabase();
			// Liquibase works on the same connection, which is closed in the finally after the
			// update.
			lDatabase.setConnection(con);

			Liquibase liquibase = new Liquibase("/jalnotia/workspace/admintools/upgrade/organization/root.changelog.xml", new CompositeFileOpener(
					new FileOpener[] { fsOpener, clOpener }), lDatabase);
			// With a null context, as from upgradeDatabase, Liquibase applies changesets
			// regardless of their context.
			liquibase.update(context);
		} catch (Exception e) {
			String msg = "Failed to update '" + dbName + "'";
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
	public void upgradeDatabase(String dbName) throws DatabaseException {
		// Runs the changelog, then records the current build. Unlike initialization, it does not
		// call updateDatabaseVersion.
		migrate(dbName, null);
		updateVersionHistory(dbName);
	}

	@Override
	public String getConnectionURL(String database) {
		// A non-null override wins even if it is empty.
		String urlPattern = parameters.getUrlPatternOverride();
		if (urlPattern == null) {
			urlPattern = getConnectionURLPattern();
		}
		String connUrl = MessageFormat.format(urlPattern, database);

		logger.debug("Database connection url for database '" + database + "' ='" + connUrl + "'");
		return connUrl;
	}

	@Override
	public boolean organizationInitialized(String database) throws DatabaseException {
		return tableExists(database, "DatabaseVersion");
	}

	@Override
	public String getToStringFunction(String propertyName) {
		// default implementation just returns propertyName
		return propertyName;
	}

	/**
	 * This method gives JDBC connection for the WorkspaceOperator database.
	 * 
	 * @return Connection
	 * @throws SQLException
	 *             if the connection cannot be opened
	 */
	protected abstract Connection getOperatorConnection() throws SQLException;

	/**
	 * Fetches connection url pattern from database-specific configuration.
	 * 
	 * @return Connection url. Contains one parameter (database name) in place of
	 *         database name (string format compatible).
	 */
	public abstract String getConnectionURLPattern();

	/**
	 * Fetches jdbc driver class name from database-specific configuration.
	 * 
	 * @return Jdbc driver class name.
	 */
	protected abstract String getDefaultDriver();

	/** Fetches path to DDL in order to create database tables. */
	protected abstract String getCreateDump();

	/** Fetches path to DDL in order to create database tables constraints */
	protected abstract String getConstraintDump();

	/** Fetches path to DDL in order to create database of WorkspaceOperator */
	protected abstract String getOperatorDump();

	/** Logic for creating new organization database */
	protected abstract void createDatabase(String dbName) throws DatabaseException;

	/**
	 * Populate database version values after migration to all required tables
	 * and columns
	 * 
	 * @param dbName
	 */
	protected abstract void updateDatabaseVersion(String dbName);

	/**
	 * Returns the Liquibase Database that migrate binds to the organization connection before
	 * running the changelog.
	 */
	protected abstract Database getLiquibaseDatabase();

	/**
	 * Removes OrderNumberSequence rows that are not referenced by any order.
	 */
	protected void cleanOrderNumberSequenceTable(Statement stmt) throws SQLException {
		// The left join keeps sequence rows with no matching order. For example, ids 1, 2 and 3
		// with orders numbered 1 and 3 delete only id 2. The caller owns and closes stmt.
		int count = stmt.executeUpdate("delete from OrderNumberSequence where id in (select ons.id from OrderNumberSequence ons left join Ordr o on o.orderNumber=ons.id where o.id is null)");
		logger.debug("Cleaning OrderNumberSequenceTable (ANSI SQL): removed " + count + " rows.");
	}
	
	@Override
	public HibernateHandle getHibernateHandle() {
		// Creates a new stateless handle on every call. Its text search is a plain LIKE, and
		// matchMode decides where the wildcards go.
		return new HibernateHandle() {
			@Override
			public Criterion getTextSearchRestriction(String column, String string, MatchMode matchMode) {
				return Restrictions.like(column, string, matchMode);
			}
		};
	}
	
	@Override
	public String whereLike(String col, String val) {
		// Wraps the value in % on both sides before delegating, so "abc" is matched as "%abc%";
		// val itself is not escaped here.
		return SQL.whereLike(col, '%' + val + '%');
	}

}
