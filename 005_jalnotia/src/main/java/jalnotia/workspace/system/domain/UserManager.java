package jalnotia.workspace.system.domain;

import java.util.List;

public interface UserManager {

	/**
	 * Deletes an user from the database if present.
	 *
	 * @param user The user to delete.
	 */
	public abstract void delete(User user);

	/**
	 * Return the user with the specified identifier.
	 *
	 * @param id An identifier pointing to some user.
	 * @return The user. Or null if not found.
	 */
	public abstract User getUser(Long id);

	/**
	 * Get user by userId.
	 * @param userId The desired userId owner.
	 * @return User or null if not found.
	 */
	public abstract User loadByUserId(String userId);

	/**
	 * Returns all users existing.
	 * 
	 * @return A list of users.
	 */
	public abstract List<User> loadUsers();

	/**
	 * Login in the system with a provided userId and password.
	 * @param userId The user identification.
	 * 
	 * @param password The password. If null, empty string used instead.
	 * @return A user object or null if the login failed.
	 */
	public abstract User login(String userId, String password);

	/**
	 * Saves a user to the database if absent. If present, modifies the data.
	 *
	 * @param user The user to save.
	 */
	public abstract void save(User user);

}
