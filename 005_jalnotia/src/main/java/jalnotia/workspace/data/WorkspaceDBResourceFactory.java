/*
 * Builds Hibernate and data-source resources lazily and keeps them for reuse. The first call to
 * getSessionFactory, getConfiguration or getHibernateUtil runs configureHibernate, which fills all
 * three fields from one HibernateUtil, while getDataSourceFactory asks the injected builder once.
 * Every public method is synchronized on the instance, so concurrent first calls wait for each
 * other. close releases whichever of the session factory and data source factory were created.
 */
package jalnotia.workspace.data;

import java.net.URL;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import jalnotia.workspace.data.hibernate.HibernateUtil;

public class WorkspaceDBResourceFactory {

    private static Logger logger = Logger.getLogger(WorkspaceDBResourceFactory.class);

    private URL hibernateConfigurationXml;
    private HibernateUtil hUtil;

    private SessionFactory sessionFactory;
    private Configuration cfg;
    private DataSourceFactory dataSourceFactory;
    
    private DataSourceFactoryBuilder dsfBuilder;

    /**
     * Leaves hibernateConfigurationXml null, and that null is what configureHibernate passes to
     * HibernateUtil.
     */
    public WorkspaceDBResourceFactory(DataSourceFactoryBuilder dsfBuilder) {
        this.dsfBuilder = dsfBuilder;
    }

    public WorkspaceDBResourceFactory(URL hibernateConfiguration,
                                      DataSourceFactoryBuilder dsfBuilder) {
        this.dsfBuilder = dsfBuilder;
        this.hibernateConfigurationXml = hibernateConfiguration;
    }
    
    public synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            configureHibernate();
        }
        return sessionFactory;
    }

    public synchronized Configuration getConfiguration() {
        if (cfg == null) {
            configureHibernate();
        }

        return cfg;
    }
    
    public synchronized DataSourceFactory getDataSourceFactory() {
    	if (dataSourceFactory == null) {
    		configureDataSourceFactory();
    	}
    	
    	return dataSourceFactory;
    }

    public synchronized HibernateUtil getHibernateUtil() {
        if (hUtil == null) {
            configureHibernate();
        }
        return hUtil;
    }

    private void configureDataSourceFactory() {
        dataSourceFactory = dsfBuilder.buildDataSourceFactory();
    }

    /**
     * Sets hUtil, sessionFactory and cfg together, which is why any of the three getters can
     * trigger it.
     */
    private void configureHibernate() {
        logger.info("Configuring Hibernate");

        hUtil = new HibernateUtil(hibernateConfigurationXml);

        sessionFactory = hUtil.getSessionFactory();
        cfg = hUtil.getConfiguration();
    }

    /**
     * Each resource is closed in its own try, so a failure on the first still lets the second
     * close; exceptions are logged, not rethrown. Resources never created are skipped.
     */
    public synchronized void close() {
        if (sessionFactory != null) {
            logger.info("Closing SessionFactory");
            try {
                sessionFactory.close();
            } catch (Exception e) {
                logger.error("Closing SessionFactory threw exception!", e);
            }
        }
        if (dataSourceFactory != null) {
            logger.info("Closing DataSourceFactory");
            try {
                dsfBuilder.closeDataSourceFactory(dataSourceFactory);
            } catch (Exception e) {
                logger.error("Closing DataSourceFactory threw exception!", e);
            }
        }
    }
}
