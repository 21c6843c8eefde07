package jalnotia.workspace.admin.login.model;

import jalnotia.workspace.admin.login.data.jdbc.LoginDAOFactoryLocator;

public class LoginManagerFactory {
	
	private LoginDAOFactoryLocator factoryLocator;

	/**
	 * @param loc factory locator
	 */
	public LoginManagerFactory(LoginDAOFactoryLocator loc) {
		setFactoryLocator(loc);
	}
	
	public LoginManager createLoginManager() {
		return new LoginManager(getFactoryLocator());
	}
	
	/**
	 * Returns the factory locator.
	 * @return factory locator, not null
	 */
	private LoginDAOFactoryLocator getFactoryLocator() {
		return this.factoryLocator;
	}

	/**
	 * Sets the factory locator.
	 * @param loc the factory locator
	 */
	private void setFactoryLocator(LoginDAOFactoryLocator loc) {
		this.factoryLocator = loc;
	}

}
