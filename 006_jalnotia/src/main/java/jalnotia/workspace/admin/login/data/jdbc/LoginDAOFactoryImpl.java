/*
 * Creates the JDBC DAOs for the login data of one named database, all built on the statement
 * factory inherited from JDBCDAOFactory. Connections are opened on demand through a DatabaseHandle
 * made from the operator JDBC parameters, using the database name fixed at construction. The
 * locator passed in is handed to each OrganizationDAO so that it can reach factories for other
 * databases.
 */
package jalnotia.workspace.admin.login.data.jdbc;

import java.sql.Connection;

import org.apache.log4j.Logger;

import jalnotia.data.DataAccessException;
import jalnotia.data.jdbc.JDBCDAOFactory;
import jalnotia.workspace.admin.login.data.CredentialsDAO;
import jalnotia.workspace.admin.login.data.LoginDAOFactory;
import jalnotia.workspace.admin.login.data.OrganizationDAO;
import jalnotia.workspace.admin.login.data.VersionDAO;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.operator.OperatorDefaults;

/**
 * DAOFactory for getting DAO's for Login domain objects.
 * 
 */
public class LoginDAOFactoryImpl extends JDBCDAOFactory implements
        LoginDAOFactory {
	private static final Logger logger = Logger.getLogger(LoginDAOFactoryImpl.class);
	private String database;
	private LoginDAOFactoryLocator factoryLocator;

	public LoginDAOFactoryImpl(String database,
	        LoginDAOFactoryLocator factoryLocator) {
		setDatabase(database);
		setFactoryLocator(factoryLocator);
	}

	/**
	 * Creates a new connection for the customer login database.
	 * 
	 * @throws DataAccessException
	 *             when the DatabaseHandle cannot open the Connection.
	 */
	@Override
	protected Connection createConnection() {
		DatabaseHandle db = null;

		try {
			// A new DatabaseHandle is built from the operator JDBC parameters on every call; no
			// handle is kept between connections.
			db = DatabaseHandleFactory.create(OperatorDefaults.getJDBCParameters());

			Connection connection = db.getConnection(getDatabase());
			return connection;

		} catch (Exception e) {
			// db is still null if DatabaseHandleFactory.create threw, so the message then shows
			// only the database name instead of the connection URL.
			String msg = "DriverManager failed to create Connection: "
			        + (db != null ? db.getConnectionURL(getDatabase()) : getDatabase());
			logger.info(msg, e);
			throw new DataAccessException(msg, e);
		}
	}

	public VersionDAO createCompatVersionDAO() {
		return new VersionJDBCDAOCompat(getStatementFactory());
	}

	public CredentialsDAO createCredentialsDAO() {
		return new CredentialsJDBCDAO(getStatementFactory());
	}

	public OrganizationDAO createOrganizationDAO() {
		// The organization DAO also gets the locator, because each organization row names another
		// database whose version it loads through that locator's factory for it.
		return new OrganizationJDBCDAO(getStatementFactory(), getFactoryLocator());
	}

	public VersionDAO createVersionDAO() {
		return new VersionJDBCDAO(getStatementFactory());
	}

	private String getDatabase() {
		return database;
	}

	private LoginDAOFactoryLocator getFactoryLocator() {
		return factoryLocator;
	}

	private void setDatabase(String database) {
		this.database = database;
	}

	private void setFactoryLocator(LoginDAOFactoryLocator factoryLocator) {
		this.factoryLocator = factoryLocator;
	}

	
	public Connection getManagedConnection() {
		throw new UnsupportedOperationException(
		        "getManagedConnection is not supported");
	}

	
	public void returnManagedConnection(Connection con) {
		throw new UnsupportedOperationException(
		        "returnManagedConnection is not supported");
	}

}
