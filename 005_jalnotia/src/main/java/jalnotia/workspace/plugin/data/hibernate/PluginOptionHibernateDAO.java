/*
 * Hibernate implementation of the PluginOption DAO that runs cacheable HQL queries on the session
 * passed to the constructor.
 */
package jalnotia.workspace.plugin.data.hibernate;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.plugin.data.PluginOptionDAO;
import jalnotia.workspace.plugin.domain.PluginOption;

public class PluginOptionHibernateDAO extends HibernateDAO<PluginOption> implements PluginOptionDAO {

    public PluginOptionHibernateDAO(Session session) {
        super(session, PluginOption.class);
    }

    public PluginOption load(String name) {
        // uniqueResult returns null when no option has this name, and throws if more than one row
        // matches.
        Query q = getSession().createQuery("from PluginOption where name = ?").setString(0, name);
        q.setCacheable(true);
        return (PluginOption) q.uniqueResult();
    }

    @Override
    public List<PluginOption> load() {
        Query q = getSession().createQuery("from PluginOption order by name asc");
        q.setCacheable(true);
        return q.list();
    }

    /**
     * A detached option is reattached first, and the flush then writes pending changes at once
     * instead of waiting for a later flush.
     */
    public void update(PluginOption option) {
        Session session = getSession();
        if (!session.contains(option)) {
            session.update(option);
        }
        session.flush();
    }
}
