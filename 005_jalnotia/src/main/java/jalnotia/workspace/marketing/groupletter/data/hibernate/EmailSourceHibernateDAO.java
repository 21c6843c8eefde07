package jalnotia.workspace.marketing.groupletter.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.EmailSourceDAO;
import jalnotia.workspace.marketing.groupletter.domain.AbstractInternetAddressCollection;

/**
 * This class defines how an email source collection is stored and retrieved
 * from the database.
 */
public class EmailSourceHibernateDAO extends
	HibernateDAO<AbstractInternetAddressCollection> implements
	EmailSourceDAO {

    public EmailSourceHibernateDAO(Session session) {
	super(session, AbstractInternetAddressCollection.class);
    }

    /**
         * Saves the source and flushes the session.
         */
    @Override
    public void save(AbstractInternetAddressCollection src) {
	super.save(src);
	// The flush runs the insert or update now, so failures appear in this call rather than at a
	// later flush.
	getSession().flush();
    }

    /**
         * Deletes the source and flushes the session.
         */
    @Override
    public void delete(AbstractInternetAddressCollection src) {
	super.delete(src);
	// The flush removes the rows before this call returns.
	getSession().flush();
    }

}
