package jalnotia.workspace.system.domain;

import java.util.List;

import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.domain.Manager;
import jalnotia.workspace.system.data.UserDAO;

/**
 * This class provides convenience methods used for different
 * user management functions.
 * 
 */public class UserManagerImpl extends Manager implements UserManager {
	 
	 private UserDAO dao;
	 
	 public UserManagerImpl(WorkspaceDAOFactory daoFactory) {
		 super(daoFactory);
		 dao = daoFactory.getUserDAO();
	 }
	 
     /**
      * Deletes an user from the database if present.
      *
      * @param user The user to delete.
      */
     public void delete(User user) {
         dao.delete(user);
     }

     /**
      * Return the user with the specified identifier.
      *
      * @param id An identifier pointing to some user.
      * @return The user. Or null if not found.
      */
     public User getUser(Long id) {
         return dao.load(id);
     }

     /**
      * Get user by userId.
      * @param userId The desired userId owner.
      * @return User or null if not found.
      */
     public User loadByUserId(String userId) {
         return dao.loadByUserId(userId);
     }

     /**
      * Returns all users existing.
      * 
      * @return A list of users.
      */
     public List<User> loadUsers() {
    	 return dao.load();
     }

     /**
      * Login in the system with a provided userId and password.
      * @param userId The user identification.
      * 
      * @param password The password. If null, empty string used instead.
      * @return A user object or null if the login failed.
      */
	public User login(String userId, String password) {
        User user = dao.loadByUserId(userId);
        
        if (user == null) {
            return null;
        }

        if (user.verifyPassword(password)) {
            return user;
        } else {
            return null;
        }
	}

     /**
      * Saves a user to the database if absent. If present, modifies the data.
      *
      * @param user The user to save.
      */
     public void save(User user) {
        dao.save(user);
     }
}
