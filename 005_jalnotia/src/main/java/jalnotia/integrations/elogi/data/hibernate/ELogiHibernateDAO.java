/*
 * Implements ELogi persistence with Hibernate on the session passed to the constructor.
 * Unprocessed records come from a Criteria on the processed property, and the order lookup runs an
 * HQL query with one positional parameter.
 */
package jalnotia.integrations.elogi.data.hibernate;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.integrations.elogi.data.ELogiDAO;
import jalnotia.integrations.elogi.domain.ELogi;

public class ELogiHibernateDAO 
	extends HibernateDAO<ELogi> 
    implements ELogiDAO {

    public ELogiHibernateDAO(Session session) {
        super(session, ELogi.class);
    }

    public List<ELogi> loadNotProcessedOrders() {
        Criteria criteria = getSession().createCriteria(getType());
        criteria.add(Restrictions.eq("processed", false));        
        return criteria.list();
    }

    public ELogi loadByOrderId(Long orderId) {
		// uniqueResult returns null when no row matches and throws when more than one row has the
		// same orderId.
		return (ELogi) getSession().createQuery(
				"from ELogi where orderId = ?")
				.setLong(0, orderId).uniqueResult();
    }

	public void save(ELogi elogi) {
		super.save(elogi);
		// Flushing right after the save sends the insert or update to the database before save
		// returns, rather than at the session's next flush.
		getSession().flush();
	}
}
