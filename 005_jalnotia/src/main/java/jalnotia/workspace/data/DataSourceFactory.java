package jalnotia.workspace.data;

import javax.sql.DataSource;

import jalnotia.workspace.admintools.database.DatabaseHandle;

/**
 * A factory interface for connecting to a database
 * 
 */
public interface DataSourceFactory {

	/**
	 * Connect to the database with the name of <code>database</code>
	 * 
	 * @param database
	 *            The name of the database to use
	 * @return A DataSource for that database
	 */
	public abstract DataSource getDataSource(String database);

	/**
	 * C3P0DataSourceFactory builds every connection URL, driver and login from this handle.
	 */
	public DatabaseHandle getDatabaseHandle();

}
