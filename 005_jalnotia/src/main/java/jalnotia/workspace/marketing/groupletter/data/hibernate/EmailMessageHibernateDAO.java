/*
 * Hibernate storage for queued email messages. loadEmailMessages fetches up to a given number of
 * unsent messages from one mail queue. removeSentMessages deletes that queue's sent messages one
 * by one and returns how many it found. Both queries run on the session passed to the constructor.
 */
package jalnotia.workspace.marketing.groupletter.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.EmailMessageDAO;
import jalnotia.workspace.marketing.groupletter.domain.EmailMessage;

public class EmailMessageHibernateDAO extends HibernateDAO<EmailMessage>
	implements EmailMessageDAO {

    public EmailMessageHibernateDAO(Session session) {
	super(session, EmailMessage.class);
    }


    @SuppressWarnings("unchecked")
    public List<EmailMessage> loadEmailMessages(Long mailQueueId,
	    int maxEmailMessages) {
	// setMaxResults caps the batch, so a limit of 100 returns at most 100 unsent rows; with no
	// ordering in the query, which rows come back is unspecified.
	List<EmailMessage> list = (List<EmailMessage>) getSession().createQuery(
	"from EmailMessage where mailQueueId = ? and sent = ?").setLong(
		0, mailQueueId).setBoolean(1, false).setMaxResults(
			maxEmailMessages).list();

	return list;
    }

    public int removeSentMessages(Long mailQueueId) {
	Session session = getSession();
	@SuppressWarnings("unchecked")
	List<EmailMessage> list = (List<EmailMessage>) session.createQuery(
	"from EmailMessage em where em.mailQueueId = ? and em.sent = ?").setLong(0, mailQueueId).setBoolean(
		1, true).list();
	for (EmailMessage em : list) {
	    session.delete(em);
	}
	return list.size();
    }
}
