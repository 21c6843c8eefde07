/*
 * Keeps one database transaction per thread. A setup method builds a DAO factory and a
 * ManagerFactory on top of it and stores the pair in a ThreadLocal. getManagerFactory reads that
 * pair, and commit or rollback end it by closing the DAO factory and clearing the thread's slot.
 * Webshop setups may use a per-database resource factory built from a hibernate.cfg.xml that is
 * looked for once per database, while setupTransaction always uses the shared default factory.
 */
package jalnotia.workspace.webapp;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.data.WorkspaceDAOFactoryImpl;
import jalnotia.workspace.data.WorkspaceDBResourceFactory;
import jalnotia.workspace.data.WorkspaceDefaultsDataSourceFactoryBuilder;
import jalnotia.workspace.domain.ManagerFactory;

public class DatabaseTransactionManager {
	private static WorkspaceDBResourceFactory defaultResourceFactory;
	/**
	 * Holds per-database resource factories built from a special Hibernate configuration.
	 * Databases without one have no entry and use defaultResourceFactory.
	 */
	private static Map<String, WorkspaceDBResourceFactory> specialFactories = new ConcurrentHashMap<String, WorkspaceDBResourceFactory>();
	/**
	 * Databases already looked up by initConfiguration, including those with no special
	 * configuration. The file lookup therefore happens at most once per database until
	 * releaseConfiguration clears this set.
	 */
	private static Set<String> checkedDatabases = new HashSet<String>();
	
	static {
		defaultResourceFactory = new WorkspaceDBResourceFactory(new WorkspaceDefaultsDataSourceFactoryBuilder());
	}

    public static void initConfigurationToMemory() {
        defaultResourceFactory.getDataSourceFactory();    // to cause creation of datasource
        defaultResourceFactory.getSessionFactory();
    }

    /**
     * Closes every resource factory and forgets the checked databases. defaultResourceFactory is
     * set to null and is not recreated here.
     */
    public static void releaseConfiguration() {
        defaultResourceFactory.close();
        defaultResourceFactory = null;
        
        for (WorkspaceDBResourceFactory rf : specialFactories.values()) {
        	rf.close();
        }
        specialFactories.clear();
        checkedDatabases.clear();
    }

    

	/**
	 * Slot 0 holds the WorkspaceDAOFactory and slot 1 the ManagerFactory built on it. An empty
	 * slot means no transaction is set up on this thread.
	 */
	private static ThreadLocal<Object[]> threadLocal = new ThreadLocal<Object[]>();

    /**
     * Uses the default resource factory's session factory and the data source it gives for the
     * named database.
     */
    public static void setupTransaction(String forDatabase) {
    	DataSource ds = defaultResourceFactory.getDataSourceFactory().getDataSource(forDatabase);
        WorkspaceDAOFactory daoFactory = new WorkspaceDAOFactoryImpl(defaultResourceFactory.getSessionFactory(), ds, forDatabase);
        ManagerFactory mngrFactory = new ManagerFactory(daoFactory);
        Object[] daoAndManager = new Object[]{daoFactory, mngrFactory};
        threadLocal.set(daoAndManager);
    }
    
    public static void setupTransactionForWebshop(String forDatabase) {
        initConfiguration(forDatabase);
        
    	// With a special factory, ds stays null and only that factory's session factory is passed
    	// on. Otherwise the default factory supplies both.
    	DataSource ds = null;
    	WorkspaceDBResourceFactory rf = specialFactories.get(forDatabase);
    	
    	if (rf == null) {
    		rf = defaultResourceFactory;
    		ds = defaultResourceFactory.getDataSourceFactory().getDataSource(forDatabase);
    	}
    	
        WorkspaceDAOFactory daoFactory = new WorkspaceDAOFactoryImpl(rf.getSessionFactory(), ds, forDatabase);
    	
        ManagerFactory mngrFactory = new ManagerFactory(daoFactory);
        Object[] daoAndManager = new Object[]{daoFactory, mngrFactory};
        threadLocal.set(daoAndManager);
    }
    
    /**
     * Synchronized so that two threads asking for the same new database do not both build a
     * resource factory.
     */
    private static synchronized void initConfiguration(String forDatabase) {
    	if (!checkedDatabases.contains(forDatabase)) {
    		URL hibernateConfiguration = null;
    		
    	    if (System.getenv("WORKSPACE_HOME") != null)
    	    {
    	    	
    	         // For example, WORKSPACE_HOME=/opt/ws and database shop give
    	         // /opt/ws/conf/shop/hibernate.cfg.xml. Without WORKSPACE_HOME the classpath
    	         // resource /jalnotia/conf/shop/hibernate.cfg.xml is used.
    	         String xmlPath = "" + System.getenv("WORKSPACE_HOME")+"/conf/"+forDatabase+"/hibernate.cfg.xml";

    	         File xmlFile = new File(xmlPath);

    	         if(xmlFile.exists()&&xmlFile.canRead()){
    	            try
    					{
    						hibernateConfiguration = xmlFile.toURL();
    					} catch (MalformedURLException e)
    					{
    						System.err.println("Malformed hibernate configuration");
    						e.printStackTrace();
    					}
    	         }
    	         
    	    } else {
    	         hibernateConfiguration = DatabaseTransactionManager.class.getResource("/jalnotia/conf/"+forDatabase+"/hibernate.cfg.xml");
    	    }
    	    
    	    // When no file is found the database is still marked checked, so a configuration added
    	    // later is not picked up until releaseConfiguration.
    	    if (hibernateConfiguration != null) { // special configuration exists
    	    	WorkspaceDBResourceFactory rf = new WorkspaceDBResourceFactory(hibernateConfiguration, new WorkspaceDefaultsDataSourceFactoryBuilder());
    	    	specialFactories.put(forDatabase, rf);
    	    } 

    		checkedDatabases.add(forDatabase);
    	} 

    }

	private static WorkspaceDAOFactory getDaoFactory() {
        Object[] daoAndManager = threadLocal.get();
        return (WorkspaceDAOFactory)daoAndManager[0];
	}

    /**
     * Rolls back and closes the DAO factory, then clears the thread's slot so that a later
     * getManagerFactory returns null.
     */
    public static void rollback() {
        WorkspaceDAOFactory dao = getDaoFactory();
        dao.rollback();
        dao.close();
        threadLocal.remove();
    }

	public static void commit() {
		WorkspaceDAOFactory dao = getDaoFactory();
        dao.commit();
        dao.close();
        threadLocal.remove();
	}

    protected static ManagerFactory getManagerFactory() {
        Object[] daoAndManager = threadLocal.get();
        if(daoAndManager == null) return null;
        return (ManagerFactory)daoAndManager[1];
    }

    /**
     * Hands out a raw connection from the default data source, outside the thread's transaction.
     * This method does not close it.
     */
    public static Connection getConnectionHackForDBModel(String database) {
		try {
			return defaultResourceFactory.getDataSourceFactory().getDataSource(database).getConnection();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
     * If you need to suspend a transaction temporary, you may pass the DAO
     * with this method. When you resume the transaction, pass the DAO back to
     * resumeTransaction method and continue as the transaction had never been suspended.
     * @return DAO linked with the transaction.
     */
    public static WorkspaceDAOFactory suspendTransaction() {
        WorkspaceDAOFactory dao = getDaoFactory();
        threadLocal.remove();
        return dao;
    }

    /**
     * A fresh ManagerFactory is built around the passed DAO factory, so the manager factory
     * returned afterwards is a new object, not the one held before suspension.
     */
    public static void resumeTransaction(WorkspaceDAOFactory daoFactory) {
    	ManagerFactory mngrFactory = new ManagerFactory(daoFactory);
        Object[] daoAndManager = new Object[]{daoFactory, mngrFactory};
        threadLocal.set(daoAndManager);
    }


}
