/*
 * Works on the one persisted question collection named "questions", loading it through the
 * collection DAO on every call to getQuestions and filtering it for the customer, order and
 * registration views. Removal detaches a question from that collection and deletes it through the
 * question DAO only when no order answers refer to it. Questions kept this way have no collection,
 * and getDeletedQuestions finds them by that. Custom questions get typeIds counting up from
 * FIRST_CUSTOM_QUESTION, and compact drops old versions that no order answer uses.
 */
package jalnotia.workspace.question.domain;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.workspace.data.WorkspaceDAOFactory;
import jalnotia.workspace.question.data.QuestionCollectionDAO;
import jalnotia.workspace.question.data.QuestionDAO;

/**
 * Provides methods to manage Questions.
 */
public class QuestionManager {

    private static final Logger logger = Logger.getLogger(QuestionManager.class);

    // Name of the QuestionCollection holding the questions.
    private static final String questionsKey = "questions";

    /**
     * getNextCustomQuestionTypeId never returns less than this value.
     */
    public static final long FIRST_CUSTOM_QUESTION = 100;

    private QuestionCollectionDAO questionCollectionDAO;
    private QuestionDAO questionDAO;

    public QuestionManager(WorkspaceDAOFactory factory) {
        // The question DAO goes first here, matching the parameter order of the two-argument
        // constructor.
        this(factory.getQuestionDAO(), factory.getQuestionCollectionDAO());
    }

    public QuestionManager(QuestionDAO qDAO, QuestionCollectionDAO qcDAO) {
        setQuestionCollectionDAO(qcDAO);
        setQuestionDAO(qDAO);
    }

    public void compact(Question question) {
        List<QuestionVersion> doomedVersions = new LinkedList<QuestionVersion>();
        for (QuestionVersion version : question.getVersions()) {
            // The current version is always kept, and so is any older version that order answers
            // still refer to.
            if (!version.equals(question.getCurrentVersion())) {
                if (!getQuestionDAO().hasOrderAnswers(version)) {
                    doomedVersions.add(version);
                }
            }
        }
        // Removal waits until the scan is done, which keeps removeVersion out of the loop over
        // getVersions.
        for (QuestionVersion doomedVersion : doomedVersions) {
            question.removeVersion(doomedVersion);
        }
    }

    public List<Question> getCustomerQuestions() {
        List<Question> questions = new LinkedList<Question>();
        for (Question question : getQuestions()) {
            if (question.isCustomerEnabled()) {
                questions.add(question);
            }
        }
        return questions;
    }

    public List<Question> getDeletedQuestions() {

        List<Question> questions = new LinkedList<Question>();

        for (Question q : getQuestionDAO().load()) {
            // A null collection marks a question that removeQuestion detached but kept because
            // order answers exist.
            if (q.getCollection() == null)
                questions.add(q);
        }

        return questions;
    }

    public void setNextTypeIdForCustomQuestion(Question question) {
        // Only custom questions without a typeId get one, so an existing id is never replaced.
        if (question.isCustom() && question.getTypeId() == null)
            question.setTypeId(getNextCustomQuestionTypeId());
    }

    public Long getNextCustomQuestionTypeId() {

        long result = FIRST_CUSTOM_QUESTION;

        // Example: custom questions with typeIds 100 and 104 give 105, and with no custom
        // questions the result stays 100. Non-custom questions never raise it.
        for (Question q : getQuestionDAO().load()) {
            if (q.isCustom() && (result <= q.getTypeId())) {
                result = q.getTypeId() + 1;
            }
        }

        return result;
    }

    public List<Question> getOrderQuestions() {

        List<Question> questions = new LinkedList<Question>();

        for (Question question : getQuestions()) {
            if (question.isOrderEnabled()) {
                questions.add(question);
            }
        }

        return questions;
    }

    public Question getQuestion(Long id) {
        return getQuestionDAO().load(id);
    }

    private QuestionCollectionDAO getQuestionCollectionDAO() {
        return questionCollectionDAO;
    }

    private QuestionDAO getQuestionDAO() {
        return questionDAO;
    }

    public QuestionCollection getQuestions() {
        // Loads the collection afresh on each call, so each filter method reads the persisted
        // state.
        return getQuestionCollectionDAO().load(QuestionManager.questionsKey);
    }

    public List<Question> getReqistrationQuestions() {

        List<Question> questions = new LinkedList<Question>();

        for (Question question : getQuestions()) {
            // Registration shows customer-enabled questions, except those whose client mode is
            // HIDDEN.
            if (question.isCustomerEnabled() && !question.getClientMode().equals(Question.ClientMode.HIDDEN)) {
                questions.add(question);
            }
        }

        return questions;
    }

    public void removeQuestion(Question question) {
        QuestionCollection questions = getQuestions();
        // This throws unless the question reports this freshly loaded collection as its own. The
        // collection is saved before any answers are touched.
        questions.removeQuestion(question);
        save(questions);
        getQuestionDAO().clearCustomerAnswers(question);
        // A question with order answers is kept, detached, so those answers still point at it.
        if (!getQuestionDAO().hasOrderAnswers(question)) {
            getQuestionDAO().delete(question);
        }
    }

    public void save(QuestionCollection questions) {
        // Only the collection named "questions" may be saved, so no second collection gets stored.
        if (!QuestionManager.questionsKey.equals(questions.getName())) {
            String msg = "Will not save a new QuestionCollection: " + questions;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        getQuestionCollectionDAO().save(questions);
    }

    private void setQuestionCollectionDAO(QuestionCollectionDAO questionCollectionDAO) {
        this.questionCollectionDAO = questionCollectionDAO;
    }

    private void setQuestionDAO(QuestionDAO questionDAO) {
        this.questionDAO = questionDAO;
    }
}
