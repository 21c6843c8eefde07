package jalnotia.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.DAO;
import jalnotia.domain.Identifiable;

/**
 * <code>DAO</code> working through a Hibernate <code>Session</code>. Changes reach the database
 * when the Session is flushed or its transaction is committed.
 *
 * @param <T> the mapped type handled by this <code>DAO</code>.
 */
public class HibernateDAO<T extends Identifiable> implements DAO<T> {

    private Session session;

    private Class<T> type;

    public HibernateDAO(Session session, Class<T> type) {
        this.session = session;
        this.type = type;
    }

    protected Session getSession() {
        return session;
    }

    protected Class<T> getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public List<T> load() {
        return getSession().createCriteria(getType()).list();
    }

    /**
     * @return the Object with the id, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public T load(Long id) {
        return (T) getSession().get(getType(), id);
    }

    /**
     * Saves the object and flushes, so that new objects reached through its cascades have their
     * ids when this returns (callers read them right after saving).
     */
    public void save(T obj) {
        getSession().saveOrUpdate(obj);
        getSession().flush();
    }

    public void delete(T obj) {
        getSession().delete(obj);
    }

}
