/*
 * Builds a C3P0DataSourceFactory configured with a database handle derived from the workspace
 * default JDBC parameters, and closes factories of that type only.
 */
package jalnotia.workspace.data;

import org.apache.log4j.Logger;

import jalnotia.workspace.WorkspaceDefaults;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.UnsupportedDatabaseException;

public class WorkspaceDefaultsDataSourceFactoryBuilder implements DataSourceFactoryBuilder {

    Logger logger = Logger.getLogger(WorkspaceDefaultsDataSourceFactoryBuilder.class);
    
    public DataSourceFactory buildDataSourceFactory() {
        
        DatabaseHandle dbHandle = null;
        
        try {
            dbHandle = DatabaseHandleFactory.create(WorkspaceDefaults.getJDBCParameters());
        } catch (UnsupportedDatabaseException e) {
            logger.error("Unsupported database");
        }
        
        logger.info("Creating & configuring C3P0DataSourceFactory");
        C3P0DataSourceFactory dsf = new C3P0DataSourceFactory();
        logger.debug("Configuring C3P0DataSourceFactory");
        dsf.setDatabaseHandle(dbHandle);

        return dsf;
        
    }

    public void closeDataSourceFactory(DataSourceFactory dsf) {
        // Any other implementation is rejected with IllegalArgumentException. A null argument
        // fails the instanceof test and then throws NullPointerException from getClass() while the
        // message is being built.
        if (!(dsf instanceof C3P0DataSourceFactory)) {
            throw new IllegalArgumentException(
                    "I can only close instances of C3P0DataSourceFactory, not " + dsf.getClass().getName());
        }
        
        logger.info("Closing C3P0DataSourceFactory");
        ((C3P0DataSourceFactory)dsf).close();
    }

}
