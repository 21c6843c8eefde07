package jalnotia.workspace.marketing.groupletter.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.RestrictionSourceDAO;
import jalnotia.workspace.marketing.groupletter.domain.RestrictionSource;

/**
 * This class defines how a restriction source collection is stored and
 * retrieved from the database.
 */
public class RestrictionSourceHibernateDAO extends
	HibernateDAO<RestrictionSource> implements RestrictionSourceDAO {

    public RestrictionSourceHibernateDAO(Session session) {
	super(session, RestrictionSource.class);
    }

    /**
         * Saves the source and flushes the session.
         */
    @Override
    public void save(RestrictionSource src) {
	super.save(src);
	// The flush writes the source now, so database errors surface inside this call.
	getSession().flush();
    }

    /**
         * Deletes the source and flushes the session.
         */
    @Override
    public void delete(RestrictionSource src) {
	super.delete(src);
	// The flush makes the delete take effect before the call returns.
	getSession().flush();
    }

}
