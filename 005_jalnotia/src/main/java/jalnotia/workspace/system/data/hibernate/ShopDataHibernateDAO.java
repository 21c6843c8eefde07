/*
 * Gives Hibernate access to ShopData, adding a lookup by name that runs an HQL query with a
 * positional parameter.
 */
package jalnotia.workspace.system.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.system.data.ShopDataDAO;
import jalnotia.workspace.system.domain.ShopData;

public class ShopDataHibernateDAO extends HibernateDAO<ShopData> implements
		ShopDataDAO {

	public ShopDataHibernateDAO(Session session) {
		super(session, ShopData.class);
	}

	public ShopData load(String name) {
		// Gives null when no row has the name.
		return (ShopData) getSession().createQuery("from ShopData where name = ?").
			setString(0, name).uniqueResult();
	}

}
