/*
 * Hibernate storage for AbstractRecipient: the constructor passes the given session and the entity
 * class to the generic HibernateDAO, which supplies the operations.
 */
package jalnotia.workspace.marketing.groupletter.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.marketing.groupletter.data.AbstractRecipientDAO;
import jalnotia.workspace.marketing.groupletter.domain.AbstractRecipient;

public class AbstractRecipientHibernateDAO extends
	HibernateDAO<AbstractRecipient> implements AbstractRecipientDAO {

    public AbstractRecipientHibernateDAO(Session session) {
	super(session, AbstractRecipient.class);
    }

}
