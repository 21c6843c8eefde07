/*
 * Wraps a Hibernate session for loading, saving, updating and deleting message events and message
 * templates. Every write goes through a private helper that flushes right after the call, so
 * changes reach the database before the method returns. Reads use session.get or HQL queries. The
 * constructor also tries to load the template with the fixed MessageTemplate.ID.
 */
package jalnotia.message;

import java.io.Serializable;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import jalnotia.sse.DBModel;

public class MessageSession {

	static Configuration cfg;
	static SessionFactory sessionFactory;
	private MessageTemplate messageTemplate;
	private Session session;

	/**
	 * If loading the fixed-ID template throws, a new empty template with that ID is saved and
	 * flushed on the given session.
	 */
	public MessageSession(DBModel model, Session session) {
		this.session = session;
		// create default if needed by inserting it to database, so it must be done here, because it is accessed on
		// different places.
		try {
			messageTemplate = (MessageTemplate)load(MessageTemplate.class, MessageTemplate.ID);
		}
		catch (Exception e) {
			if ( messageTemplate == null ) {
				messageTemplate = new MessageTemplate();
				messageTemplate.setId(MessageTemplate.ID);
				session.save(messageTemplate);
				session.flush();
			}
		}
	}

	private Long save(Object o) {
		Long id = (Long)session.save(o);
		session.flush();
		return id;
	}
	private void update(Object o)
	{
		session.update(o);
		session.flush();
	}

	private void delete(Object o) throws HibernateException
	{
		session.delete(o);
		session.flush();
	}

	/**
	 * session.get returns null rather than throwing when no row has the ID.
	 */
	private Object load(Class clas, Serializable id) throws HibernateException
	{
		return session.get(clas, id);
	}

	public MessageEvent loadMessageEvent(Long id) {
		return (MessageEvent)load(MessageEvent.class, id);
	}

	public List<MessageEvent> loadMessageEvents() {
	    Query hibernateQuery = session.createQuery("from jalnotia.message.MessageEvent messageEvent");
	    return hibernateQuery.list();
	}

	/**
	 * Matching uses LIKE, so '%' or '_' in the key act as wildcards; a key without them matches
	 * only equal keys.
	 */
	public List<MessageEvent> loadMessageEventsByKey(String key) {
	    Query hibernateQuery = session.createQuery("from jalnotia.message.MessageEvent where KeyField like :key");
	    hibernateQuery.setParameter("key", key);
	    return hibernateQuery.list();
	}

	public MessageTemplate loadMessageTemplate(Long id) {
		return (MessageTemplate)load(MessageTemplate.class, id);
	}

	/**
	 * uniqueResult gives null when no template has the name and throws when several do.
	 */
	public MessageTemplate loadMessageTemplateByName(String name) {
	    Query hibernateQuery = session.createQuery("from jalnotia.message.MessageTemplate messageTemplate where name = :name");
	    hibernateQuery.setParameter("name", name);
	    return (MessageTemplate) hibernateQuery.uniqueResult();
	}

	/**
	 * Results are sorted by name.
	 */
	public List<MessageTemplate> loadMessageTemplates() {
	    Query hibernateQuery = session.createQuery("from jalnotia.message.MessageTemplate messageTemplate order by name");
	    return hibernateQuery.list();
	}


	public void save(MessageEvent messageEvent) {
		save((Object)messageEvent);
	}

	public void update(MessageEvent messageEvent) {
		update((Object)messageEvent);
	}

	public void delete(MessageEvent messageEvent) {
		delete((Object) messageEvent);
	}

	public void save(MessageTemplate messageTemplate) {
		save((Object)messageTemplate);
	}

	public void update(MessageTemplate messageTemplate) {
		update((Object)messageTemplate);
	}

	public void delete(MessageTemplate messageTemplate) {
		delete((Object) messageTemplate);
	}

}
