/*
 * Reads and writes VAT categories through the shared Hibernate base DAO. Saves and deletes flush
 * the session at once, so their SQL runs inside the call rather than at a later flush.
 */
package jalnotia.workspace.product.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.product.data.VatCategoryDAO;
import jalnotia.workspace.product.domain.VatCategory;

public class VatCategoryHibernateDAO extends HibernateDAO<VatCategory> implements VatCategoryDAO {
	
	public VatCategoryHibernateDAO(Session session) {
		super(session, VatCategory.class);
	}

	@Override
	public void delete(VatCategory category) {
		super.delete(category);
		// Flushing here makes a failing delete, such as one still referenced elsewhere, throw
		// inside this call.
		getSession().flush();
	}
	
	@Override
	public List<VatCategory> load() {
		// Categories come back sorted by name.
		return getSession().createQuery("from VatCategory order by name asc").list();
	}
	
	public VatCategory load(String name) {
		// Returns null when no category has the name and throws if more than one does.
		return (VatCategory) getSession().createQuery("from VatCategory where name = ?")
			.setString(0, name)
			.uniqueResult();
	}
	
	@Override
	public void save(VatCategory product) {
		super.save(product);
		getSession().flush();
	}
}
