/*
 * Hibernate queries for themes: by name, all themes in id order, and the theme reached from an
 * element id or a page id. save flushes at once, so database constraint violations surface inside
 * save and are rethrown as DataIntegrityException rather than at some later flush.
 */
package jalnotia.workspace.visual.data.hibernate;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import jalnotia.data.DataIntegrityException;
import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.visual.data.ThemeDAO;
import jalnotia.workspace.visual.domain.Theme;

public class ThemeHibernateDAO extends HibernateDAO<Theme> implements ThemeDAO {

    private static final Logger logger = Logger.getLogger(ThemeHibernateDAO.class);
    
    public ThemeHibernateDAO(Session session) {
        super(session, Theme.class);
    }

    public Theme load(String name) {
        // uniqueResult gives null when no theme has this name and throws if more than one does.
        return (Theme)getSession()
            .createQuery("from Theme where name = ?")
            .setString(0, name)
            .uniqueResult();
    }

    @Override
    public List<Theme> load() {
        // Ascending id order keeps the list order the same between calls.
        return getSession()
            .createQuery("from Theme as t order by t.id ASC ")
            .list();
    }

    public Theme loadByElementId(Long id) {
    	// Navigates from element to page to theme; a null id fails when it is unboxed, whereas
    	// loadByPageId returns null for a null id.
    	return (Theme)getSession()
            .createQuery("select element.page.theme from Element as element where element.id = ?")
            .setLong(0, id.longValue())
    		.uniqueResult();
    }

    public Theme loadByPageId(Long id) {
        if (id != null) {
        	return (Theme)getSession()
                .createQuery("select page.theme from Page as page where page.id = ?")
                .setLong(0, id.longValue())
        		.uniqueResult();
        }
        else {
            return null;   
        }
    }

    @Override
    public void save(Theme theme) {
        super.save(theme);
        try {
            getSession().flush();
        }
        catch (ConstraintViolationException e) {
            String msg = "Session failed to flush, an integrity constraint was violated";
            logger.error(msg);
            throw new DataIntegrityException(msg, e);
        }
    } 
    
}
