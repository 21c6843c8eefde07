/*
 * Looks up Identification records with HQL on the session passed to the constructor. It loads the
 * active ones, one by code, or all of them ordered by id.
 */
package jalnotia.workspace.payment.identification.data.hibernate;

import java.util.List;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.payment.identification.data.IdentificationDAO;
import jalnotia.workspace.payment.identification.domain.Identification;

public class HibernateIdentificationDAO  extends HibernateDAO<Identification> implements IdentificationDAO {

	public HibernateIdentificationDAO(Session session) {
		super(session, Identification.class);
	}

	public List<Identification> loadActive() {
		return getSession().createQuery("from Identification as id where id.active=true").list();
	}
	
	public Identification loadByCode(String code) {
		if(code != null) {
			// Surrounding whitespace in the argument is ignored, so " abc " looks up the code
			// "abc".
			code = code.trim();
		}
		// uniqueResult returns null when no row matches and throws when more than one does.
		return (Identification)getSession().createQuery("from Identification as ide where ide.code = ?").setString(0, code).
				uniqueResult();
	}
	
	@Override
	public List<Identification> load(){
		return getSession().createQuery("from Identification order by id asc").list();
	}
	
}
