/*
 * Finds the first element of one element type on one page type within a theme. Element and page
 * type ids are turned into concrete classes through the factory registries, so the query filters
 * on entity class rather than on a stored type id.
 */
package jalnotia.workspace.visual.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.visual.data.ElementDAO;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.visual.domain.ElementFactory;
import jalnotia.workspace.visual.domain.PageFactory;

public class ElementHibernateDAO extends HibernateDAO<Element> implements ElementDAO {

    public ElementHibernateDAO(Session session) {
        super(session, Element.class);
    }

    public Element find(long themeId, long pageTypeId, long elementTypeId) {
        ElementFactory elementFactory = ElementFactory.getFactory(Long.valueOf(elementTypeId));
        if (elementFactory == null) {
            return null;
        }
        // A new instance is built only to learn its concrete class, which the query compares
        // against el.class.
        Class elementClass = elementFactory.createElement().getClass();
        PageFactory pageFactory = PageFactory.getFactory(Long.valueOf(pageTypeId));
        if (pageFactory == null) {
            return null;
        }
        Class pageClass = pageFactory.createPage().getClass();
        
        List elements = getSession().createQuery(
                   "from Element el where el.class = " +
                   elementClass.getName() +
                   " and el.page.theme.id = :themeId" +
                   " and el.page.class = " + pageClass.getName())
            .setLong("themeId", themeId)
            .setCacheable(true)
            .list();
        // An empty result gives null; if several elements match, the first in query order is
        // returned.
        if (elements.isEmpty()) {
            return null;
        }
        return (Element)elements.get(0);
    }
}
