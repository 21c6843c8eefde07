package jalnotia.workspace.admin.login.data;

import jalnotia.data.DAO;
import jalnotia.workspace.admin.login.model.Credentials;

/**
 * Data Access Object Interface for operator logins.
 * 
 */
public interface CredentialsDAO extends DAO<Credentials> {
	/**
	 * Loads credentials for a particular operator.
	 * 
	 * @param id String representing a user.
	 */
	public Credentials load(String id);
}
