/*
 * Declares User storage access plus a lookup by user id.
 */
package jalnotia.workspace.system.data;

import jalnotia.data.DAO;
import jalnotia.workspace.system.domain.User;

public interface UserDAO extends DAO<User> {
	
	public User loadByUserId(String userId);

}
