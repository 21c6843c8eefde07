package jalnotia.workspace.marketing.groupletter.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.BlacklistDAO;
import jalnotia.workspace.marketing.groupletter.domain.Blacklist;

/**
 * DAO that can only store one blacklist per database.
 */
public class BlacklistHibernateDAO extends HibernateDAO<Blacklist> implements
	BlacklistDAO {
    public BlacklistHibernateDAO(Session session) {
	super(session, Blacklist.class);
    }

    /**
         * Not supported, use <code>loadBlacklist()</code> to load the singleton
         * blacklist.
         */
    @Override
    public List<Blacklist> load() {
	throw new UnsupportedOperationException(
		"Use loadBlacklist to load blacklist");
    }

    /**
         * There is only one blacklist in a database, modifying can be done via save
         * method.
         * 
         * @param blacklist
         *                ignored, deleting is not supported
         */
    @Override
    public void delete(Blacklist blacklist) {
	throw new UnsupportedOperationException(
		"Blacklist can not be deleted");
    }

    public Blacklist loadBlacklist() {
	// uniqueResult gives null when no blacklist is stored and throws when more than one row
	// exists.
	return (Blacklist) getSession().createQuery("from Blacklist ")
		.uniqueResult();
    }

    /**
         * Saves the blacklist, refusing to store a second one when a blacklist
         * with a different id already exists.
         */
    @Override
    public void save(Blacklist blacklist) {
	// Once a blacklist is stored, only an object with that same id may be saved. An object without
	// an id is refused. When none is stored, any blacklist may be saved.
	Blacklist singleton = loadBlacklist();
	if (singleton != null
		&& (blacklist.getId() == null || blacklist.getId().longValue() != singleton
			.getId().longValue()))
	    throw new IllegalStateException(
		    "attempted to save multliple blacklists");
	super.save(blacklist);
	// The flush makes the write reach the database within this call, so database errors surface
	// here.
	getSession().flush();
    }

}
