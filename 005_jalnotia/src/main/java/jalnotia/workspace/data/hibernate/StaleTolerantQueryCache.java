/*
 * Query cache that differs from StandardQueryCache only in its isUpToDate check; construction is
 * passed straight to the superclass.
 */
package jalnotia.workspace.data.hibernate;

import java.util.Properties;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.cache.StandardQueryCache;
import org.hibernate.cache.UpdateTimestampsCache;
import org.hibernate.cfg.Settings;

/**
 * Query cache that treats all cached query results as up to date.
 */
public class StaleTolerantQueryCache extends StandardQueryCache {

	public StaleTolerantQueryCache(
			Settings settings, 
			Properties props,
			UpdateTimestampsCache updateTimestampsCache,
			String regionName) throws HibernateException {
		super(settings, props, updateTimestampsCache, regionName);
	}
	
	/**
	 * Ignores the query spaces and timestamp, so cached results stay in use after their tables are
	 * updated.
	 */
	protected boolean isUpToDate(Set spaces, Long timestamp) throws HibernateException {
		return true;
	}

}
