package jalnotia.workspace.admin.login.data;

import jalnotia.data.DAO;
import jalnotia.workspace.admin.login.model.Organization;

/**
 * Data Access Object Interface for database-host information.
 * 
 */
public interface OrganizationDAO extends DAO<Organization> {
	/**
	 * Loads all Organizations from the Store.
	 * 
	 * @throws IllegalStateException
	 *             when the system is shared since then there are several
	 *             organizations in the store.
	 * @throws DataIntegrityException
	 *             when not exactly one Organization is found in the store.
	 * @return a single Organization.
	 */
	public Organization loadSingleton();
}
