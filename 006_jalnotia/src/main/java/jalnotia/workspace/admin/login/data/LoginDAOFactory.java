package jalnotia.workspace.admin.login.data;

import jalnotia.data.DAOFactory;

/**
 * DAOFactory for getting DAO's for Login domain objects.
 * 
 */
public interface LoginDAOFactory extends DAOFactory {
	/**
	 * Creates a backwards compatible VersionDAO.
	 * 
	 * @return a backwards compat VersionDAO.
	 */
	public VersionDAO createCompatVersionDAO();

	/**
	 * Creates a CredentialsDAO.
	 * 
	 * @return a CredentialsDAO.
	 */
	public CredentialsDAO createCredentialsDAO();

	/**
	 * Creates an OrganizationDAO.
	 * 
	 * @return an OrganizationDAO.
	 */
	public OrganizationDAO createOrganizationDAO();

	/**
	 * Creates a VersionDAO.
	 * 
	 * @return a VersionDAO.
	 */
	public VersionDAO createVersionDAO();
}
