/*
 * Stores and lists PrinettiTemplate records through the inherited Hibernate support. save flushes
 * the session at once, so an integrity error surfaces inside save as a DataIntegrityException
 * rather than at a later flush, and load returns every template ordered by name.
 */
package jalnotia.workspace.order.data.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import jalnotia.data.DataIntegrityException;
import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.order.data.PrinettiTemplateDAO;
import jalnotia.workspace.order.domain.PrinettiTemplate;

/**
 * Uses Hibernate to implement PrinettiTemplateDAO
 */
public class PrinettiTemplateHibernateDAO extends HibernateDAO<PrinettiTemplate> implements PrinettiTemplateDAO {

    private static final Logger logger = Logger.getLogger(PrinettiTemplateHibernateDAO.class);

    public PrinettiTemplateHibernateDAO(Session session) {
        super(session, PrinettiTemplate.class);
    }

    @Override
    public void save(PrinettiTemplate obj) {
        super.save(obj);

        // Forces the cached data to be synchronized with the database immediately.
        try {
            getSession().flush();
        } catch (ConstraintViolationException e) {
            String msg = "Session failed to flush, an integrity constraint was violated";
            logger.error(msg, e);
            throw new DataIntegrityException(msg, e);
        }
    }

    @Override
    public List<PrinettiTemplate> load() {
        // The HQL query has no filter, so all templates are returned, in ascending name order as
        // the database sorts it.
        return getSession().createQuery("from PrinettiTemplate order by name asc").list();
    }
}
