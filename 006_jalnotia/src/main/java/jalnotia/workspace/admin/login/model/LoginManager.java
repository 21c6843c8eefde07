package jalnotia.workspace.admin.login.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.log4j.Logger;

import jalnotia.data.DataAccessException;
import jalnotia.data.DataNotFoundException;
import jalnotia.workspace.admin.login.data.CredentialsDAO;
import jalnotia.workspace.admin.login.data.OrganizationDAO;
import jalnotia.workspace.admin.login.data.VersionDAO;
import jalnotia.workspace.admin.login.data.jdbc.LoginDAOFactoryLocator;
import jalnotia.workspace.system.domain.Product;

public class LoginManager {
	
	/**
	 * Static logger which serves the whole class.
	 */
	private static final Logger logger = Logger.getLogger(LoginManager.class);
	
	private LoginDAOFactoryLocator factoryLocator;
	
	/**
	 * @param loc not null
	 */
	public LoginManager(LoginDAOFactoryLocator loc) {
		setFactoryLocator(loc);
	}
	
	/* ACTIONS */
	
	/**
	 * Loads the singleton Organization from the default database.
	 * @return not null
	 * @throws DatabaseConnectionException if loading fails (critical)
	 * @throws IllegalStateException if product is not Single tenant
	 */
	private Organization load() throws LoginException {
		if(Product.getProduct().isShared()) {
			String msg = "The Workspace can have multiple Organizations, "+
				"cannot load Singleton Organization";
			logger.error(msg);
			throw new IllegalStateException(msg);
		}
		// Initialize the organization DAO
		OrganizationDAO dao;
		try {
			dao = getFactoryLocator().getFactory().createOrganizationDAO();
		} catch (DataAccessException e) {
			logger.error("OrganizationDAO failed to initialize");
			throw new DatabaseConnectionException();
		}
		// Load the singleton organization
		try {
			return dao.loadSingleton();
		} catch (DataAccessException nowItIsSerious) {
			logger.error("OrganizationDAO failed to load Singleton Organization");
			throw new DatabaseConnectionException();
		}
	}
	
	/**
	 * Loads the Organization of the given database together with its current version.
	 * @param database database name
	 * @return the new Organization domain
	 * @throws AuthenticationException if the database name is missing or its DAO cannot be created
	 * @throws DatabaseConnectionException if the version cannot be loaded
	 */
	private Organization load(String database) throws LoginException {
		// We require the argument to be non-empty
		if(database==null || database.equals("")) {
			logger.info("The database name was not given");
			throw new AuthenticationException();
		}
		// Load the current version of the database, without validating it
		VersionDAO dao;
		try {
			dao = getFactoryLocator().getFactory(database).createVersionDAO();
		} catch (DataAccessException e) {
			logger.error("VersionDAO failed to initialize for the database: "+database);
			throw new AuthenticationException();
		}
		try {
			return new Organization(database, dao.loadCurrent());
		} catch (DataAccessException retry) {
			//use compatibility DAO instead
			dao = getFactoryLocator().getFactory(database).createCompatVersionDAO();
			try {
				return new Organization(database, dao.loadCurrent());
			} catch (DataAccessException nowItIsSerious) {
				logger.error("VersionDAO failed to access data in the Organization's database");
				throw new DatabaseConnectionException();
			}
		}
	}
	
	/**
	 * Loads an Organization and returns it.
	 * @param database database name
	 * @return an Organization, not null
	 * @throws AuthenticationException if the given database does not exist
	 * @throws DatabaseConnectionException if some unexpected DataAccessException is thrown
	 */
	public Organization loadOrganization(String database) throws LoginException {
		if(!Product.getProduct().isShared()) {
			return load();
		} else {
			return load(database);
		}
	}
	
	/**
	 * Loads Credentials and verifies their validity.
	 * @throws DatabaseConnectionException if credentials could not be loaded
	 * @throws AuthenticationException on user name or password error
	 */
	public Credentials login(String database, String username, String password) throws LoginException {
		CredentialsDAO dao;
		try {
			dao = getFactoryLocator().getFactory(database).createCredentialsDAO();
		} catch (DataAccessException e) {
			logger.error("Failed to initialize DAO for the Organization database: "+database);
			throw new DatabaseConnectionException();
		}
		Credentials credentials;
		try {
			credentials = dao.load(username);
		} catch (DataNotFoundException e) {
			logger.warn("DAO failed to load Credentials: bad username: "+username);
			throw new AuthenticationException();
		} catch (DataAccessException e) {
			logger.error("DAO failed to access data in the Organizations database: "+database);
			throw new DatabaseConnectionException();
		}
		if(password != null && MessageDigest.isEqual(credentials.getMD5Hash().getBytes(StandardCharsets.UTF_8),
				password.getBytes(StandardCharsets.UTF_8))) {
			return credentials;
		} else {
			logger.warn("Failed to verify loaded Credentials: wrong MD5 hash (probably bad password)");
			throw new AuthenticationException();
		}
	}
	
	/* GETTERS & SETTERS */
	
	/**
	 * Returns the factory locator.
	 * @return not null
	 */
	private LoginDAOFactoryLocator getFactoryLocator() {
		return this.factoryLocator;
	}
	
	/**
	 * Sets the factory locator.
	 * @param fl factory locator
	 */
	private void setFactoryLocator(LoginDAOFactoryLocator fl) {
		this.factoryLocator = fl;
	}
	
}
