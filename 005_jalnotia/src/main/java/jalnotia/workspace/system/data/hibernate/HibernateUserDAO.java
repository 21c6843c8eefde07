/*
 * Loads User entities through a Hibernate Session, finding one by its userId property.
 */
package jalnotia.workspace.system.data.hibernate;

import org.hibernate.Session;
import org.hibernate.criterion.Expression;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.system.data.UserDAO;
import jalnotia.workspace.system.domain.User;

public class HibernateUserDAO extends HibernateDAO<User> implements UserDAO {

	public HibernateUserDAO(Session session) {
		super(session, User.class);
	}

	public User loadByUserId(String userId) {
		// uniqueResult gives null when no user matches and throws if more than one does.
		return (User) getSession().createCriteria(getType()).add(
				Expression.eq("userId", userId)).uniqueResult();
	}

}
