/*
 * Hibernate DAO for TemplateWAESettings; all of its behaviour comes from HibernateDAO, bound to
 * the given session and the TemplateWAESettings entity class.
 */
package jalnotia.workspace.visual.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.sse.client.templatewae.TemplateWAESettings;
import jalnotia.workspace.visual.data.TemplateWAESettingsDAO;

public class TemplateWAESettingsHibernateDAO extends HibernateDAO<TemplateWAESettings> implements TemplateWAESettingsDAO {

	public TemplateWAESettingsHibernateDAO(Session session) {
		super(session, TemplateWAESettings.class);
	}
}
