/*
 * Loads VAT regions through the shared Hibernate base DAO, either all of them ordered by id or a
 * single one by name.
 */
package jalnotia.workspace.product.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.product.data.VatRegionDAO;
import jalnotia.workspace.product.domain.VatRegion;

/**
 * Basic DAO for manipulating VAT regions
 * 
 */
public class VatRegionHibernateDAO extends HibernateDAO<VatRegion> implements VatRegionDAO {
	
	public VatRegionHibernateDAO(Session session) {
		super(session, VatRegion.class);
	}

	@Override
	public List<VatRegion> load() {
		// Sorted by id, not by name.
		return getSession().createQuery("from VatRegion order by id asc").list();
	}
	
	public VatRegion load(String name) {
		// Null when no region has the name; Hibernate throws if several do.
		return (VatRegion) getSession().createQuery("from VatRegion where name = ?")
			.setString(0, name)
			.uniqueResult();
	}
}
