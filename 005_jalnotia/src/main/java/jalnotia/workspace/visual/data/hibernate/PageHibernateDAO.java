/*
 * Looks up the one page of a given page type within a theme, turning the type id into a concrete
 * page class through PageFactory.
 */
package jalnotia.workspace.visual.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.visual.data.PageDAO;
import jalnotia.workspace.visual.domain.Page;
import jalnotia.workspace.visual.domain.PageFactory;

public class PageHibernateDAO extends HibernateDAO<Page> implements PageDAO {

    public PageHibernateDAO(Session session) {
        super(session, Page.class);
    }
    


    /*
     *
     * @see jalnotia.workspace.visual.data.PageDAO#find(java.lang.Long, long)
     */
    public Page find(Long themeId, long pageTypeId) {
        PageFactory factory = PageFactory.getFactory(Long.valueOf(pageTypeId));
        if (factory == null) {
            return null;
        }
        // Types that allow several pages per theme are refused, because uniqueResult throws when
        // more than one row matches.
        if (factory.isMultipleAllowed()) {
            throw new IllegalArgumentException("PageTypes that have multiple pages would return ambigious results");
        }
        Class cl = factory.createPage().getClass(); 
        // themeId must not be null, since it is unboxed; the result is null when the theme has no
        // page of this class.
        return (Page) getSession().createQuery(
                "from Page page where page.class = " + cl.getName() +
                  " and page.theme.id = :themeId")
            .setLong("themeId", themeId.longValue())
            .setCacheable(true)
            .uniqueResult();
    }
}
