/*
 * Stores customer groups through Hibernate, handing the session and entity class to HibernateDAO
 * and adding an HQL lookup by name.
 */
package jalnotia.workspace.customer.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.customer.data.CustomerGroupDAO;
import jalnotia.workspace.customer.domain.CustomerGroup;

public class CustomerGroupHibernateDAO extends HibernateDAO<CustomerGroup> implements CustomerGroupDAO {

	public CustomerGroupHibernateDAO(Session session) {
		super(session, CustomerGroup.class);
	}

	/**
	 * Returns null if no group has the name; if several do, uniqueResult throws.
	 */
	public CustomerGroup load(String name) {
		return (CustomerGroup) getSession().createQuery("from CustomerGroup where name = ?").setString(0, name)
				.uniqueResult();
	}
}
