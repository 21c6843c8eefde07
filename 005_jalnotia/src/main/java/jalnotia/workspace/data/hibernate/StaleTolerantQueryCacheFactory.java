/*
 * Factory that Hibernate calls to create the query cache for a region; each call returns a new
 * StaleTolerantQueryCache.
 */
package jalnotia.workspace.data.hibernate;

import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.cache.QueryCache;
import org.hibernate.cache.QueryCacheFactory;
import org.hibernate.cache.UpdateTimestampsCache;
import org.hibernate.cfg.Settings;

/**
 * Creates {@link StaleTolerantQueryCache} instances.
 */
public class StaleTolerantQueryCacheFactory implements QueryCacheFactory {
	
	public QueryCache getQueryCache(
			String regionName, 
			UpdateTimestampsCache updateTimestampsCache,
			Settings settings,
			Properties props) throws HibernateException {
		// Writes to standard output rather than a logger, once per created cache.
		System.out.println("INFO: StaleTolerantQueryCache created for Hibernate.");
		return new StaleTolerantQueryCache(settings, props, updateTimestampsCache, regionName);
	}

}
