package jalnotia.workspace.question.data;

import jalnotia.data.DAO;
import jalnotia.workspace.question.domain.QuestionCollection;

/**
 * Data access for QuestionCollections, which are known by their name.
 */
public interface QuestionCollectionDAO extends DAO<QuestionCollection> {

    /**
     * Returns null when no collection has this name.
     */
    public QuestionCollection load(String name);
}
