package jalnotia.workspace.marketing.groupletter.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.SourceContainerDAO;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;

/**
 * This class defines the way source containers are stored
 * and retrieved from the database.
 */
public class SourceContainerHibernateDAO extends
	HibernateDAO<SourceContainer> implements SourceContainerDAO {

    public SourceContainerHibernateDAO(Session session) {
	super(session, SourceContainer.class);
    }

    /**
         * Saves the container and flushes the session.
         */
    @Override
    public void save(SourceContainer container) {
	super.save(container);
	// The flush writes the container now, so database errors surface inside this call.
	getSession().flush();
    }


    /**
     * Unordered. The list is empty when the user has none. A null userId fails when unboxed for
     * setLong.
     */
    public List<SourceContainer> loadByUserId(Long userId) {
	return getSession().createQuery("from SourceContainer where userId = ?").setLong(0,
	userId).list();
    }
}
