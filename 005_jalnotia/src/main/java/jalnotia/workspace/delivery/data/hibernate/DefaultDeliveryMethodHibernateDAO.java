/*
 * Loads and saves default delivery methods through the Hibernate session given at construction,
 * using HQL queries with positional parameters. Every list query orders by position ascending, and
 * the external and internal queries also require active to be true. Save flushes the session right
 * after the inherited save, so pending changes are written to the database before the call
 * returns.
 */
package jalnotia.workspace.delivery.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.sse.delivery.DefaultDeliveryMethod;
import jalnotia.workspace.delivery.data.DefaultDeliveryMethodDAO;

/**
 * Hibernate implementation of the default delivery DAO interface.
 */
public class DefaultDeliveryMethodHibernateDAO extends HibernateDAO<DefaultDeliveryMethod>
    implements DefaultDeliveryMethodDAO {

  public DefaultDeliveryMethodHibernateDAO(Session inSession) {

    super(inSession, DefaultDeliveryMethod.class);
  }

  public List<DefaultDeliveryMethod> load() {

    return getSession().createQuery("from DefaultDeliveryMethod order by position asc").list();
  }

  public DefaultDeliveryMethod load(String name) {

    // uniqueResult returns null when no row matches and throws if more than one method has the
    // name.
    return (DefaultDeliveryMethod) getSession().createQuery("from DefaultDeliveryMethod where name = ? ").setString(
        0, name).uniqueResult();
  }
  
  public List<DefaultDeliveryMethod> loadExternalDeliveryMethods() {

    return getSession().createQuery("from DefaultDeliveryMethod where external = ?  and active = ? order by position asc").setBoolean(
        0, true).setBoolean(1, true).list();
  }
  
  public List<DefaultDeliveryMethod> loadInternalDeliveryMethods() {

    return getSession().createQuery("from DefaultDeliveryMethod where internal = ? and active = ? order by position asc").setBoolean(
        0, true).setBoolean(1, true).list();
  }

  @Override
  public void save(DefaultDeliveryMethod method) {

    super.save(method);
    getSession().flush();
  }
}
