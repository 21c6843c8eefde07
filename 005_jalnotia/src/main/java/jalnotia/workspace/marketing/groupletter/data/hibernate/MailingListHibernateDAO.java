/*
 * Hibernate storage for MailingList, adding a query for the list tied to a container id.
 * uniqueResult returns null when no list matches and throws when more than one row matches.
 */
package jalnotia.workspace.marketing.groupletter.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.MailingListDAO;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;

public class MailingListHibernateDAO extends HibernateDAO<MailingList>
	implements MailingListDAO {

    public MailingListHibernateDAO(Session session) {
	super(session, MailingList.class);
    }

    public MailingList loadByContainerId(Long containerId) {
	return (MailingList) getSession().createQuery(
	"from MailingList where containerId = ?").setLong(0,
		containerId).uniqueResult();
    }
}
