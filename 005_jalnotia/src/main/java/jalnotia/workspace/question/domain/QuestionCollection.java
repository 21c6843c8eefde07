/*
 * Keeps an ordered list of questions and enforces two membership rules: a question sits in at most
 * one collection, and no two questions share a typeId. addQuestion and removeQuestion keep each
 * question's back-reference to its collection in step with the list. moveQuestion reorders the
 * list by repeated neighbour swaps. The lookups scan the list in order and return null when
 * nothing matches.
 */
package jalnotia.workspace.question.domain;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import jalnotia.domain.AbstractIdentifiable;

/**
 * Contains a collection of Question instances.
 */
public class QuestionCollection extends AbstractIdentifiable implements Iterable<Question> {

    private static final Logger logger = Logger.getLogger(QuestionCollection.class);

    private String name;
    /**
     * The list order is the questions' order; getPosition reads the index straight from it.
     */
    private List<Question> questions;

    /**
     * Leaves the name and the list unset, which is why getFirstQuestion and getLastQuestion check
     * for a null list.
     */
    protected QuestionCollection() {
        super();
    }

    public QuestionCollection(String name) {
        this();
        setName(name);
        setQuestions(new LinkedList<Question>());
    }

    public void addQuestion(Question question) {
        // A question already owned by any collection, this one included, is rejected, so adding
        // the same question twice throws instead of duplicating it.
        if (question.getCollection() != null) {
            String msg = "The Question already belongs to a QuestionCollection: " + question;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        // The lookup calls equals on the new question's typeId, so that id must be set before
        // adding; the check also keeps typeIds unique within the list.
        if (getQuestionByTypeId(question.getTypeId()) != null) {
            String msg = "There is already a Question with the typeId: " + question.getTypeId();
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        questions.add(question);
        // The back-reference is set only after both checks pass, so a rejected question stays
        // unowned.
        question.setCollection(this);
    }

    public String getName() {
        return name;
    }

    protected int getPosition(Question question) {
        // indexOf gives -1 for a question that is not in the list.
        return questions.indexOf(question);
    }

    public Question getQuestion(Long id) {
        for (Question question : getQuestions()) {
            if (id.equals(question.getId())) {
                return question;
            }
        }
        return null;
    }

    public Question getQuestionByPosition(int pos) {
        for (Question question : getQuestions()) {
            // Compares against each question's own getPosition value rather than indexing the
            // list.
            if (pos == question.getPosition()) {
                return question;
            }
        }
        return null;
    }

    public Question getFirstQuestion() {
        // Only an unset list yields null; an empty list makes get(0) throw
        // IndexOutOfBoundsException, and getLastQuestion does the same with index -1.
        return (questions != null) ? questions.get(0) : null;
    }

    public Question getLastQuestion() {
        return (questions != null) ? questions.get(questions.size() - 1) : null;
    }

    public Question getQuestionByType(String typeName) {
        // Custom types are refused because several questions may share such a type name, so a
        // single match would be ambiguous; other names are matched against each question's
        // getName.
        if (QuestionFactory.getFactory(typeName).isCustom()) {
            String msg = "There can be more than one Question with the given type name: " + typeName;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        for (Question question : getQuestions()) {
            if (typeName.equals(question.getName())) {
                return question;
            }
        }
        return null;
    }

    public Question getQuestionByTypeId(Long typeId) {
        for (Question question : getQuestions()) {
            if (typeId.equals(question.getTypeId())) {
                return question;
            }
        }
        return null;
    }

    private List<Question> getQuestions() {
        return questions;
    }

    public boolean hasQuestionWithTypeName(String typeName) {
        for (Question question : getQuestions()) {
            if (question.getName().equals(typeName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<Question> iterator() {
        // The read-only view makes Iterator.remove throw, so removals must go through
        // removeQuestion, which also clears the back-reference.
        return Collections.unmodifiableList(getQuestions()).iterator();
    }

    public void moveQuestion(Question question, int offset) {
        int position = getPosition(question);
        int size = getQuestions().size();

        // If the question is the only one, we cannot move it at all.
        if (size < 2) {
            return;
        }
        if (offset == 0) {
            return;
        }

        // Figure out the final position and do not let it fall out from the list.
        int finalPosition = position + offset;
        // Clamp example: with 5 questions, position 3 and offset +4 give 7, which is clamped to 4;
        // position 2 and offset -10 give -8, which is clamped to 0.
        if (finalPosition < 0) {
            finalPosition = 0;
        } else if (finalPosition > (size - 1)) {
            finalPosition = size - 1;
        }

        // Move the question by swapping it with the neighbour until its final position has been reached.
        for (int currPosition = position, nextPosition = position; currPosition != finalPosition; currPosition = nextPosition) {
            // The sign of offset picks the direction, and the loop stops at the clamped target.
            // From index 2 toward 0 it swaps 2 with 1, then 1 with 0, so the questions in between
            // each shift one place.
            if (offset < 0) {
                nextPosition--;
            } else {
                nextPosition++;
            }
            Collections.swap(questions, currPosition, nextPosition);
        }
    }

    public void removeQuestion(Question question) {
        // This is an identity check: only a question owned by this very instance can be removed.
        if (question.getCollection() != this) {
            String msg = "The removed Question does not belong to me: " + question;
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        questions.remove(question);
        // Clearing the back-reference lets the question be added to a collection again.
        question.setCollection(null);
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public int size() {
        return getQuestions().size();
    }
}
