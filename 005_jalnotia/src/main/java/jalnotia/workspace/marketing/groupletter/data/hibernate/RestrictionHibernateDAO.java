/*
 * Hibernate storage for Restriction: the constructor passes the session and entity class to the
 * generic HibernateDAO, which supplies its operations.
 */
package jalnotia.workspace.marketing.groupletter.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.RestrictionDAO;
import jalnotia.workspace.marketing.groupletter.domain.Restriction;

public class RestrictionHibernateDAO extends HibernateDAO<Restriction>
	implements RestrictionDAO {

    public RestrictionHibernateDAO(Session session) {
	super(session, Restriction.class);
    }

}
