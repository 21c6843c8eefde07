/*
 * Hibernate access to Question on the given Session. It adds a bulk delete of customer answers and
 * two count queries that tell whether order answers refer to any version of a question or to one
 * version.
 */
package jalnotia.workspace.question.data.hibernate;

import org.hibernate.Session;

import jalnotia.data.hibernate.HibernateDAO;
import jalnotia.workspace.question.data.QuestionDAO;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionVersion;

public class QuestionHibernateDAO extends HibernateDAO<Question> implements QuestionDAO {

    public QuestionHibernateDAO(Session session) {
        super(session, Question.class);
    }

    public void clearCustomerAnswers(Question question) {
        // A bulk HQL delete runs straight in the database and bypasses CustomerAnswer objects
        // already loaded in the Session.
        getSession()
            .createQuery("delete from CustomerAnswer where question = ?")
            .setEntity(0, question)
            .executeUpdate();
    }

    public boolean hasOrderAnswers(Question question) {
        Number count = (Number)getSession()
            .createQuery("select count(*) from OrderAnswer as a where a.version.question = ?")
            .setEntity(0, question)
            .uniqueResult();
        // count(*) always returns one row, so count is not null, and any positive count means
        // true.
        return count.longValue() > 0;
    }

    public boolean hasOrderAnswers(QuestionVersion version) {
        Number count = (Number)getSession()
            .createQuery("select count(*) from OrderAnswer as a where a.version = ?")
            .setEntity(0, version)
            .uniqueResult();
        return count.longValue() > 0;
    }
}
