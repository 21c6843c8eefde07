package jalnotia.workspace.admin.login.data;

import jalnotia.data.DAO;
import jalnotia.workspace.system.domain.Version;

/**
 * Data Access Object Interface for information about Smile House Workspace
 * versions.
 * 
 */
public interface VersionDAO extends DAO<Version> {
	/**
	 * Loads all Versions from the Store.
	 * 
	 * @throws DataIntegrityException
	 *             when there are no Versions in the store.
	 * @return the current Version.
	 */
	public Version loadCurrent();
}
