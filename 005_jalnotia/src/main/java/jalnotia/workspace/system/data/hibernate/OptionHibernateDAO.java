/*
 * Reads and writes Option rows through a Hibernate Session. Lookups by name and of all rows are
 * marked cacheable, and save flushes at once so that constraint violations surface at the call.
 */
package jalnotia.workspace.system.data.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import jalnotia.data.DataIntegrityException;
import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.system.data.OptionDAO;
import jalnotia.workspace.system.domain.Option;

public class OptionHibernateDAO extends HibernateDAO<Option> implements
		OptionDAO {

	private static final Logger logger = Logger
			.getLogger(OptionHibernateDAO.class);

	public OptionHibernateDAO(Session session) {
		super(session, Option.class);
	}

	public Option load(String name) {
		Query q = getSession().createQuery("from Option where name = ?")
				.setString(0, name);
		q.setCacheable(true);
		// Gives null when no Option has this name, and uniqueResult throws if several do.
		return (Option) q.uniqueResult();
	}

	@Override
	public void save(Option obj) {
		super.save(obj);
		try {
			// Flush immediately so that constraint violations
			// are reported here as a DataIntegrityException.
			getSession().flush();
		} catch (ConstraintViolationException e) {
			String msg = "Session failed to flush, an integrity constraint was violated";
			logger.error(msg, e);
			// Callers get a DataIntegrityException that keeps the Hibernate exception as its
			// cause.
			throw new DataIntegrityException(msg, e);
		}
	}

	public List<Option> loadAll() {
		Query q = getSession().createQuery("from Option");
		q.setCacheable(true);
		return q.list();
	}
}
