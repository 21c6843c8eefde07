/*
 * Runs Hibernate queries for QuestionCollection on the Session given to the constructor. Besides
 * the inherited operations, it finds a collection by its exact name through a positional
 * parameter.
 */
package jalnotia.workspace.question.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.question.data.QuestionCollectionDAO;
import jalnotia.workspace.question.domain.QuestionCollection;

public class QuestionCollectionHibernateDAO extends HibernateDAO<QuestionCollection> implements QuestionCollectionDAO {

    public QuestionCollectionHibernateDAO(Session session) {
        super(session, QuestionCollection.class);
    }

    /**
     * uniqueResult throws if several collections have the name.
     */
    public QuestionCollection load(String name) {
        return (QuestionCollection)getSession()
            .createQuery("from QuestionCollection where name = ?")
            .setString(0, name)
            .uniqueResult();
    }
}
