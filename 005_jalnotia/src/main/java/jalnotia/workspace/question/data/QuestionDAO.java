package jalnotia.workspace.question.data;

import jalnotia.data.DAO;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionVersion;

/**
 * Data access for Questions, including the lookups of the answers given to them.
 */
public interface QuestionDAO extends DAO<Question> {

    /**
     * Deletes every customer answer to the question.
     */
    public void clearCustomerAnswers(Question question);

    /**
     * Whether an order answer refers to any version of the question.
     */
    public boolean hasOrderAnswers(Question question);

    /**
     * Whether an order answer refers to the version.
     */
    public boolean hasOrderAnswers(QuestionVersion version);
}
