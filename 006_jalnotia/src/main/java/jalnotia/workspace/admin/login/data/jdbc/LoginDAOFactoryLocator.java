package jalnotia.workspace.admin.login.data.jdbc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.data.DataException;
import jalnotia.workspace.admin.login.data.LoginDAOFactory;
import jalnotia.workspace.operator.OperatorDefaults;

/**
 * Locator for LoginDAOFactories. When getFactory(String) is invoked for a
 * specified database a lookup is made to check if a LoginDAOFactory already
 * exists for that value. If no such exists a new LoginDAOFactory is created
 * and returned.
 * 
 */
public class LoginDAOFactoryLocator {
	public static final String DATABASE = "WorkspaceOperator";
	private static final Logger logger = Logger.getLogger(LoginDAOFactoryLocator.class);

	private Map<String, LoginDAOFactory> factories = new HashMap<String, LoginDAOFactory>();

	/**
	 * Loads an instance of the JDBC driver as specified by
	 * OperatorDefaults.getJDBCDrivers().
	 */
	public LoginDAOFactoryLocator() {
		try {
			Class.forName(OperatorDefaults.getJDBCDrivers());
		} catch (ClassNotFoundException e) {
			String msg = "JDBC Driver Class not found: "
			        + OperatorDefaults.getJDBCDrivers();
			logger.error(msg, e);
			throw new DataException(msg, e);
		}
	}

	/**
	 * Close all factories in this instance of the DAOFactoryLocator.
	 */
	public void close() {
		Iterator<LoginDAOFactory> iterator = factories.values().iterator();
		while (iterator.hasNext()) {
			LoginDAOFactory factory = iterator.next();
			
			factory.close();
		}
		factories.clear();
	}

	/**
	 * Uses DATABASE as the database name.
	 * 
	 * @return a Singleton LoginDAOFactory for DATABASE.
	 */
	public LoginDAOFactory getFactory() {
		return getFactory(DATABASE);
	}

	/**
	 * Returns a LoginDAOFactory for a specified database.
	 * 
	 * @param database
	 *            a String representing the database name.
	 * @return a Singleton LoginDAOFactory for database.
	 */
	public LoginDAOFactory getFactory(String database) {
		if (!factories.containsKey(database))
			factories.put(database, new LoginDAOFactoryImpl(database, this));

		return factories.get(database);
	}
}
