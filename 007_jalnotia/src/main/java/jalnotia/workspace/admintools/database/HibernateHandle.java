package jalnotia.workspace.admintools.database;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;

/**
 * Lets each database type supply its own text search criterion.
 */
public interface HibernateHandle {
	/**
	 * Returns a text search hibernate criterion.
	 */
	Criterion getTextSearchRestriction(String column, String string, MatchMode matchMode);
}
