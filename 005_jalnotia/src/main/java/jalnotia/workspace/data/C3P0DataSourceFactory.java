/*
 * Creates and caches one C3P0-backed JDBC DataSource per database name. The database handle
 * supplies the connection URL, driver and credentials, so it must be set before the first
 * getDataSource call for a new name. Whether the WORKSPACE_POOLING environment variable is set
 * decides between an unpooled source and a ComboPooledDataSource. close destroys every cached
 * source and empties the cache, so a later request builds a new one.
 */
package jalnotia.workspace.data;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;

import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import jalnotia.data.DataException;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.JDBCParameters;

public class C3P0DataSourceFactory implements DataSourceFactory {

	private static Logger logger =Logger.getLogger(C3P0DataSourceFactory.class);

	/**
	 * Keyed by database name; each entry stays until close, so repeated requests for the same name
	 * return the same instance.
	 */
	private Map<String, DataSource> dataSources = new HashMap<String, DataSource>();
	private DatabaseHandle databaseHandle;

	public C3P0DataSourceFactory() {
	}

	public void setDatabaseHandle(DatabaseHandle database) {
		this.databaseHandle=database;
	}

	public DatabaseHandle getDatabaseHandle() {
		return this.databaseHandle;
	}

	@Override
	public synchronized DataSource getDataSource(String database) {
		if (database==null) {
			throw new IllegalArgumentException("database cannot be null");
		}
		DataSource ds = dataSources.get(database);
		if (ds==null) {
			ds = createDataSource(database);
			dataSources.put(database,ds);
		}
		return ds;
	}

	private DataSource createDataSource(String database) {
		DataSource ds;
		// Only whether the variable exists matters; any value, empty or not, turns pooling on, and
		// the check is repeated for each new name.
		boolean pooling = System.getenv("WORKSPACE_POOLING") != null;

		if (!pooling) {
			DatabaseHandle dbh = getDatabaseHandle();
			String jdbcUrl = dbh.getConnectionURL(database);
			JDBCParameters parameters = dbh.getParameters();
			logger.debug("Configuring datasource with JDBC URL " + jdbcUrl + " and driver " + parameters.getDriver());
			try {
				// A failure here is logged and rethrown as DataException. In this branch the
				// driver name appears only in the log message and is never passed to the
				// DataSource.
				ds = DataSources.unpooledDataSource(jdbcUrl, parameters.getUser(), parameters.getPassword());
			} catch (SQLException sqle) {
				String message = "Error while trying to create DataSource for database " + database;
				logger.error(message,sqle);
				throw new DataException(message,sqle);
			}
		} else {
			DatabaseHandle dbh = getDatabaseHandle();
			JDBCParameters parameters = dbh.getParameters();
			ComboPooledDataSource cpds = new ComboPooledDataSource();
			try {
				// The pooled branch sets the driver class explicitly. A PropertyVetoException from
				// it is logged and rethrown unchecked, so callers see a RuntimeException rather
				// than a DataException.
				cpds.setDriverClass(parameters.getDriver());
			} catch (PropertyVetoException whatIsThis) {
				logger.error("Could not configure ComboPooledDatasource!. Setting '"+parameters.getDriver()+"' as jdbcDriver property threw Exception", whatIsThis);
				throw new RuntimeException(whatIsThis); //This will not happen unless C3P0 is badly configured
			}

			String jdbcUrl = getDatabaseHandle().getConnectionURL(database);
			logger.debug("Configuring datasource with JDBC URL " + jdbcUrl);
			cpds.setJdbcUrl(jdbcUrl);
			cpds.setUser(parameters.getUser());
			cpds.setPassword(parameters.getPassword());
			ds = cpds;
		}
		return ds;
	}

	public synchronized void close() {
		// Destroys each cached source in turn. A failure is logged and the loop continues, so one
		// bad source does not leave the others open.
		for (DataSource ds : dataSources.values()) {
			try {
				DataSources.destroy(ds);
			} catch (SQLException sqle) {
				logger.error("Exception while trying to clean up datasource",sqle);
			} 
		}
		// The cache is cleared even if some destroy calls failed. The next getDataSource for any
		// name creates a fresh source.
		dataSources.clear();
	}
}
